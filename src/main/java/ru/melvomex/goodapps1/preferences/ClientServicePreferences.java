package ru.melvomex.goodapps1.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;

import ru.melvomex.goodapps1.data.json.sync.actions.JsonSyncAction;
import ru.melvomex.goodapps1.data.json.sync.actions.JsonSyncActionsContainer;

/**
 * Settings of the background services, read from the default shared preferences where the
 * settings screens keep them, and the services' own state, kept in the "client_service"
 * preferences file. Call init before anything else; it may be called any number of times.
 */
public class ClientServicePreferences {
    private static final String PREF_NAME = "client_service";

    // Settings keys, the same strings as the pref_*_key resources of the settings screens.
    private static final String PREF_CHECK_NEW_VERSION = "pref_check_new_version";
    private static final String PREF_CHECK_NEW_STORIES = "pref_check_new_stories";
    private static final String PREF_CHECK_NEW_STORIES_FREQUENCY = "pref_check_new_stories_frequency";
    private static final String PREF_CHECK_NEW_STORIES_WIFI = "pref_check_new_stories_wifi";
    private static final String PREF_SYNC_ENABLED = "pref_sync_enabled";
    private static final String PREF_SYNC_FREQUENCY = "pref_sync_frequency";
    private static final String PREF_SYNC_WIFI = "pref_sync_wifi";

    // State keys.
    private static final String STATE_USER_LOGIN = "user_login";
    private static final String STATE_USER_PASSWORD = "user_password";
    private static final String STATE_INITIAL_SYNC_DATA = "initial_sync_data";
    private static final String STATE_INITIAL_SYNC_DATA_SENT = "initial_sync_data_sent";
    private static final String STATE_LAST_SYNC_TIME = "last_sync_time";
    private static final String STATE_LAST_SERVER_SYNC_TIME = "last_server_sync_time";
    private static final String STATE_SERVER_STATE_READ = "server_state_read";
    private static final String STATE_SERVER_STATE_FAVORITES = "server_state_favorites";
    private static final String STATE_SYNC_DATA = "sync_data";
    private static final String STATE_ACTIONS_LAST = "sync_actions_last";
    private static final String STATE_ACTIONS_OLD = "sync_actions_old";
    private static final String STATE_LAST_STORIES_UPDATE_TIME = "last_stories_update_time";
    private static final String STATE_UPDATE = "update";
    private static final String STATE_LAST_STORY_ID = "last_story_id";
    private static final String STATE_LAST_TAG_ID = "last_tag_id";

    private SharedPreferences mSettings;
    private SharedPreferences mState;

    private final SyncPreferences mSyncPreferences = new SyncPreferences();
    private final UpdatePreferences mUpdatePreferences = new UpdatePreferences();

    public static ClientServicePreferences getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    public static class SingletonHolder {
        public static final ClientServicePreferences HOLDER_INSTANCE = new ClientServicePreferences();
    }

    private ClientServicePreferences() {
    }

    /**
     * Returns this, so a check can follow in the same expression.
     */
    public ClientServicePreferences init(Context context) {
        mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        mState = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return this;
    }

    public boolean checkNewVersion() {
        return mSettings.getBoolean(PREF_CHECK_NEW_VERSION, true);
    }

    public SyncPreferences getSyncPreferences() {
        return mSyncPreferences;
    }

    public UpdatePreferences getUpdatePreferences() {
        return mUpdatePreferences;
    }

    public class SyncPreferences {
        private final ActionsManager mActionsManager = new ActionsManager();

        public boolean getSyncEnabled() {
            return mSettings.getBoolean(PREF_SYNC_ENABLED, true);
        }

        /**
         * Period in ms; -1 means sync only when the app is closed.
         */
        public long getSyncsFrequency() {
            return Long.parseLong(mSettings.getString(PREF_SYNC_FREQUENCY, "-1"));
        }

        public boolean getSyncOnlyWifi() {
            return mSettings.getBoolean(PREF_SYNC_WIFI, false);
        }

        public boolean isUserLoggedIn() {
            return !getUserLogin().isEmpty();
        }

        public String getUserLogin() {
            return mState.getString(STATE_USER_LOGIN, "");
        }

        public void setUserLogin(String login) {
            mState.edit().putString(STATE_USER_LOGIN, login).commit();
        }

        /**
         * The SHA-1 hex of the password, never the password itself.
         */
        public String getUserPassword() {
            return mState.getString(STATE_USER_PASSWORD, "");
        }

        public void setUserPassword(String password) {
            mState.edit().putString(STATE_USER_PASSWORD, password).commit();
        }

        public String getInitialSyncData() {
            return mState.getString(STATE_INITIAL_SYNC_DATA, "");
        }

        public void setInitialSyncData(String data) {
            mState.edit().putString(STATE_INITIAL_SYNC_DATA, data).commit();
        }

        public boolean getInitialSyncDataSent() {
            return mState.getBoolean(STATE_INITIAL_SYNC_DATA_SENT, false);
        }

        public void setInitialSyncDataSent(boolean sent) {
            mState.edit().putBoolean(STATE_INITIAL_SYNC_DATA_SENT, sent).commit();
        }

        /**
         * Local time in ms of the last finished sync; -1 if there was none.
         */
        public long getLastSyncTime() {
            return mState.getLong(STATE_LAST_SYNC_TIME, -1);
        }

