// Stand-in for Google Mobile Ads' AdView: shows a plain local "Реклама" banner and reports it as
// loaded to the listener on the main thread; no ad network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.common.internal.Preconditions;

public class AdView extends FrameLayout {
    private static final int BANNER_HEIGHT_DP = 50;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;
    private TextView mBanner;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Unlike the real AdView, which needs an ad size and ad unit id set before loading, this stub
     * needs neither, contacts no network and never reports a failure: each call reuses one local
     * banner and posts onAdLoaded.
     */
    public void loadAd(AdRequest adRequest) {
        Preconditions.checkNotNull(adRequest);
        if (mBanner == null) {
            mBanner = createBanner();
            addView(mBanner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    dpToPx(BANNER_HEIGHT_DP)));
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = mAdListener;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    private TextView createBanner() {
        TextView banner = new TextView(getContext());
        banner.setText("Реклама");
        banner.setGravity(Gravity.CENTER);
        banner.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        banner.setTextColor(Color.rgb(0x42, 0x42, 0x42));
        banner.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        return banner;
    }

    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }
}
