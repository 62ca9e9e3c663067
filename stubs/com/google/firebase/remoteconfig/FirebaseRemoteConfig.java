/*
 * Stand-in for Firebase Remote Config's client (firebase-config is not served). It answers from
 * the defaults it was given; a fetch brings nothing new.
 */
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private volatile Map<String, Object> defaults = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults = new HashMap<>(defaults);
    }

    public void fetchAndActivate() {
    }

    /** 0 when the key is absent. */
    public long getLong(String key) {
        Object value = defaults.get(key);
        return value == null ? 0L : Long.parseLong(value.toString());
    }

    /** "" when the key is absent. */
    public String getString(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : value.toString();
    }

    /** True for "true" in any case; false when the key is absent. */
    public boolean getBoolean(String key) {
        return "true".equalsIgnoreCase(getString(key));
    }
}
