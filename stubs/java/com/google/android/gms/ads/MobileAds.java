// Stand-in for Google Mobile Ads' MobileAds: remembers the app id it was initialized with; no ad
// network is contacted.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String sApplicationCode;

    private MobileAds() {
    }

    public static synchronized void initialize(Context context, String applicationCode) {
        sApplicationCode = applicationCode;
    }
}
