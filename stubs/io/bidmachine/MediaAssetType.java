/* Plain stand-in for the BidMachine ad SDK's native media asset types (an ad service, not served). */
package io.bidmachine;

public enum MediaAssetType {
    All
}
