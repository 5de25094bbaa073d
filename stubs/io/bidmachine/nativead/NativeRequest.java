/* Plain stand-in for the BidMachine ad SDK's native ad request (an ad service, not served). */
package io.bidmachine.nativead;

import io.bidmachine.MediaAssetType;

public class NativeRequest {
    final String placementId;
    final String bidPayload;

    NativeRequest(Builder builder) {
        placementId = builder.placementId;
        bidPayload = builder.bidPayload;
    }

    public static class Builder {
        private String placementId;
        private String bidPayload;

        public Builder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        /** The stand-in's ads carry every asset type. */
        public Builder setMediaAssetTypes(MediaAssetType... types) {
            return this;
        }

        public Builder setBidPayload(String bidPayload) {
            this.bidPayload = bidPayload;
            return this;
        }

        public NativeRequest build() {
            return new NativeRequest(this);
        }
    }
}
