/*
 * Stand-in for the analytics service's client (not served): events go to the log only.
 */
package app.adfree;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class Analytics {
    public static final Analytics INSTANCE = new Analytics();
    private static final String TAG = "Analytics";

    public void init(Context context) {
    }

    public static void logEvent(String name) {
        Log.d(TAG, name);
    }

    /** The bundle may be null. */
    public static void logEvent(String name, Bundle params) {
        Log.d(TAG, name + " " + params);
    }
}
