/* Plain stand-in for the BidMachine ad SDK's bid token callback (an ad service, not served). */
package io.bidmachine;

public interface BidTokenCallback {
    void onCollected(String token);
}
