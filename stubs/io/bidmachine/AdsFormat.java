/* Plain stand-in for the BidMachine ad SDK's ad formats (an ad service, not served). */
package io.bidmachine;

public enum AdsFormat {
    Native, Rewarded, Interstitial, Banner_320x50, Banner_300x250, Banner_728x90
}
