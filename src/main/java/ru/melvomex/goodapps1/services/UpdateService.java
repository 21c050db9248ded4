/*
 * Runs in the background to poll for new stories and to synchronize pending actions with a server,
 * on two independent java.util.Timer schedules whose enable flags and periods come from
 * ClientServicePreferences. onCreate builds both timers and registers a listener on the default
 * shared preferences that rebuilds a timer when its settings change; onStartCommand can also
 * trigger an immediate sync. A sync first uploads a full export through sendInitialSync until the
 * server accepts it, then sends the filtered pending actions through sendSync. Results are stored
 * back into the preferences and reported with action_sync_started and action_sync_finished
 * broadcasts.
 */
package ru.melvomex.goodapps1.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bluelinelabs.logansquare.LoganSquare;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.body.MultipartFormDataBody;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import np.NPFog;

import ru.melvomex.goodapps1.R;
import ru.melvomex.goodapps1.data.StoriesManager;
import ru.melvomex.goodapps1.data.json.sync.JsonResponse;
import ru.melvomex.goodapps1.data.json.sync.JsonSyncResponse;
import ru.melvomex.goodapps1.data.json.sync.actions.JsonSyncAction;
import ru.melvomex.goodapps1.data.json.sync.actions.JsonSyncActionsContainer;
import ru.melvomex.goodapps1.data.json.sync.full.JsonSyncStoriesContainer;
import ru.melvomex.goodapps1.data.json.updates.JsonStoriesContainer;
import ru.melvomex.goodapps1.preferences.ClientServicePreferences;
import ru.melvomex.goodapps1.preferences.InAppPreferences;
import ru.melvomex.goodapps1.util.IdManager;

public class UpdateService extends Service {
    /**
     * Kept so onDestroy can unregister the same instance; SharedPreferences holds listeners
     * weakly, so this field also keeps the listener alive.
     */
    SharedPreferences.OnSharedPreferenceChangeListener mDefaultSharedPreferencesListener;
    SharedPreferences mDefaultSharedPreferences;

    /**
     * Null means no schedule is active: the create methods return early while a timer exists, and
     * the preference listener cancels and nulls it before rebuilding.
     */
    Timer mStoriesUpdateTimer;
    Timer mSyncTimer;
    Handler mHandler;

    /**
     * Each create method returns early when its timer already exists or its feature is disabled,
     * so repeated calls leave a running schedule unchanged.
     */
    protected void createTimers() {
        createUpdateTimers();
        createSyncTimer();
    }
    protected void createSyncTimer() {
        try {
            if (mSyncTimer != null) // timer already exists, do nothing
                return;

            // init runs before any preference read, as it does at every entry point in this class.
            ClientServicePreferences.getInstance().init(this);

            // When sync is disabled mSyncTimer stays null, so a later settings change can still
            // create it.
            if (!ClientServicePreferences.getInstance().getSyncPreferences().getSyncEnabled())
                return;

            mSyncTimer = new Timer();

            final long period = ClientServicePreferences.getInstance().getSyncPreferences().getSyncsFrequency();
            long lastUpdateTime = ClientServicePreferences.getInstance().getSyncPreferences().getLastSyncTime();

            long delay = 1000; // default delay
            // The first run is lined up with the last sync: with period 3600000 ms and a sync
            // 600000 ms ago, delay is 3600000 - 600000 = 3000000 ms; a stored -1 (no sync yet) or
            // an overdue sync gives 1000 ms.
            if (lastUpdateTime != -1) { // update time set
                long updateDiff = System.currentTimeMillis() - lastUpdateTime;

                if (updateDiff < period)
                    delay = period - updateDiff;
                else
                    delay = 1000; // scheduled sync time has already passed
            }

            Log.d("TAG", "Sync. delay = " + delay + ", period = " + period + ", lastUpdateTime = " + lastUpdateTime);
            // Timer.schedule with a period uses fixed-delay execution on the timer's own thread,
            // so a slow run pushes later runs back.
            mSyncTimer.schedule(new SyncTask(), delay, period);
        } catch (Exception e) {
            Log.d("TAG", "error creating sync timer");
        }
    }

