// Stand-in for Google Mobile Ads' AdRequest: an empty request built with AdRequest.Builder.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest(Builder builder) {
    }

    public static final class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
