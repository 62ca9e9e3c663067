/*
 * Fits a Google Mobile Ads rewarded interstitial into the BaseAd lifecycle of load, timeout and
 * show. loadAd stores the listener, returns at once if it is null, and optionally registers a test
 * device. It then starts the load timer and requests an ad. The load callbacks stop the timer and
 * report either onAdLoaded or onAdError to eventListener; a successful load also stores the ad and
 * its load time. The ad can be shown only after that success, and a shown ad reports the earned
 * reward to the same eventListener. The context and unit id come from the constructor and are used
 * for every request.
 */
package app.adfree;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.util.Arrays;
import java.util.List;

public class RewardedInterstitialProvider extends BaseAd {
    public Context context;
    /**
     * Stays null until onAdLoaded stores a loaded ad, and showAd does nothing while it is null.
     */
    public RewardedInterstitialAd rewardedAd;

    @Override
    public Object getAd() {
        return this.rewardedAd;
    }

    @Override
    public String getAdTypeName() {
        return "adm_fr";
    }

    @Override
    public void showAd(final Activity activity) {
        if (this.rewardedAd != null) {
            // Runs the base class's pre-show step before the content callback is attached and show
            // is called.
            prepareShow(null);
            this.rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() { 
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    new StringBuilder().append("onAdFailedToShowFullScreenContent ").append(adError);
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                }
            });
            // The listener is read from eventListener when the reward arrives, so a listener set
            // by a later loadAd call receives it.
            this.rewardedAd.show(activity, new OnUserEarnedRewardListener() { 
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    AdListener listener = eventListener;
                    if (listener != null) {
                        listener.onRewarded(RewardedInterstitialProvider.this);
                    }
                }
            });
        }
    }

    @Override
    public void loadAd(Context context, int size, AdListener listener) {
        // The listener is stored before the null check, so passing null also clears an earlier
        // listener, and then no request is sent.
        this.eventListener = listener;
        if (listener == null) {
            return;
        }
        // The test device lookup and the load request below both use the context given to the
        // constructor.
        if (DebugFlags.enabled) {
            List<String> testDevices = Arrays.asList(AdManager.getDeviceId(this.context));
            new StringBuilder().append("Admob add test device: ").append(testDevices);
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDevices).build());
            new StringBuilder().append("Admob test devices: ").append(MobileAds.getRequestConfiguration().getTestDeviceIds());
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        // The timer starts before the asynchronous load, and each load callback below stops it.
        startLoadTimer();
        RewardedInterstitialAd.load(this.context, adUnitId, adRequest, new RewardedInterstitialAdLoadCallback() { 
            @Override
            public void onAdLoaded(RewardedInterstitialAd ad) {
                super.onAdLoaded(RewardedInterstitialProvider.this.rewardedAd);
                // The ad is stored before the listener is told, so listener.onAdLoaded can call
                // showAd straight away.
                RewardedInterstitialProvider.this.rewardedAd = ad;
                stopLoadTimer();
                // Records the wall-clock time of the successful load in milliseconds.
                loadedTime = System.currentTimeMillis();
                AdListener listener = eventListener;
                if (listener != null) {
                    listener.onAdLoaded(RewardedInterstitialProvider.this);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                new StringBuilder().append("RewardedInterstitialAd onAdFailedToLoad ").append(loadAdError);
                stopLoadTimer();
                AdListener listener = eventListener;
                if (listener != null) {
                    // The message is "ErrorCode: " followed by the string form of the LoadAdError.
                    listener.onAdError("ErrorCode: " + loadAdError);
                }
            }
        });
    }

    @Override
    public void onTimeout() {
        AdListener listener = eventListener;
        if (listener != null) {
            // A timeout is reported through the same onAdError path, with the fixed message
            // "TIME_OUT".
            listener.onAdError("TIME_OUT");
        }
    }

    @Override
    public void showFromContext() {
        // Shows only when the constructor was given an Activity; for any other context nothing
        // happens.
        if (this.context instanceof Activity) {
            showAd((Activity) this.context);
        }
    }

    public RewardedInterstitialProvider(Context context, String unitId) {
        this.context = context;
        adUnitId = unitId;
        // Loads time out after 20000 ms, that is 20 seconds, and the source is tagged "adm".
        loadTimeout = 20000L;
        adSource = "adm";
    }
}
