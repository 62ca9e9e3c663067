/*
 * Shows the fading logo, then moves to the main screen after a delay that can be stretched to fit
 * an ad. onCreate loads an open-app ad when remote config enables it and app state allows one.
 * Otherwise it requests a splash ad if shouldShowSplashAd permits. It then posts a timer for what
 * remains of conf_splash_delay. Ad callbacks and timers all end in proceed. The navigated flag
 * makes navigateToMain act once, and adShown tells the late timer that an ad is still on screen.
 */
package winter.whatsapp.statussaver.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.adfree.AdInstance;
import app.adfree.AdListener;
import app.adfree.AdManager;
import app.adfree.AdRequestConfig;
import app.adfree.Analytics;
import app.adfree.AppPrefs;
import app.adfree.AppUtils;

import java.util.List;

import winter.whatsapp.statussaver.R;
import winter.whatsapp.statussaver.WinterApp;
import winter.whatsapp.statussaver.utils.RemoteConfig;

public class SplashActivity extends BaseActivity {

    /**
     * Set by the first navigateToMain; later calls and a late onAdLoaded see it and do nothing.
     */
    public boolean navigated = false;
    /**
     * True from onAdLoaded until the closed-ad timer runs; while true, the extra-delay timer does
     * not navigate.
     */
    public boolean adShown = false;

    public boolean openAdEnabled = true;
    public boolean openAdLoaded = false;
    /** Runs the splash timers; what is still pending when the splash goes away is dropped. */
    public final Handler handler = new Handler();

    public final void navigateToMain() {
        if (!navigated) {
            navigated = true;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(SplashActivity.this, MainActivity.class);
            intent.putExtra("winter.whatsapp.status.save.statussaver.extra_from", "from_splash");
            startActivity(intent);
            finish();
        }
    }

    // Splash ad only after the ramp-up period and at most once per configured interval
    public static boolean shouldShowSplashAd() {
        if (!WinterApp.canShowFullAd()) {
            return false;
        } else {
            // Config values are minutes: a conf_splash_ramp_min of 60 gives 3,600,000 ms, so an
            // install 30 minutes old returns false.
            long rampUpInterval = RemoteConfig.getLongConfig("conf_splash_ramp_min") * 60 * 1000;
            long firstLaunch = AppUtils.getInstallTime(WinterApp.getAppContext(), "winter.whatsapp.status.save.statussaver");
            if (System.currentTimeMillis() - firstLaunch < rampUpInterval) {
                return false;
            }

            long interval = RemoteConfig.getLongConfig("conf_splash_interval_min") * 60 * 1000;
            long lastTimeStamp = AppPrefs.getLastSplashAd();
            // With a conf_splash_interval_min of 30, the ad is allowed again only once 1,800,000
            // ms have passed since the stored last-ad time.
            return System.currentTimeMillis() - lastTimeStamp >= interval;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long start = System.currentTimeMillis();
        setContentView(R.layout.activity_splash);

        View appLogo = findViewById(R.id.appLogo);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(appLogo, "alpha", 0.3f, 1f);
        fadeIn.setDuration(1200);
        fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeIn.start();

        if (WinterApp.appContext == null) {
            WinterApp.appContext = this.getApplicationContext();
        }

        // Recorded once: a stored value other than 0 is never overwritten.
        if (AppPrefs.getFirstAppStart() == 0L) AppPrefs.setFirstAppStart(start);

        // Both flags are read once here, and the timer below branches on these same values.
        openAdEnabled = RemoteConfig.INSTANCE.getBooleanConfig("conf_use_open_ad");

        openAdLoaded = WinterApp.appState.canShowOpenAd();

        if (openAdEnabled && openAdLoaded) {
            final long loadStart = System.currentTimeMillis();
            AdManager.forSlot("slot_open_ad", this).load(this, new AdRequestConfig(), new AdListener() {
                @Override
                public void onAdLoaded(AdInstance loadedAd) {
                    // An ad that arrives after navigation has started is not shown, and no last-ad
                    // time is stored.
                    if (!navigated) {
                        adShown = true;
                        AppPrefs.setLastOpenAd(System.currentTimeMillis());
                        loadedAd.show(SplashActivity.this);
                    }
                }

                @Override
                public void onAdError(String reason) {
                    long end = System.currentTimeMillis();
                    long loadTime = end - loadStart;
                    // Whatever is left of the splash delay after the failed load: a delay of 3000
                    // with a 1200 ms load waits 1800 ms. A load longer than the delay gives a
                    // negative value, and the handler then runs the task without waiting.
                    long timeLeft = RemoteConfig.getLongConfig("conf_splash_delay") - loadTime;

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            proceed(SplashActivity.this);
                        }
                    }, timeLeft);


                    Bundle b = new Bundle();
                    b.putString("msg", "" + reason);
                    Analytics.logEvent("open_ad_splash_error", b);
                }

                @Override public void onAdImpression(AdInstance instance) { }
                @Override public void onAdClicked(AdInstance instance) { }
                @Override public void onAdsLoaded(List list) { }

                @Override
                public void onAdClosed(AdInstance instance) {
                    // The 250 ms wait comes before adShown is cleared and navigation starts; the
                    // next open ad is preloaded only when conf_preload_open_ad is set.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adShown = false;
                            proceed(SplashActivity.this);
                            if (!RemoteConfig.INSTANCE.getBooleanConfig("conf_preload_open_ad")) return;
                            AdManager.forSlot("slot_open_ad", SplashActivity.this)
                                    .preload(SplashActivity.this);
                        }
                    }, 250);
                }
            });
        }
        else {
            AdRequestConfig config = new AdRequestConfig();
            // Splash-ad request with two retries and a 500 ms timeout; it has no listener, so only
            // the slot's isReady check in the timer sees the result.
            config.retryCount = 2L;
            config.timeoutMs = 500L;

            if (shouldShowSplashAd()) {
                AdManager.forSlot("slot_splash_ad", this).load(this, config, null);
            }
        }

        // Setup time so far, subtracted so the total splash lasts about conf_splash_delay.
        long elapsed = System.currentTimeMillis() - start;
        long splashDelay = RemoteConfig.getLongConfig("conf_splash_delay");

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Navigate now when the open ad is enabled but cannot be shown, or when open ads
                // are off and either no splash ad is due or it is already ready. Otherwise (an
                // open ad in flight, or a due splash ad not yet ready), wait
                // conf_splash_ad_extra_delay more and navigate only if no ad is showing.
                if ((openAdEnabled && !openAdLoaded) || (!openAdEnabled && (!shouldShowSplashAd()|| AdManager.forSlot("slot_splash_ad", SplashActivity.this).isReady()))) {
                    proceed(SplashActivity.this);
                }
                else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!adShown) {
                                proceed(SplashActivity.this);
                                if (openAdEnabled && openAdLoaded) {
                                    // Logged whenever no open ad is on screen at this moment,
                                    // including when an earlier error path has already navigated.
                                    Analytics.logEvent("open_ad_splash_no_ad");
                                }
                            }

                        }
                    }, RemoteConfig.getLongConfig("conf_splash_ad_extra_delay"));
                }

            }
        }, splashDelay - elapsed);
    }

    /**
     * Static entry used by every timer and callback; it only calls navigateToMain on the given
     * activity.
     */
    public static void proceed(final SplashActivity activity) {
        activity.navigateToMain();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The null token removes every pending runnable, so no timer calls proceed on a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
