// Stand-in for Firebase Remote Config: keeps settings and the defaults resource locally; fetch()
// takes the defaults as the fetched config (no network) and activateFetched() makes it active.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    private static final int NO_DEFAULTS = 0;

    private static FirebaseRemoteConfig sInstance;

    private FirebaseRemoteConfigSettings mSettings = new FirebaseRemoteConfigSettings.Builder().build();
    private int mDefaultsResId = NO_DEFAULTS;
    private int mFetchedResId = NO_DEFAULTS;
    private int mActiveResId = NO_DEFAULTS;
    private boolean mHasFetched = false;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
    }

    /** Remembers the XML resource that holds the default values. */
    public synchronized void setDefaults(int resourceId) {
        mDefaultsResId = resourceId;
    }

    /** With no server to ask, the fetched config is the local defaults. */
    public synchronized void fetch() {
        mFetchedResId = mDefaultsResId;
        mHasFetched = true;
    }

    /** Activates the last fetched config; returns false if nothing was fetched since the last call. */
    public synchronized boolean activateFetched() {
        if (!mHasFetched) {
            return false;
        }
        mActiveResId = mFetchedResId;
        mHasFetched = false;
        return true;
    }
}
