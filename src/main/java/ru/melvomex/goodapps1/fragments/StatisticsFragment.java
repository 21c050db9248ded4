/*
 * Shows the user's reading statistics. On a fresh view it sets the action bar title and starts
 * LoadStatistics, which applies the story sync and reads the total, read and favorited counts into
 * fields off the main thread. When the task finishes, it fills the counters, the percentage and
 * the circular progress bar, then turns on the options menu. The menu's share action builds its
 * text from the same fields. A button opens BuyActivity, and one section is hidden once the full
 * version is purchased.
 */
package ru.melvomex.goodapps1.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pascalwelsch.holocircularprogressbar.HoloCircularProgressBar;

import np.NPFog;

import ru.melvomex.goodapps1.R;
import ru.melvomex.goodapps1.activities.BuyActivity;
import ru.melvomex.goodapps1.data.StoriesManager;
import ru.melvomex.goodapps1.preferences.InAppPreferences;

public class StatisticsFragment extends BaseFragment {
    /**
     * These three counts are written by LoadStatistics on a background thread and read later by
     * onPostExecute and the share action; they stay 0 until the task finishes.
     */
    int mAllStoriesCount;
    int mReadStoriesCount;
    int mStoriesFavorited;
    View mRootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.statistics_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept in a field because onPostExecute looks up its text views after
        // this method has returned.
        mRootView = inflater.inflate(R.layout.fragment_statistics, container, false);        
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(NPFog.d(2144981080)));
        // On a reload only the bare layout is returned: no load, no click listener and no purchase
        // check.
        if(isReloading()) {
            return mRootView;
        }
        // The task runs asynchronously, so the counts are not available yet when the listener and
        // purchase setup below run.
        LoadStatistics loadStat = new LoadStatistics();
        loadStat.execute();
        
        mRootView.findViewById(NPFog.d(2145374652)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BuyActivity.class);
                intent.putExtra("from", "from statistics");
                startActivity(intent);
            }
        });

        // The preferences singleton is initialised with the activity before its purchase flag is
        // queried.
        InAppPreferences.getInstance().init(getActivity());
        if(InAppPreferences.getInstance().getFullVersionPurchased()) {
            mRootView.findViewById(NPFog.d(2145374378)).setVisibility(View.GONE);
        }

        return mRootView;
    }


    class LoadStatistics extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The sync is applied first so that all three counts are read from the synced data.
            StoriesManager.getInstance().applySync();
            mAllStoriesCount = StoriesManager.getInstance().getAllStoriesCount();
            mReadStoriesCount = StoriesManager.getInstance().getStoriesReadCount();
            mStoriesFavorited = StoriesManager.getInstance().getStoriesFavoritedCount();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // the user may have left the screen while the counts were loading
            if (!isAdded())
                return;

            TextView readStories = (TextView)mRootView.findViewById(NPFog.d(2145374622));
            TextView readStoriesInfo = (TextView)mRootView.findViewById(NPFog.d(2145374621));

            readStories.setText(Integer.toString(mReadStoriesCount));
            readStoriesInfo.setText(String.format(getString(NPFog.d(2144981185)), mAllStoriesCount));

            TextView readFromFav = (TextView)mRootView.findViewById(NPFog.d(2145374623));
            readFromFav.setText(Integer.toString(mStoriesFavorited));

            TextView readPercents = (TextView)mRootView.findViewById(NPFog.d(2145374620));
            // The fraction is computed in float before scaling, e.g. 30 read of 120 gives 0.25 *
            // 100 = "25.00%"; String.format uses the default locale, so the decimal separator may
            // be a comma.
            readPercents.setText(String.format("%.2f", ((float)mReadStoriesCount / mAllStoriesCount) * 100f) + "%");

            HoloCircularProgressBar pBar = (HoloCircularProgressBar) mRootView.findViewById(NPFog.d(2145374321));
            // The progress bar gets the raw fraction, 0.25 in the same example, not the
            // percentage.
            pBar.setProgress(((float)mReadStoriesCount / mAllStoriesCount));
            
            // The options menu appears only after the counts are loaded, so the share action
            // cannot run before the fields are filled.
            setHasOptionsMenu(true);
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(isReloading()) {
            return;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_talk) {
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The message starts with the loaded read and total counts and ends with a string
                // resource.
                String sendText = "Прочитано " + mReadStoriesCount + " историй из " + mAllStoriesCount + ". " + getActivity().getString(NPFog.d(2144981198));
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(NPFog.d(2144981008)));
                sendIntent.putExtra(Intent.EXTRA_TEXT, sendText);
                startActivity(sendIntent);
            } catch(Exception e) {
            }
            // The item counts as handled whether or not the share activity could be started.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
