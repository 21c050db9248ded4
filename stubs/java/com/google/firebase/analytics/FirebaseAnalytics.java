// Stand-in for Firebase Analytics: records user properties locally in memory; no network.
package com.google.firebase.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;

    private final Map<String, String> mUserProperties = new HashMap<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /** Stores the property; a null value removes it, as in the real API. */
    public void setUserProperty(String name, String value) {
        synchronized (mUserProperties) {
            if (value == null) {
                mUserProperties.remove(name);
            } else {
                mUserProperties.put(name, value);
            }
        }
    }
}
