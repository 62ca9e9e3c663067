package winter.whatsapp.statussaver;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;

import app.adfree.AdConfig;
import app.adfree.AdInstance;
import app.adfree.AdManager;
import app.adfree.AdOptions;
import app.adfree.AdSlotTracker;
import app.adfree.Analytics;
import app.adfree.AppPrefs;
import app.adfree.BillingManager;
import app.adfree.FeatureFlags;

import winter.whatsapp.statussaver.status.StatusDirs;
import winter.whatsapp.statussaver.ui.SplashActivity;
import winter.whatsapp.statussaver.utils.RemoteConfig;
import winter.whatsapp.statussaver.utils.RewardInfoFetcher;

/**
 * The application class of the Status Saver app.
 * 
 * It handles app initialization, including:
 * - Application context management
 * - Ad setup and display logic
 * - Tracking of the current activity
 * 
 * Global state is reachable through {@link AppState}.
 */
public final class WinterApp extends MultiDexApplication {

    /**
     * Shared instance of AppState that holds global app state information.
     */
    public static final AppState appState = new AppState();

    /**
     * Class to manage app-wide state and ad display conditions.
     */
    public static final class AppState {
        public AppState() {
            
        }

        /**
         * Gets the file filter: 0 all, 1 images, 2 videos.
         */
        public final int getFileFilter() {
            // Always 0 until setFileFilter is called, since the field has no initializer and
            // nothing shown writes it at startup.
            return fileFilter;
        }

        /**
         * Gets the timestamp of the last full-screen ad impression.
         * Used to control the frequency of ad displays.
         */
        public final long getLastAdShownTime() {
            // Stays 0 until the first full-screen impression, so the very first full ad is never
            // held back by the interval check.
            return lastAdShownTime;
        }

        /**
         * Sets the application context that will be available throughout the app lifecycle.
         */
        public final void setAppContext(Context context) {
            // Writes the static field on WinterApp, so every AppState instance shares this one
            // context.
            WinterApp.appContext = context;
        }

        /**
         * Gets the application context.
         */
        public final Context getAppContext() {
            // Null until onCreate has called setAppContext; code that runs before that sees no
            // context.
            return WinterApp.appContext;
        }

        /**
         * Sets the file filter.
         */
        public final void setFileFilter(int value) {
            WinterApp.fileFilter = value;
        }

        /**
         * Sets the timestamp of the last ad shown.
         */
        public final void setLastAdShownTime(long value) {
            WinterApp.lastAdShownTime = value;
        }

        /**
         * Checks if ads are blocked for a slot without a specific name.
         */
        public final boolean isFullAdBlocked() {
            // An empty slot name never contains "reward", so this always applies the ad-free-until
            // rule as well.
            return this.isAdBlocked("");
        }

        /**
         * Checks if a specific ad slot is blocked for this user.
         * 
         * Ads are blocked while the ad-free flag is set; other than reward slots
         * they are also blocked until the stored ad-free time has passed.
         * 
         * @param slot The specific ad slot identifier to check
         * @return true if the ad should be blocked, false if it can be shown
         */
        public final boolean isAdBlocked(String slot) {
            // This is evaluated first, so a true result blocks every slot, reward slots included.
            boolean adFree = AppPrefs.clearAdFree();

            // Always block ads if the ad-free flag is set
            if (adFree) {
                return true;
            }
            // Reward slots are only blocked by the flag above, never by the ad-free-until time.
            if (slot.contains("reward")) {
                return false;
            }
            // Blocked while the stored time is still in the future, e.g. until 1000 ms after now
            // stays blocked for one second.
            return AppPrefs.getNoAdExpireAt() > System.currentTimeMillis();
        }

        /**
         * Checks if the open app ad can be shown based on current conditions.
         * 
         * Considers factors like:
         * - Time since first app start
         * - Time since last open ad
         * - Remote configuration settings
         * 
         * @return true if the open ad can be shown
         */
        public boolean canShowOpenAd() {
            // Check if any blocking conditions apply
            if (this.isFullAdBlocked()) {
                return false;
            } else {
                long now = System.currentTimeMillis();
                
                // Check if enough time has passed since the first app start
                if (now - AppPrefs.getFirstAppStart() < RemoteConfig.getLong("conf_open_ad_ramp_s") * (long)1000) {
                    return false;
                } else {
                    // Check if enough time has passed since the last open ad
                    return System.currentTimeMillis() - AppPrefs.getLastOpenAd() >= RemoteConfig.getLong("conf_open_ad_interval_s") * (long)1000;
                }
            }
        }

        /**
         * Checks if a full-screen interstitial ad can be shown based on current conditions.
         * 
         * Considers factors like:
         * - Time since last ad shown
         * - Remote configuration settings
         * - Whether the user has rated the app
         * 
         * @return true if a full-screen ad can be shown
         */
        public final boolean canShowFullAd() {
            // Never show ads while they are blocked
            if (this.isFullAdBlocked()) {
                return false;
            }
            
            // Check if enough time has passed since the last ad
            boolean canShow;
            // Unlike the open-ad checks, this remote value is compared with no seconds conversion,
            // so it is taken as milliseconds.
            if (System.currentTimeMillis() - this.getLastAdShownTime()
                    >= RemoteConfig.getLong("conf_full_ad_min_interval")) {
                // Optionally hold back full ads until the user has rated
                if (RemoteConfig.Companion.getBoolean("conf_no_full_before_rate")) {
                    // With this setting on, full ads stay off until the rate dialog has been
                    // shown, whatever the interval.
                    canShow = AppPrefs.hasRateDialogTimes();
                } else {
                    canShow = true;
                }
            } else {
                // Not enough time has passed since the last ad
                canShow = false;
            }

            return canShow;
        }
    }

