/*
 * Stand-in for the crash-reporting service's client (not served): messages and exceptions go to
 * the log only.
 */
package app.adfree;

import android.util.Log;

public class Logger {
    private static final String TAG = "Logger";
    private static final Logger instance = new Logger();

    public static Logger getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "recorded exception", throwable);
    }

    public void report(Throwable throwable) {
        recordException(throwable);
    }
}
