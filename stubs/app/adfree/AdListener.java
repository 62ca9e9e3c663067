/*
 * Stand-in for the ad-mediation SDK's ad callback interface (the SDK is not served).
 */
package app.adfree;

import java.util.List;

public interface AdListener {
    default void onAdLoaded(AdInstance ad) {
    }

    default void onAdsLoaded(List<AdInstance> ads) {
    }

    /** The load failed. */
    default void onAdError(String error) {
    }

    default void onAdsFailed(List<String> sources) {
    }

    default void onAdShown(AdInstance ad) {
    }

    default void onAdImpression(AdInstance ad) {
    }

    default void onAdClicked(AdInstance ad) {
    }

    default void onAdClosed(AdInstance ad) {
    }

    default void onRewarded(AdInstance ad) {
    }
}
