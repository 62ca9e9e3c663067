/*
 * Stand-in for the ad-mediation SDK's start-up settings (the SDK is not served).
 */
package app.adfree;

public class AdConfig {
    public final String appId;
    public final String frequencyCap;
    public final int frequencyControl;

    AdConfig(String appId, String frequencyCap, int frequencyControl) {
        this.appId = appId;
        this.frequencyCap = frequencyCap;
        this.frequencyControl = frequencyControl;
    }

    public static class Builder {
        private String appId;
        private String frequencyCap;
        private int frequencyControl;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setFrequencyCap(String frequencyCap, int frequencyControl) {
            this.frequencyCap = frequencyCap;
            this.frequencyControl = frequencyControl;
            return this;
        }

        public AdConfig build() {
            return new AdConfig(appId, frequencyCap, frequencyControl);
        }
    }
}
