/*
 * Stand-in for the ad-mediation SDK's native-ad layout description (the SDK is not served):
 * the layout and the ids of the views a native ad fills.
 */
package app.adfree;

public class NativeAdStyle {
    public final int layoutRes;
    public final int headlineId;
    public final int bodyId;
    public final int iconId;
    public final int mediaId;
    public final int callToActionId;
    public final int adChoicesId;
    public final int advertiserId;
    public final int starRatingId;
    public final int priceId;
    public final int storeId;

    NativeAdStyle(Builder b) {
        layoutRes = b.layoutRes;
        headlineId = b.headlineId;
        bodyId = b.bodyId;
        iconId = b.iconId;
        mediaId = b.mediaId;
        callToActionId = b.callToActionId;
        adChoicesId = b.adChoicesId;
        advertiserId = b.advertiserId;
        starRatingId = b.starRatingId;
        priceId = b.priceId;
        storeId = b.storeId;
    }

    public static class Builder {
        private final int layoutRes;
        private int headlineId;
        private int bodyId;
        private int iconId;
        private int mediaId;
        private int callToActionId;
        private int adChoicesId;
        private int advertiserId;
        private int starRatingId;
        private int priceId;
        private int storeId;

        public Builder(int layoutRes) {
            this.layoutRes = layoutRes;
        }

        public Builder setHeadlineId(int id) {
            headlineId = id;
            return this;
        }

        public Builder setBodyId(int id) {
            bodyId = id;
            return this;
        }

        public Builder setIconId(int id) {
            iconId = id;
            return this;
        }

        public Builder setMediaId(int id) {
            mediaId = id;
            return this;
        }

        public Builder setCallToActionId(int id) {
            callToActionId = id;
            return this;
        }

        public Builder setAdChoicesId(int id) {
            adChoicesId = id;
            return this;
        }

        public Builder setAdvertiserId(int id) {
            advertiserId = id;
            return this;
        }

        public Builder setStarRatingId(int id) {
            starRatingId = id;
            return this;
        }

        public Builder setPriceId(int id) {
            priceId = id;
            return this;
        }

        public Builder setStoreId(int id) {
            storeId = id;
            return this;
        }

        public NativeAdStyle build() {
            return new NativeAdStyle(this);
        }
    }
}
