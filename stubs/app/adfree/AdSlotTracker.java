/*
 * Stand-in for the ad-mediation SDK's slot event tracker (the SDK is not served).
 */
package app.adfree;

public class AdSlotTracker {
    private static AdEventListener listener;

    public static void setEventListener(AdEventListener eventListener) {
        listener = eventListener;
    }

    /** Records one chance to show an ad in the slot. */
    public static void track(String slot) {
        if (listener != null) {
            listener.onChance(slot);
        }
    }
}
