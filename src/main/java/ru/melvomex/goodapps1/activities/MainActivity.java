/*
 * Main screen start-up. On the first start it runs LoadDataTask in the background, which applies
 * any pending story update, loads the stories and saves the last story and tag ids. If the data is
 * already loaded, it selects the first drawer item. A "buy" action in the launch intent opens
 * BuyActivity, but only once loading has finished, either from onPostResume or from onPostExecute.
 * trySyncData sends sync data through UpdateService when the full version is owned and the user's
 * sync settings ask for it.
 */
package ru.melvomex.goodapps1.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.bluelinelabs.logansquare.LoganSquare;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import np.NPFog;

import ru.melvomex.goodapps1.data.StoriesManager;
import ru.melvomex.goodapps1.data.json.updates.JsonStoriesContainer;
import ru.melvomex.goodapps1.dialogs.NewVersionDialog;
import ru.melvomex.goodapps1.preferences.ClientServicePreferences;
import ru.melvomex.goodapps1.preferences.InAppPreferences;
import ru.melvomex.goodapps1.services.UpdateService;
import ru.melvomex.goodapps1.util.AppRater;
import ru.melvomex.goodapps1.util.Changelog;
import ru.melvomex.goodapps1.util.IdManager;

public class MainActivity extends BaseActivity
{
	private RelativeLayout mLoadingLayout;
	private LoadDataTask mLoadingDataTask;
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		PreferenceManager.setDefaultValues(this, 2131886081, false);
		// The second sheet is applied with readAgain true, so its defaults are re-checked on every
		// launch.
		PreferenceManager.setDefaultValues(this, 2131886082, true);
		startService(new Intent(getApplicationContext(), UpdateService.class));
		mLoadingLayout = (RelativeLayout)findViewById(NPFog.d(2145374357));
		mContext = this;

		if (!StoriesManager.getInstance().isInitialized())
		{
			mLoadingDataTask = new LoadDataTask();
			mLoadingDataTask.execute();
		}
		else
		{
			// Selects the start item only on a fresh start, so a restored instance keeps its
			// current selection.
			if (savedInstanceState == null)
			{
				// Set start item id
				mDrawer.setSelection(0L, true);
			}
		}

		// The new-version check runs only when no changelog was shown on this launch.
		if (!Changelog.show(this, false))
			NewVersionDialog.check(this);
		AppRater.incrementLaunch(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		trySyncData();
	}

	@Override
	protected void onNewIntent(Intent i)
	{
		super.onNewIntent(i);
		Log.d("NOTIFICATION", "onNewIntent");
		handleIntent(i);
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();

		// While stories are still loading, the intent is left alone; onPostExecute handles it
		// after the load.
		if (!StoriesManager.getInstance().isLoading())
		{
			Log.d("NOTIFICATION", "onPostResume");
			handleIntent(getIntent());
		}
	}

	private synchronized void handleIntent(Intent intent)
	{
		if (intent != null && intent.hasExtra("key_action"))
		{
			// A relaunch from recents carries the old intent, so it must not start another
			// purchase screen.
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0)
				return;


			if (intent.getStringExtra("key_action").toLowerCase().equals("buy".toLowerCase()))
			{
				Log.d("NOTIFICATION", "handleIntent");
				// The extra is removed so that later resumes with the same intent do not open
				// BuyActivity again.
				intent.removeExtra("key_action");
				startActivity(new Intent(this, BuyActivity.class));
			}
		}
	}

	class LoadDataTask extends AsyncTask<Void, Void, Void>
	{
		long mStart;
		long mEnd;
		int mStoriesAdded = 0;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mLoadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			JsonStoriesContainer jsonStoriesContainer = null;

			try
			{
				ClientServicePreferences.getInstance().init(mContext);
				String updateString = ClientServicePreferences.getInstance().getUpdatePreferences().getUpdate();
				// An empty stored update string leaves the container null, so no update is merged
				// and loading goes on as usual.
				if (!updateString.isEmpty())
					jsonStoriesContainer = LoganSquare.parse(updateString, JsonStoriesContainer.class);
			}
			catch (Exception e)
			{
			}
			try
			{
				mStart = SystemClock.uptimeMillis();
				StoriesManager.getInstance().init(mContext);
				if (jsonStoriesContainer != null)
				{
					mStoriesAdded = StoriesManager.getInstance().setUpdate(jsonStoriesContainer);
					// The stored update is cleared only when it added stories, so an update that
					// added nothing stays stored and is applied again on the next load.
					if (mStoriesAdded > 0)
						ClientServicePreferences.getInstance().getUpdatePreferences().setUpdate("");

				}

				StoriesManager.getInstance().retrieveData();
				ClientServicePreferences.getInstance().getUpdatePreferences().setLastStoryId(StoriesManager.getInstance().getLastStoryId());
				ClientServicePreferences.getInstance().getUpdatePreferences().setLastTagId(StoriesManager.getInstance().getLastTagId());
				IdManager.DEVICE_ID = AdvertisingIdClient.getAdvertisingIdInfo(MainActivity.this).getId();

				mEnd = SystemClock.uptimeMillis();
			}
			catch (Exception e)
			{
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void param)
		{
			super.onPostExecute(param);
			mLoadingLayout.setVisibility(View.INVISIBLE);

			if (mStoriesAdded > 0)
			{
				Snackbar.make(findViewById(2131296346), String.format(getString(NPFog.d(2144981244)), mStoriesAdded), Snackbar.LENGTH_LONG).
						show();
			}

			// The initialized check decides between showing content and handling the pending
			// intent, or showing an error message.
			if (StoriesManager.getInstance().isInitialized())
			{
				// Set start item id
				mDrawer.setSelection(0L, true);
				trySyncData();
				mNewSelectedIdentifier = 0;
				selectItem();
				Log.d("NOTIFICATION", "onPostExecute");
				handleIntent(getIntent());
			}
			else
			{
				Snackbar.make(findViewById(2131296346), 2131689578, Snackbar.LENGTH_LONG).
						show();
			}
		}
	}

	/**
	 * Runs only when the full version is owned and the user is logged in with sync frequency -1.
	 * The full export is stored once, until it is marked as sent, and then UpdateService is
	 * started with the send-sync action.
	 */
	void trySyncData()
	{
		ClientServicePreferences.getInstance().init(this);
		InAppPreferences.getInstance().init(this);

		if (!InAppPreferences.getInstance().getFullVersionPurchased())
			return;

		if (ClientServicePreferences.getInstance().getSyncPreferences().isUserLoggedIn() &&
				ClientServicePreferences.getInstance().getSyncPreferences().getSyncsFrequency() == -1)
		{
			if (StoriesManager.getInstance().isInitialized() && !ClientServicePreferences.getInstance().getSyncPreferences().getInitialSyncDataSent())
			{
				String exportString = StoriesManager.getInstance().getExportData();
				ClientServicePreferences.getInstance().getSyncPreferences().setInitialSyncData(exportString);
			}
			startService(new Intent(this, UpdateService.class).putExtra("action_send_sync", true));
		}

	}
}
