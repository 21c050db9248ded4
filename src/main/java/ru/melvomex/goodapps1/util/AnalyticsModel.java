/*
 * Holds one shared FirebaseAnalytics instance in a static field and publishes counts as string
 * user properties under fixed names. Each setter does nothing until setFirebaseAnalytics receives
 * a non-null instance, and any exception thrown while setting a property is swallowed.
 */
package ru.melvomex.goodapps1.util;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsModel {
    public static final String STORIES_READ = "stories_read";
    public static final String STORIES_FAVORITE = "stories_favorite";
    public static final String PURCHASE = "purchase";

    private static FirebaseAnalytics firebaseAnalytics;

    public static void setFirebaseAnalytics(FirebaseAnalytics firebaseAnalytics) {
        AnalyticsModel.firebaseAnalytics = firebaseAnalytics;
    }

    public static void setPurchase(int purchase) {

        try {
            if (firebaseAnalytics != null) {
                // The int goes through Long.toString, so 3 becomes "3", the same format the
                // long-valued setters produce.
                firebaseAnalytics.setUserProperty(PURCHASE, Long.toString(purchase));
            }
        } catch (Exception ex) {}
    }

    public static void setStoriesFavorite(long favorite) {

        try {
            if (firebaseAnalytics != null) {
                firebaseAnalytics.setUserProperty(STORIES_FAVORITE, Long.toString(favorite));
            }
        } catch (Exception ex) {}
    }

    public static void setStoriesRead(long read) {

        try {
            if (firebaseAnalytics != null) {
                firebaseAnalytics.setUserProperty(STORIES_READ, Long.toString(read));
            }
        } catch (Exception ex) {}
    }
}
