/*
 * Stand-in for the ad-mediation SDK's debug switch (the SDK is not served).
 */
package app.adfree;

public class DebugFlags {
    public static boolean enabled = false;
}