    protected void createUpdateTimers() {
        try {
            if (mStoriesUpdateTimer != null) // timer already exists, do nothing
                return;

            ClientServicePreferences.getInstance().init(this);

            if (!ClientServicePreferences.getInstance().getUpdatePreferences().getCheckNewStories())
                return;

            mStoriesUpdateTimer = new Timer();

            final long period = ClientServicePreferences.getInstance().getUpdatePreferences().getCheckNewStoriesFrequency();
            long lastUpdateTime = ClientServicePreferences.getInstance().getUpdatePreferences().getLastStoriesUpdateTime();
            // A first-ever check waits 5000 ms; otherwise, with period 86400000 ms and the last
            // update 86000000 ms ago, delay is 400000 ms, and an overdue check waits 1000 ms.
            long delay = 5 * 1000; // default delay
            if (lastUpdateTime == -1) // never updated before
                delay = 5 * 1000; // init delay
            else {
                long updateDiff = System.currentTimeMillis() - lastUpdateTime;

                if (updateDiff < period)
                    delay = period - updateDiff;
                else
                    delay = 1000; // scheduled update time has already passed
            }

            Log.d("TAG", "Update. delay = " + delay + ", period = " + period + ", lastUpdateTime = " + lastUpdateTime);
            mStoriesUpdateTimer.schedule(new UpdateStoriesTask(), delay, period);
        } catch (Exception e) {
            Log.d("TAG", "error creating update timer");
        }
    }

    /**
     * Runs on the timer thread and only starts the request; the response is handled later in the
     * callback.
     */
    class UpdateStoriesTask extends TimerTask {
        @Override
        public void run() {
            try {
                ClientServicePreferences.getInstance().init(UpdateService.this);
                InAppPreferences.getInstance().init(UpdateService.this);

                // do nothing if user has not purchased full version
                if (!InAppPreferences.getInstance().getFullVersionPurchased())
                    return;

                // The wifi-only setting is read on every run, so changing it affects the next run
                // without rebuilding the timer.
                if (ClientServicePreferences.getInstance().getUpdatePreferences().getCheckNewStoriesOnlyWifi() && !hasWifiConnection()) {
                    Log.d("TAG", "No wifi connection");
                    return;
                }

                // do nothing if a previously received update is still pending
                if (!ClientServicePreferences.getInstance().getUpdatePreferences().getUpdate().isEmpty())
                    return;

                // The query carries the last known story and tag ids, the purchase order id and
                // the device id; a format error here is caught by the outer catch.
                String url = String.format(Locale.US, "http://updates-server.example/android/api/v1/updates/getStoriesUpdateBulk.php?storyId=%s&tagId=%d&orderId=%s&deviceId=%s&version=%s",
                        ClientServicePreferences.getInstance().getUpdatePreferences().getLastStoryId(), ClientServicePreferences.getInstance().getUpdatePreferences().getLastTagId(),
                        InAppPreferences.getInstance().getFullVersionOrderId(), IdManager.getDeviceId(UpdateService.this),
                        "3.5.1");
                Log.d("TAG", "url = " + url);
                // The callback runs after run() has returned, so the outer try does not cover it,
                // hence its own try.
                AsyncHttpClient.getDefaultInstance().executeString(new AsyncHttpGet(url).setTimeout(5000), new AsyncHttpClient.StringCallback() {
                    public void onCompleted(Exception e, AsyncHttpResponse source, String result) {
                        if (e != null) {
                            Log.d("TAG", "error = " +e.getMessage());
                            return;
                        }

                        Log.d("TAG", "response = " + result);

                        try {
                            JsonStoriesContainer response = LoganSquare.parse(result, JsonStoriesContainer.class);

                            // The last update time is stored only once the response parses, so a
                            // failed or unparsable request keeps the old time.
                            ClientServicePreferences.getInstance().getUpdatePreferences().setLastStoriesUpdateTime(System.currentTimeMillis());
                            Log.d("TAG", "set last update time = " + System.currentTimeMillis());

                            // An empty story list stores nothing and leaves the pending update
                            // empty, so the next run asks again; a non-empty one is saved and
                            // blocks further requests until the stored update is emptied.
                            if (!response.stories.isEmpty()) {
                                Log.d("TAG", "update received");
                                ClientServicePreferences.getInstance().getUpdatePreferences().setUpdate(LoganSquare.serialize(response));
                            }
                        } catch (Exception e1) {
                            // error parsing response
                        }
                    }
                });

            } catch (Exception e) {

            }
        }
    }

