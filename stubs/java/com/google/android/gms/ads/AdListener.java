// Stand-in for Google Mobile Ads' AdListener: callbacks for the banner stand-in, empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
