/*
 * Stand-in for an outside service's enable switch (not served): it only holds the value.
 */
package app.adfree;

public class FeatureFlags {
    private static final FeatureFlags instance = new FeatureFlags();
    private boolean enabled;

    public static FeatureFlags getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
