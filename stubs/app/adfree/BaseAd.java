/*
 * Stand-in for the ad-mediation SDK's base class of a network adapter (the SDK is not served).
 * It keeps the adapter's fields and runs its load timer; everything else is for the adapter to
 * override.
 */
package app.adfree;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class BaseAd extends AdInstance {
    public AdListener eventListener;
    public String adUnitId;
    public String adSource;
    /** Milliseconds a load may take before onTimeout. */
    public long loadTimeout;
    public long loadedTime;

    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutTask = this::onTimeout;

    public Object getAd() {
        return null;
    }

    public String getAdTypeName() {
        return "";
    }

    public void showAd(Activity activity) {
    }

    public abstract void loadAd(Context context, int size, AdListener listener);

    public void onTimeout() {
    }

    public void showFromContext() {
    }

    public void prepareShow(View view) {
    }

    /** Calls onTimeout on the main looper once loadTimeout ms have passed, unless stopped. */
    public void startLoadTimer() {
        timerHandler.postDelayed(timeoutTask, loadTimeout);
    }

    public void stopLoadTimer() {
        timerHandler.removeCallbacks(timeoutTask);
    }

    @Override
    public void show(Activity activity) {
        showAd(activity);
    }
}
