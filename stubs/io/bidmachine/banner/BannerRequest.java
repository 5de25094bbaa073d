/* Plain stand-in for the BidMachine ad SDK's banner request (an ad service, not served). */
package io.bidmachine.banner;

public class BannerRequest {
    final String placementId;
    final BannerSize size;
    final String bidPayload;

    BannerRequest(Builder builder) {
        placementId = builder.placementId;
        size = builder.size;
        bidPayload = builder.bidPayload;
    }

    public static class Builder {
        private String placementId;
        private BannerSize size = BannerSize.Size_320x50;
        private String bidPayload;

        public Builder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public Builder setSize(BannerSize size) {
            this.size = size;
            return this;
        }

        public Builder setBidPayload(String bidPayload) {
            this.bidPayload = bidPayload;
            return this;
        }

        public BannerRequest build() {
            return new BannerRequest(this);
        }
    }
}
