/*
 * Stand-in for the ad-mediation SDK's per-request settings (the SDK is not served).
 */
package app.adfree;

import java.util.Set;

public class AdRequestConfig {
    public long retryCount;
    public long timeoutMs;
    public Set<String> sources;
    public long burstNum;
    public long protectTime;
    public long backfillTime;
    public long waitMs;
    public long delay;
    public int adType;
}
