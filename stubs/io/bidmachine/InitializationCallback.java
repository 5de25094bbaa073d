/* Plain stand-in for the BidMachine ad SDK's init callback (an ad service, not served). */
package io.bidmachine;

public interface InitializationCallback {
    void onInitialized();
}
