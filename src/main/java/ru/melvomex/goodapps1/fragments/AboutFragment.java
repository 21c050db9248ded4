/*
 * Renders the About screen: a header with the version, buttons for the changelog, rating and
 * buying the full version, a privacy-policy link, and a share action in the options menu. onAttach
 * stores the activity context. onCreateView inflates the root view, sets the action-bar title and
 * calls initCardsContainer to fill the cards container. onConfigurationChanged calls
 * initCardsContainer again. Because initCardsContainer uses both mContext and mRootView, it needs
 * onAttach and onCreateView to have run first.
 */
package ru.melvomex.goodapps1.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.melvomex.goodapps1.R;
import ru.melvomex.goodapps1.activities.BuyActivity;
import ru.melvomex.goodapps1.util.Changelog;

public class AboutFragment extends Fragment {

    /**
     * Set in onAttach. It is used for the inflater service and for the share message string.
     */
    Context mContext;
    /**
     * Root view returned by onCreateView; initCardsContainer finds every view through it.
     */
    View mRootView;

    /**
     * Clears the container before inflating the header, so repeated calls such as from
     * onConfigurationChanged do not stack duplicate headers. It then sets fonts and rebinds every
     * button listener.
     */
    void initCardsContainer()    {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ((ViewGroup)mRootView.findViewById(np.NPFog.d(2145374330))).removeAllViews();
        inflater.inflate(R.layout.about_header_layout, ((ViewGroup)mRootView.findViewById(np.NPFog.d(2145374330))));
        TextView tvVersionName = (TextView) mRootView.findViewById(np.NPFog.d(2145374593));
        // The version name is a hard-coded literal, the same value NewVersionDialog passes as the
        // installed version.
        tvVersionName.setText("3.5.1");

        try {
            // If the typeface fails to load, the buttons keep their default font; click listeners
            // are attached outside the try in either case.
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
            Button changelog = (Button) mRootView.findViewById(R.id.changelog_btn);
            changelog.setTypeface(font);
        } catch (Exception e) { }
        mRootView.findViewById(R.id.changelog_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Changelog.show(getActivity(), true);
            }
        });

        try {
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
            Button rateOnMarket = (Button) mRootView.findViewById(R.id.rateonmarket_btn);
            rateOnMarket.setTypeface(font);
            Button buyFullVersion = (Button) mRootView.findViewById(R.id.buy_fullversion_btn);
            buyFullVersion.setTypeface(font);
        } catch (Exception e) { }
        mRootView.findViewById(R.id.rateonmarket_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens this package's store listing. The exception is swallowed when no
                    // activity handles market: URIs.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.melvomex.goodapps1")));
                } catch (Exception e) { }
            }
        });
        mRootView.findViewById(R.id.buy_fullversion_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)    {
                // Tags the purchase screen with "from about" in the same "from" extra that
                // SupportProjectDialog uses.
                startActivity(new Intent(getActivity(), BuyActivity.class).putExtra("from", "from about"));
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here, before the view exists, because initCardsContainer reads it during
        // onCreateView.
        mContext = activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflates the header into the existing container and rebinds its listeners.
        initCardsContainer();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.about_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container only supplies layout params; attachToRoot is false, so the fragment
        // manager adds the view itself.
        mRootView  = inflater.inflate(np.NPFog.d(2145046535), container, false);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(np.NPFog.d(2144981087)));
        initCardsContainer();
        TextView tvPolicy = (TextView) mRootView.findViewById(np.NPFog.d(2145374504));
        String terms = getString(np.NPFog.d(2144981016));
        // Html.fromHtml turns the markup in the policy string into styled text.
        tvPolicy.setText(Html.fromHtml(terms));
        tvPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tapping the policy text opens the privacy policy page in a browser; errors
                    // such as no handler are ignored.
                    Uri uri = Uri.parse("http://app-updates.example/android/privacypolicy.html");
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                } catch (Exception e) { }
            }
        });

        // Required for onCreateOptionsMenu to be called, which adds the share item.
        setHasOptionsMenu(true);
        return mRootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Sends plain text through ACTION_SEND, with the subject and body taken from string
        // resources. It returns true and consumes the event even when starting the activity fails.
        if(itemId == R.id.action_share)    {
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String message = mContext.getString(np.NPFog.d(2144981198));
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(np.NPFog.d(2144981008)));
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(sendIntent);
            } catch (Exception e)   {
            }
            return true;
        }
        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
