/*
 * Stand-in for the reward-info server sync (not reachable): fetching does nothing, and nobody
 * reads a result.
 */
package winter.whatsapp.statussaver.utils;

import android.content.Context;

public class RewardInfoFetcher {
    private static RewardInfoFetcher instance;

    public static synchronized RewardInfoFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new RewardInfoFetcher();
        }
        return instance;
    }

    public void fetch() {
    }
}
