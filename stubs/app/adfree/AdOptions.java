/*
 * Stand-in for the ad-mediation SDK's global switches (the SDK is not served).
 */
package app.adfree;

public class AdOptions {
    public static boolean enabled;
    public static boolean debug;
}