        public void setLastSyncTime(long time) {
            mState.edit().putLong(STATE_LAST_SYNC_TIME, time).commit();
        }

        /**
         * The server's time of the last sync, sent back to it on the next one; 0 at first.
         */
        public long getLastServerSyncTime() {
            return mState.getLong(STATE_LAST_SERVER_SYNC_TIME, 0);
        }

        public void setLastServerSyncTime(long time) {
            mState.edit().putLong(STATE_LAST_SERVER_SYNC_TIME, time).commit();
        }

        /**
         * Number of read stories the server holds; -1 if unknown.
         */
        public long getServerStateRead() {
            return mState.getLong(STATE_SERVER_STATE_READ, -1);
        }

        public void setServerStateRead(long count) {
            mState.edit().putLong(STATE_SERVER_STATE_READ, count).commit();
        }

        /**
         * Number of favourite stories the server holds; -1 if unknown.
         */
        public long getServerStateFavorites() {
            return mState.getLong(STATE_SERVER_STATE_FAVORITES, -1);
        }

        public void setServerStateFavorites(long count) {
            mState.edit().putLong(STATE_SERVER_STATE_FAVORITES, count).commit();
        }

        /**
         * The server's stories not yet applied by StoriesManager.applySync; "" when none.
         */
        public String getSyncData() {
            return mState.getString(STATE_SYNC_DATA, "");
        }

        public void setSyncData(String data) {
            mState.edit().putString(STATE_SYNC_DATA, data).commit();
        }

        public ActionsManager getActionsManager() {
            return mActionsManager;
        }
    }

    /**
     * Two queues of local actions waiting to be sent: the newest (last == true) and the older ones
     * already handed to a sync (last == false). Each is kept as JSON in the state preferences.
     */
    public class ActionsManager {
        private String key(boolean last) {
            return last ? STATE_ACTIONS_LAST : STATE_ACTIONS_OLD;
        }

        /**
         * Returns null when the queue is empty or cannot be read.
         */
        public synchronized JsonSyncActionsContainer getActions(boolean last) {
            String data = mState.getString(key(last), "");
            if (data.isEmpty())
                return null;
            try {
                JsonSyncActionsContainer container = LoganSquare.parse(data, JsonSyncActionsContainer.class);
                if (container == null || container.actions == null || container.actions.isEmpty())
                    return null;
                return container;
            } catch (IOException e) {
                return null;
            }
        }

        public synchronized void addAction(JsonSyncAction action, boolean last) {
            JsonSyncActionsContainer container = getActions(last);
            if (container == null)
                container = new JsonSyncActionsContainer();
            container.actions.add(action);
            saveActions(container, last);
        }

        /**
         * Appends the given actions after those already in the queue.
         */
        public synchronized void addActions(JsonSyncActionsContainer actions, boolean last) {
            if (actions == null || actions.actions == null)
                return;
            JsonSyncActionsContainer container = getActions(last);
            if (container == null)
                container = new JsonSyncActionsContainer();
            container.addActions(actions.actions);
            saveActions(container, last);
        }

        public synchronized void clearActions(boolean last) {
            mState.edit().remove(key(last)).commit();
        }

        private void saveActions(JsonSyncActionsContainer container, boolean last) {
            try {
                mState.edit().putString(key(last), LoganSquare.serialize(container)).commit();
            } catch (IOException e) {
                // The queue keeps its previous contents.
            }
        }
    }

    public class UpdatePreferences {
        public boolean getCheckNewStories() {
            return mSettings.getBoolean(PREF_CHECK_NEW_STORIES, true);
        }

        /**
         * Period in ms between checks for new stories.
         */
        public long getCheckNewStoriesFrequency() {
            return Long.parseLong(mSettings.getString(PREF_CHECK_NEW_STORIES_FREQUENCY, "86400000"));
        }

        public boolean getCheckNewStoriesOnlyWifi() {
            return mSettings.getBoolean(PREF_CHECK_NEW_STORIES_WIFI, false);
        }

        /**
         * Time in ms of the last answered check; -1 if there was none.
         */
        public long getLastStoriesUpdateTime() {
            return mState.getLong(STATE_LAST_STORIES_UPDATE_TIME, -1);
        }

        public void setLastStoriesUpdateTime(long time) {
            mState.edit().putLong(STATE_LAST_STORIES_UPDATE_TIME, time).commit();
        }

        /**
         * The received update JSON waiting to be stored in the database; "" when none.
         */
        public String getUpdate() {
            return mState.getString(STATE_UPDATE, "");
        }

        public void setUpdate(String update) {
            mState.edit().putString(STATE_UPDATE, update).commit();
        }

        /**
         * The newest story id in the database, as StoriesManager gives it; "-1" until it is known.
         */
        public String getLastStoryId() {
            return mState.getString(STATE_LAST_STORY_ID, "-1");
        }

        public void setLastStoryId(String id) {
            mState.edit().putString(STATE_LAST_STORY_ID, id).commit();
        }

        /**
         * The newest tag id in the database; -1 until it is known.
         */
        public int getLastTagId() {
            return mState.getInt(STATE_LAST_TAG_ID, -1);
        }

        public void setLastTagId(int id) {
            mState.edit().putInt(STATE_LAST_TAG_ID, id).commit();
        }
    }
}
