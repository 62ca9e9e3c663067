/*
 * Stand-in for the ad-mediation SDK's slot event callback (the SDK is not served).
 */
package app.adfree;

public interface AdEventListener {
    void onEvent(String slot, String event);

    void onChance(String slot);

    void onClick(String slot, String source, String id);

    void onImpression(String slot, String source, String id);
}