    /* 
     * Application context storage, set in onCreate()
     */
    public static Context appContext;

    /**
     * The file filter shown in the tabs and the gallery: 0 all, 1 images, 2 videos; starts at 0.
     */
    public static int fileFilter;

    /*
     * Timestamp of the last full-screen ad impression
     */
    public static long lastAdShownTime;

    /*
     * Reference to the current active activity in the app
     */
    public Activity currentActivity;

    /**
     * Initializes advertising configuration and settings.
     * 
     * This configures:
     * - Back-fill ad loading
     * - The ad app id and frequency capping
     * - The reward info fetcher
     * - Ad event logging
     */
    public final void initAds() {
        // Read from remote config at the moment this runs, so onCreate starts the remote config
        // fetch before calling initAds.
        AdManager.backFillEnabled = RemoteConfig.Companion.getBoolean("conf_ad_back_fill");

        // Configure frequency capping (how often ads can be shown)
        AdConfig.Builder builder = new AdConfig.Builder();
        builder.setAppId("ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX")
            .setFrequencyCap(RemoteConfig.getString("conf_freq"), (int)RemoteConfig.getLong("conf_freq_control"));

        // Initialize the ad loader with our configuration
        AdManager.init(new AdSlotProvider(), appState.getAppContext(), builder.build());

        AdOptions.enabled = true;

        AdOptions.debug = false;

        RewardInfoFetcher.getInstance(this).fetch();

        // The listener updates lastAdShownTime on full-ad impressions, and canShowFullAd depends
        // on that.
        AdSlotTracker.setEventListener(new AdEventLogger());
    }

    /**
     * Called when the application is first created.
     * 
     * Performs initialization tasks including:
     * - Setting the app context
     * - Initializing Firebase services
     * - Setting up analytics
     * - Loading remote configuration
     * - Initializing ads
     * - Setting up lifecycle observers
     */
    @Override
    public void onCreate() {
        // Call the superclass implementation
        super.onCreate();

        // Store the application context for global access
        appState.setAppContext(this);

        // Initialize Firebase
        FirebaseApp.initializeApp(this);

        // Set up analytics after Firebase initialization
        Analytics.INSTANCE.init(appState.getAppContext());

        // Initialize remote configuration
        RemoteConfig.Companion.fetch();

        // Runs after the remote config fetch has started and before ads are set up, in the order
        // onCreate lays out.
        StatusDirs.finder.init();

        FeatureFlags.getInstance().setEnabled(true);

        // Initialize advertisements
        initAds();

        // Initialize billing manager
        BillingManager.init();

        // Set up activity lifecycle callbacks to track current activity
        this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears the reference whenever any activity is destroyed, even if it is not the
                // current one, so an open ad may then be shown with a null activity.
                currentActivity = null;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Started and resumed both set the current activity, so the one seen last stays in
                // place.
                currentActivity = activity;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }
        });
        
        // Register for app lifecycle events to track when app comes to foreground
        ProcessLifecycleOwner.get().getLifecycle().addObserver(
                (LifecycleEventObserver) (source, event) -> onAppStarted(this, source, event));
    }

    /**
     * Lifecycle event handler for the whole process.
     * 
     * When the app comes to the foreground and open ads are enabled in remote
     * configuration, it shows an open app ad if the AppState allows it.
     * 
     * @param app The application instance
     * @param source The lifecycle owner that sent the event
     * @param event The lifecycle event that occurred
     */
    public static final void onAppStarted(WinterApp app, LifecycleOwner source, Lifecycle.Event event) {
        // ON_START here is the whole process coming to the foreground, not a single activity
        // starting.
        if (event == Lifecycle.Event.ON_START && RemoteConfig.Companion.getBoolean("conf_use_open_ad")) {
            if (appState.canShowOpenAd()) {
                // Only an ad that is already loaded is shown; the app never waits for a load here.
                AdInstance inst = AdManager.forSlot("slot_open_ad", app).getReadyAd();
                if (inst != null) {
                    inst.setListener(new OpenAdListener());
                    inst.show(app.currentActivity);
                    // The time is saved right after show is called, and the open-ad interval is
                    // measured from it.
                    AppPrefs.setLastOpenAd(System.currentTimeMillis());
                } else {
                    Analytics.logEvent("open_ad_not_ready", null);
                    // No load is started from the splash screen.
                    if (!(app.currentActivity instanceof SplashActivity)) {
                        AdManager.forSlot("slot_open_ad", app).preload(app);
                    }
                }
            } else {
                Analytics.logEvent("open_ad_not_need", null);
            }

        }
    }

    public static final boolean canShowFullAd() {
        return appState.canShowFullAd();
    }

    public static final Context getAppContext() {
        return appState.getAppContext();
    }
}
