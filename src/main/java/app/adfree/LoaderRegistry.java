/*
 * Keeps one FirebaseABTesting per name, built on first request from the shared context and
 * settings provider and reused afterwards. getLoader holds the registry's lock across the check
 * and the insert, so concurrent callers asking for the same name get the same instance.
 * createLoader always builds a new instance and caches nothing.
 */
package app.adfree;

import android.content.Context;

import com.google.firebase.abt.FirebaseABTesting;
import com.google.firebase.inject.Provider;

import java.util.HashMap;
import java.util.Map;

public class LoaderRegistry {
    public final Map loaders = new HashMap<>();
    public final Context context;
    public final Provider settings;

    public LoaderRegistry(Context context, Provider settings) {
        this.context = context;
        this.settings = settings;
    }

    public synchronized FirebaseABTesting getLoader(String name) {
        if (!loaders.containsKey(name)) {
            loaders.put(name, createLoader(name));
        }
        return (FirebaseABTesting) loaders.get(name);
    }

    public FirebaseABTesting createLoader(String key) {
        return new FirebaseABTesting(context, settings, key);
    }
}
