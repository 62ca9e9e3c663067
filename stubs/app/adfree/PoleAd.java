/*
 * Stand-in for the ad-mediation SDK's delayed-show ad of the "pl" provider (the SDK is not
 * served); never created, since no ad ever loads.
 */
package app.adfree;

import android.content.Context;

public class PoleAd {
    public void showAfterDelay(Context context, String slot, long delayMs) {
    }
}
