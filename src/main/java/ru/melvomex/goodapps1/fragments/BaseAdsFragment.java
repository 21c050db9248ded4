/*
 * Base fragment that loads a banner ad into the subclass's view unless the user bought the full
 * version or ad removal. It also lets subclasses centre a ListView on wide screens.
 * onActivityCreated calls loadAds with the fragment's view. loadAds checks InAppPreferences and
 * then calls showAds, which requests the ad and shows or hides the banner depending on whether it
 * loads or fails.
 */
package ru.melvomex.goodapps1.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import ru.melvomex.goodapps1.preferences.InAppPreferences;
import ru.melvomex.goodapps1.util.ScreenProperties;

public class BaseAdsFragment extends BaseFragment  {

    /**
     * Width threshold, treated as dp because the padding derived from it goes through dpToPx.
     */
    final int mExpandPatternApplyValue = 840;
    AdView mAdView;

    public BaseAdsFragment() {
    }

    View createPaddingView() {
        View paddingView = new View(getActivity());
        paddingView.setMinimumHeight(ScreenProperties.dpToPx(24));
        paddingView.setBackgroundColor(getResources().getColor(np.NPFog.d(2144391248)));
        return paddingView;
    }

    public void loadAds(View v) {
        // Without a view there is nothing to attach an ad to.
        if (v == null) return;

        boolean isAdsShow = false;
        try {
            InAppPreferences.getInstance().init(getActivity());
            if (InAppPreferences.getInstance().getFullVersionPurchased() || InAppPreferences.getInstance().getDisableAdsPurchased())
                isAdsShow = false;
            else
                isAdsShow = true;
        } catch (Exception e)  {
            // If the purchase state cannot be read, ads are shown by default.
            isAdsShow = true;
        }
        if (isAdsShow)    {
            showAds(v);
        }
    }

    /**
     * For widths above 840 this adds non-selectable 24 dp spacer views as header and footer. It
     * then pads both sides so the content stays 840 wide; for example, a width of 1000 gives
     * (1000-840)/2 = 80 dp per side.
     */
    protected void makeChangesForExpandPattern(ListView mListView)    {
        try {
            int width = ScreenProperties.getWidth(getActivity());
            if(width > mExpandPatternApplyValue)   {
                mListView.addHeaderView(createPaddingView(), null, false);
                mListView.addFooterView(createPaddingView(), null, false);
                int paddingLeft = (width - mExpandPatternApplyValue)/2;
                mListView.setPadding(ScreenProperties.dpToPx(paddingLeft), 0, ScreenProperties.dpToPx(paddingLeft), 0);
            }
        } catch (Exception e)   {    }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadAds(getView());
    }

    @Override
    public void onResume() {
       super.onResume();
    }

    protected void showAds(View v) {
        try {
            mAdView = (AdView) v.findViewById(np.NPFog.d(2145374236));
            // Layouts without the ad view simply get no ads.
            if(mAdView == null) return;
            final AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The banner becomes visible only after an ad actually loads.
                    mAdView.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.e("TAG", "onAdFailedToLoad(): " + errorCode);
                    // On failure the error code is logged and the banner is removed from the
                    // layout.
                    mAdView.setVisibility(View.GONE);
                }
            });
            mAdView.loadAd(adRequest);
        } catch (Exception e) {

        }
    }
}