    /**
     * Also run once on a new thread by onStartCommand; any exception from sendSync is dropped.
     */
    class SyncTask extends TimerTask {
        @Override
        public void run() {
            try {
                sendSync(false);

            } catch (Exception e) {

            }
        }
    }

    /**
     * Merges the latest saved actions (getActions(true)) into the older list (getActions(false)),
     * then returns that older container with its actions deduplicated, or null when both lists are
     * null.
     */
    JsonSyncActionsContainer getFilteredActions() {
        // get last saved actions
        JsonSyncActionsContainer lastActions = ClientServicePreferences.getInstance().getSyncPreferences().getActionsManager().getActions(true);

        // do nothing if no actions exist
        if (lastActions == null && ClientServicePreferences.getInstance().getSyncPreferences().getActionsManager().getActions(false) == null)
            return null;

        // put last saved actions into old actions and clear last saved actions
        if (lastActions != null) {
            // Pending actions build up in the older list, which sendSync empties only after an OK
            // or NOTHING_CHANGED answer, so actions from a failed sync are sent again.
            ClientServicePreferences.getInstance().getSyncPreferences().getActionsManager().addActions(lastActions, false);
            ClientServicePreferences.getInstance().getSyncPreferences().getActionsManager().clearActions(true);
        }

        JsonSyncActionsContainer newActions = ClientServicePreferences.getInstance().getSyncPreferences().getActionsManager().getActions(false);

        if (newActions == null)
            return null;

        ArrayList<JsonSyncAction> filteredActions = new ArrayList<>();

        // walk from the newest action and keep only the latest one per id and target
        for (int i = newActions.actions.size()-1; i >= 0; i--) {
            // Example: actions [A(1,"Story"), B(2,"story"), C(1,"STORY")] walked from the end keep
            // C and B and drop A, whose id and case-insensitive target match C; the kept list is
            // newest first.
            boolean oldAction = false;
            for (JsonSyncAction action : filteredActions) {
                if (newActions.actions.get(i).Id == action.Id && newActions.actions.get(i).Target.toLowerCase().equals(action.Target.toLowerCase())) {
                    oldAction = true;
                    break;
                }
            }
            if (!oldAction)
                filteredActions.add(newActions.actions.get(i));
        }

        try {
            // Only the actions list is replaced; the container's other fields are kept.
            newActions.actions = filteredActions;
            return newActions;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uploads the full export. sendSync passes true, and then any failure is broadcast and any
     * response leads to sendSync(true), which ends with an error instead of calling back here if
     * the export was not accepted.
     */
    public void sendInitialSync(final boolean synchronizeAfterFinish) {
        ClientServicePreferences.getInstance().init(UpdateService.this);
        InAppPreferences.getInstance().init(UpdateService.this);

        // do nothing if user has not purchased full version or is not logged in
        if (!InAppPreferences.getInstance().getFullVersionPurchased() || !ClientServicePreferences.getInstance().getSyncPreferences().isUserLoggedIn()) {
            // No broadcast here: sendSync checks purchase and login itself before calling with
            // true.
            return;
        }

        if (ClientServicePreferences.getInstance().getSyncPreferences().getSyncOnlyWifi() && !hasWifiConnection()) {
            Log.d("TAG", "No wifi connection");
            return;
        }

        String syncData = ClientServicePreferences.getInstance().getSyncPreferences().getInitialSyncData();

        // a sync that no screen prepared, such as the timer's, takes the export here
        if (syncData.isEmpty() && StoriesManager.getInstance().isInitialized())
            syncData = StoriesManager.getInstance().getExportData();

        // With no data from either source, a waiting caller gets internal_error and no request is
        // made.
        if (syncData.isEmpty()) {
            if (synchronizeAfterFinish)
                sendBroadcast(new Intent("action_sync_finished").putExtra("sync_finished_message", getString(R.string.internal_error)));
            return;
        }

        // Only the login is URI-encoded; the other values are inserted as formatted, and
        // lastSyncTime must be integral for %d.
        String url = String.format(Locale.US, "https://updates-server.example/android/api/v1/sync/setFullExportData.php?login=%s&password=%s&lastSyncTime=%d&orderId=%s&deviceId=%s&version=%s",
                Uri.encode(ClientServicePreferences.getInstance().getSyncPreferences().getUserLogin()), ClientServicePreferences.getInstance().getSyncPreferences().getUserPassword(), ClientServicePreferences.getInstance().getSyncPreferences().getLastServerSyncTime(),
                InAppPreferences.getInstance().getFullVersionOrderId(), IdManager.getDeviceId(UpdateService.this),
                "3.5.1");
        // log only the endpoint, the query carries the user's credentials
        Log.d("TAG", "url = " + url.substring(0, url.indexOf('?')));

        AsyncHttpPost post = new AsyncHttpPost(url);

        // The export is sent both as a syncData header and as a multipart form part of the same
        // name.
        post.asHttpRequest().setHeader("syncData", syncData);
        MultipartFormDataBody body = new MultipartFormDataBody();
        body.addStringPart("syncData", syncData);
        post.setBody(body);

        post.setTimeout(5000);

        AsyncHttpClient.getDefaultInstance().executeString(post, new AsyncHttpClient.StringCallback() {
            public void onCompleted(Exception e, AsyncHttpResponse source, String result) {
                if (e != null) {
                    Log.d("TAG", "error = " + e.getMessage());
                    // A transport error reports a fixed failure message and does not go on to
                    // sendSync.
                    if (synchronizeAfterFinish)
                        sendBroadcast(new Intent("action_sync_finished").putExtra("sync_finished_message", getString(NPFog.d(2144981068))));
                    return;
                }

                Log.d("TAG", "response = " + result);

                try {
                    JsonSyncResponse response = LoganSquare.parse(result, JsonSyncResponse.class);

                    // OK and NOTHING_CHANGED mark the export as sent and store the server time as
                    // the next lastSyncTime; any other answer leaves the flag unset, so the
                    // following sendSync(true) ends with internal_error.
                    if (response.getResponse() == JsonResponse.Response.OK || response.getResponse() == JsonResponse.Response.NOTHING_CHANGED) {
                        ClientServicePreferences.getInstance().getSyncPreferences().setInitialSyncDataSent(true);
                        ClientServicePreferences.getInstance().getSyncPreferences().setLastServerSyncTime(response.time);

                        // Stories returned by the server are stored as serialized JSON through
                        // setSyncData.
                        if (response.stories != null && !response.stories.isEmpty()) {
                            JsonSyncStoriesContainer responseStories = new JsonSyncStoriesContainer();
                            responseStories.stories = response.stories;
                            String serializedStories = LoganSquare.serialize(responseStories);
                            ClientServicePreferences.getInstance().getSyncPreferences().setSyncData(serializedStories);
                        }
                    }
                } catch (Exception e1) {
                    // error parsing response
                }

                // Outside the try, so this also runs after a parse error.
                if (synchronizeAfterFinish)
                    sendSync(true);
            }
        });

    }

    /**
     * Broadcasts action_sync_started, then checks purchase, wifi, login and the initial export in
     * that order, each failure ending with action_sync_finished and a message. A sync that first
     * goes through the export calls here twice and so broadcasts action_sync_started twice.
     */
    void sendSync(boolean initialSyncDataAlreadySent) {

        try {
            ClientServicePreferences.getInstance().init(UpdateService.this);
            InAppPreferences.getInstance().init(UpdateService.this);

            sendBroadcast(new Intent("action_sync_started"));

            // do nothing if user has not purchased full version
            if (!InAppPreferences.getInstance().getFullVersionPurchased()) {
                sendBroadcast(new Intent("action_sync_finished").putExtra(
                        "sync_finished_message", getString(NPFog.d(2144981069))));
                return;
            }

            if (ClientServicePreferences.getInstance().getSyncPreferences().getSyncOnlyWifi() && !hasWifiConnection()) {
                Log.d("TAG", "No wifi connection");
                sendBroadcast(new Intent("action_sync_finished").putExtra(
                        "sync_finished_message", getString(NPFog.d(2144981066))));
                return;
            }

            if (!ClientServicePreferences.getInstance().getSyncPreferences().isUserLoggedIn()) {
                sendBroadcast(new Intent("action_sync_finished").putExtra(
                        "sync_finished_message", getString(NPFog.d(2144981062))));
                return;
            }

            // InitialSync is not sent yet, send it first
            if (!ClientServicePreferences.getInstance().getSyncPreferences().getInitialSyncDataSent()) {
                // initialSyncDataAlreadySent is true only on the call back from the export, so a
                // rejected export ends here rather than retrying.
                if (!initialSyncDataAlreadySent) {
                    sendInitialSync(true);
                } else {
                    sendBroadcast(new Intent("action_sync_finished").putExtra(
                            "sync_finished_message", getString(R.string.internal_error)));
                }
                return;
            }


            // Null means no stored actions at all; the filtered container otherwise replaces the
            // stored one below.
            JsonSyncActionsContainer actions = getFilteredActions();

            // no new actions
            if (actions == null || actions.actions == null || actions.actions.isEmpty())
                actions = new JsonSyncActionsContainer();

            // send actions even when there are no new actions, to get updates from the server


            ClientServicePreferences.getInstance().getSyncPreferences().getActionsManager().clearActions(false);
            // Writes the filtered list back over the stored pending list, so stored duplicates are
            // dropped and the same actions stay queued if this request fails.
            ClientServicePreferences.getInstance().getSyncPreferences().getActionsManager().addActions(actions, false);

            String serializedActions = LoganSquare.serialize(actions);
            Log.d("TAG", "actions = " + serializedActions);

            String url = String.format(Locale.US, "https://updates-server.example/android/api/v1/sync/sync.php?login=%s&password=%s&lastSyncTime=%d&orderId=%s&deviceId=%s&version=%s",
                    Uri.encode(ClientServicePreferences.getInstance().getSyncPreferences().getUserLogin()), ClientServicePreferences.getInstance().getSyncPreferences().getUserPassword(), ClientServicePreferences.getInstance().getSyncPreferences().getLastServerSyncTime(),
                    InAppPreferences.getInstance().getFullVersionOrderId(), IdManager.getDeviceId(UpdateService.this),
                    "3.5.1");
            // log only the endpoint, the query carries the user's credentials
            Log.d("TAG", "url = " + url.substring(0, url.indexOf('?')));

            AsyncHttpPost post = new AsyncHttpPost(url);

            // Same upload form as sendInitialSync: a header and a multipart part, both named
            // syncData.
            post.asHttpRequest().setHeader("syncData", serializedActions);

            MultipartFormDataBody body = new MultipartFormDataBody();
            body.addStringPart("syncData", serializedActions);

            post.setBody(body);

            post.setTimeout(5000);

            AsyncHttpClient.getDefaultInstance().executeString(post, new AsyncHttpClient.StringCallback() {
                public void onCompleted(Exception e, AsyncHttpResponse source, String result) {
                    if (e != null) {
                        Log.d("TAG", "error = " + e.getMessage());
                        // Pending actions stay stored, so they go out again on the next sync.
                        sendBroadcast(new Intent("action_sync_finished").putExtra("sync_finished_message", getString(NPFog.d(2144981068))));
                        return;
                    }

                    Log.d("TAG", "response = " + result);

                    try {
                        JsonSyncResponse response = LoganSquare.parse(result, JsonSyncResponse.class);

                        // On success the server time becomes the next lastSyncTime, the pending
                        // actions are cleared, and the local last sync time is set, which
                        // createSyncTimer uses to compute its first delay after a restart or
                        // settings change.
                        if (response.getResponse() == JsonResponse.Response.OK || response.getResponse() == JsonResponse.Response.NOTHING_CHANGED) {
                            ClientServicePreferences.getInstance().getSyncPreferences().setLastServerSyncTime(response.time);
                            ClientServicePreferences.getInstance().getSyncPreferences().getActionsManager().clearActions(false);
                            ClientServicePreferences.getInstance().getSyncPreferences().setLastSyncTime(System.currentTimeMillis());
                            ClientServicePreferences.getInstance().getSyncPreferences().setServerStateRead(response.serverState.read);
                            ClientServicePreferences.getInstance().getSyncPreferences().setServerStateFavorites(response.serverState.favorited);

                            if (response.stories != null && !response.stories.isEmpty()) {
                                JsonSyncStoriesContainer responseStories = new JsonSyncStoriesContainer();
                                responseStories.stories = response.stories;
                                String serializedStories = LoganSquare.serialize(responseStories);
                                ClientServicePreferences.getInstance().getSyncPreferences().setSyncData(serializedStories);
                            }

                            sendBroadcast(new Intent("action_sync_finished").putExtra("sync_finished_message", getString(NPFog.d(2144981175))));
                        } else {
                            // Any other response code keeps the pending actions for the next sync.
                            sendBroadcast(new Intent("action_sync_finished").putExtra("sync_finished_message", getString(R.string.sync_response_internal_error)));
                        }
                    } catch (Exception e1) {
                        sendBroadcast(new Intent("action_sync_finished").putExtra("sync_finished_message", getString(R.string.sync_response_internal_error)));
                    }
                }
            });

        } catch (Exception e) {
            // Covers failures before the request is sent, such as in preferences or serialization;
            // the callback errors above are handled there.
            Log.d("TAG", "error = " + e.getMessage());
            sendBroadcast(new Intent("action_sync_finished").putExtra("sync_finished_message", getString(R.string.internal_error)));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public boolean hasWifiConnection() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo(TYPE_WIFI) returns null on devices without wifi, which counts as not
        // connected.
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (ni != null && ni.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A START_STICKY service restarted by the system receives a null intent, hence the check
        // before reading the extra.
        if (intent != null && intent.getBooleanExtra("action_send_sync", false)) {
            // Runs one sync on a fresh thread; the timer schedule is left unchanged.
            new Thread(new SyncTask()).start(); // send sync now
        }

        // After the system kills the process, the service is recreated, and onCreate rebuilds the
        // timers from the stored times.
        return START_STICKY;
    }

    /**
     * Runs once per service instance, so timers and the listener are set up once; later starts go
     * only through onStartCommand.
     */
    public void onCreate() {
        super.onCreate();

        createTimers();
        subscribeOnPreferenceChange();
    }

    @Override
    public void onDestroy() {
        // Timer.cancel stops future runs, but a running task and any HTTP callbacks already
        // pending still complete.
        if (mStoriesUpdateTimer != null)
            mStoriesUpdateTimer.cancel();
        if (mSyncTimer != null)
            mSyncTimer.cancel();
        // Set in onCreate through subscribeOnPreferenceChange, so it is non-null here.
        mDefaultSharedPreferences.unregisterOnSharedPreferenceChangeListener(mDefaultSharedPreferencesListener);
        super.onDestroy();
    }

    public void subscribeOnPreferenceChange() {
        mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mDefaultSharedPreferencesListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

                // Two settings keys, read from string resources, rebuild the stories timer and two
                // others rebuild the sync timer; other keys are ignored.
                if (key.equals(getApplicationContext().getString(NPFog.d(2144981232))) ||
                        key.equals(getApplicationContext().getString(NPFog.d(2144981235)))) { // user changed update settings

                    try {
                        Log.d("TAG", "preferences changed");

                        // The old timer must be cancelled and nulled first, because
                        // createUpdateTimers returns early while one exists; a new timer is made
                        // only if checking is still enabled, with its delay counted from the
                        // stored last update time.
                        if (mStoriesUpdateTimer != null) {
                            mStoriesUpdateTimer.cancel();
                            mStoriesUpdateTimer = null;
                        }

                        createUpdateTimers();
                    } catch (Exception e) {
                        // something wrong
                    }
                } else if (key.equals(getApplicationContext().getString(NPFog.d(2144981225))) ||
                        key.equals(getApplicationContext().getString(NPFog.d(2144981223)))) { // user changed sync settings

                    try {
                        Log.d("TAG", "preferences changed");
                        Log.d("TAG", "all keys in listener = " + sharedPreferences.getAll().toString());
                        // Same reset as above, for createSyncTimer's early return.
                        if (mSyncTimer != null) {
                            mSyncTimer.cancel();
                            mSyncTimer = null;
                        }

                        createSyncTimer(); // change sync time even when sync is disabled, it does nothing when disabled
                    } catch (Exception e) {
                        // something wrong
                    }
                }
            }
        };
        // Listener callbacks run on the main thread, so timers are rebuilt there while their tasks
        // run on the timer threads.
        mDefaultSharedPreferences.registerOnSharedPreferenceChangeListener(mDefaultSharedPreferencesListener);
    }

}
