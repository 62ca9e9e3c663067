/*
 * Stand-in for Firebase A/B Testing's client (firebase-abt is not served): it only holds its
 * arguments.
 */
package com.google.firebase.abt;

import android.content.Context;

import com.google.firebase.inject.Provider;

public class FirebaseABTesting {
    private final Context appContext;
    private final Provider<?> analyticsConnector;
    private final String originService;

    public FirebaseABTesting(Context appContext, Provider<?> analyticsConnector, String originService) {
        this.appContext = appContext;
        this.analyticsConnector = analyticsConnector;
        this.originService = originService;
    }
}
