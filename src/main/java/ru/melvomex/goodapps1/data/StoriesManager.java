/*
 * Keeps the app's in-memory catalogue of stories and categories. The catalogue is loaded from one
 * SQLite database of stories, urls and tags, with per-story read, favourite and voted flags
 * overlaid from a second database. init opens both databases and must run before retrieveData,
 * which rebuilds the maps, lists and favourite ids that the getters read. Flag changes are written
 * through updateStory as one StoriesMin row per story, and when the user is logged in the setters
 * also queue a sync action. applySync and applyImport merge remote state into the loaded stories,
 * while setUpdate only inserts rows into the catalogue database. mSync guards the mLoading flag
 * and the export.
 */
package ru.melvomex.goodapps1.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bluelinelabs.logansquare.LoganSquare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import ru.melvomex.goodapps1.data.database.StoriesDatabaseOpenHelper;
import ru.melvomex.goodapps1.data.database.StoriesStateDatabaseOpenHelper;
import ru.melvomex.goodapps1.data.json.sync.actions.JsonSyncAction;
import ru.melvomex.goodapps1.data.json.sync.actions.JsonSyncActionsContainer;
import ru.melvomex.goodapps1.data.json.sync.full.JsonSyncStoriesContainer;
import ru.melvomex.goodapps1.data.json.sync.full.JsonSyncStory;
import ru.melvomex.goodapps1.data.json.updates.JsonStoriesContainer;
import ru.melvomex.goodapps1.data.json.updates.JsonTag;
import ru.melvomex.goodapps1.data.json.updates.JsonUpdateStory;
import ru.melvomex.goodapps1.preferences.ClientServicePreferences;
import ru.melvomex.goodapps1.util.AnalyticsModel;

public class StoriesManager {

    /**
     * The instance is created when SingletonHolder is first loaded, that is on the first call
     * here, and JVM class initialization makes that happen once.
     */
    public static StoriesManager getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    /**
     * Maps id to Story and holds the same objects as mStoriesList, so a flag set through either is
     * seen through both.
     */
    HashMap<Integer, Story> mStories;
    HashMap<Integer, Category> mCategories;
    /**
     * Holds ids of favourite stories. It can hold ids that have no loaded story, because
     * retrieveData and applySync add ids without checking mStories.
     */
    ArrayList<Integer> mFavorites;
    /**
     * Holds stories in query order (highest id first), and each story's position equals its index.
     */
    List<Story> mStoriesList;
    List<Category> mCategoriesList;
    /**
     * The highest story id as a string. It is "" after init, and "-1" if retrieveData finds no
     * stories.
     */
    String mLastStoryId;
    /**
     * The highest tag id seen. init sets it to -1, and retrieveData only ever raises it.
     */
    int mLastTagId;
    /**
     * True while init or retrieveData is running. It is read through isLoading under mSync.
     */
    boolean mLoading;
    Object mSync;
    Context mContext;
    SQLiteDatabase mExternalDatabase;
    StoriesDatabaseOpenHelper mExternalHelper;
    SQLiteDatabase mInternalDatabase;
    StoriesStateDatabaseOpenHelper mInternalHelper;

    public static class SingletonHolder {
        public static final StoriesManager HOLDER_INSTANCE = new StoriesManager();
    }

    /**
     * Discards any exception from the write, so the setters below never see a failed database
     * update.
     */
    private void setStateParams(Story story) {
        try {
            updateStory(story);
        } catch (Exception e) {
        }
    }

    /**
     * Merges imported flags with OR, so an import can set a flag but never clear one. With local
     * read=true and imported read=false, both end up true and no write happens for read. The
     * method returns how many container stories matched a loaded story, whether or not anything
     * changed, and returns 0 for a null or empty container.
     */
    public int applyImport(JsonSyncStoriesContainer jsonSyncStoriesContainer) {
        int result = 0;
        try {
            if (jsonSyncStoriesContainer != null && jsonSyncStoriesContainer.stories != null && !jsonSyncStoriesContainer.stories.isEmpty()) {
                for (JsonSyncStory jsonSyncStory : jsonSyncStoriesContainer.stories) {
                    try {
                        Story story = mStories.get(jsonSyncStory.Id);
                        if (story == null) {
                            continue;
                        }
                        jsonSyncStory.IsFavorite = story.isFavorite() || jsonSyncStory.IsFavorite;
                        jsonSyncStory.IsRead = story.isRead() || jsonSyncStory.IsRead;
                        jsonSyncStory.IsVoted = story.isVoted() || jsonSyncStory.IsVoted;
                        // This runs before setFavorite below because it needs the story's old
                        // favourite state to know whether the id is new.
                        if (jsonSyncStory.IsFavorite && !story.isFavorite()) {
                            mFavorites.add(story.getId());
                        }
                        // The row is written only when a merged flag differs from the current one,
                        // which avoids a database write for each unchanged story.
                        if (jsonSyncStory.IsFavorite != story.isFavorite() || jsonSyncStory.IsRead != story.isRead() || jsonSyncStory.IsVoted != story.isVoted()) {
                            story.setFavorite(jsonSyncStory.IsFavorite);
                            story.setRead(jsonSyncStory.IsRead);
                            story.setVoted(jsonSyncStory.IsVoted);
                            updateStory(story);
                        }
                        result++;
                    } catch (Exception ex) {
                    }
                }
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Makes the server snapshot stored in sync preferences authoritative, then replays queued
     * local actions, then rebuilds mFavorites. The method returns without changes when no user is
     * logged in, the stored data is empty, or it parses to no stories. Any exception ends it
     * silently.
     */
    public void applySync() {
        try {
            // This uses mContext, so init(Context) must have run first.
            ClientServicePreferences.getInstance().init(mContext);
            if (!ClientServicePreferences.getInstance().getSyncPreferences().isUserLoggedIn()) {
                return;
            }
            String data = ClientServicePreferences.getInstance().getSyncPreferences().getSyncData();
            if (data.isEmpty())
                return;
            JsonSyncStoriesContainer jsonSyncStoriesContainer = LoganSquare.parse(data, JsonSyncStoriesContainer.class);
            if (jsonSyncStoriesContainer == null || jsonSyncStoriesContainer.stories == null || jsonSyncStoriesContainer.stories.isEmpty()) {
                return;
            }

            // Collects the server's favourite ids, including ids with no loaded story, and becomes
            // the new mFavorites at the end.
            HashSet<Integer> favorites = new HashSet<>();
            for (JsonSyncStory jsonSyncStory : jsonSyncStoriesContainer.stories) {
                try {
                    if (jsonSyncStory.IsFavorite) {
                        favorites.add(jsonSyncStory.Id);
                    }
                    Story story = mStories.get(jsonSyncStory.Id);
                    if (story == null) continue;
                    // Unlike applyImport, the server values win here, so a flag that is set
                    // locally can be cleared.
                    if (jsonSyncStory.IsFavorite != story.isFavorite() || jsonSyncStory.IsRead != story.isRead() || jsonSyncStory.IsVoted != story.isVoted()) {
                        story.setFavorite(jsonSyncStory.IsFavorite);
                        story.setRead(jsonSyncStory.IsRead);
                        story.setVoted(jsonSyncStory.IsVoted);
                        updateStory(story);
                    }
                } catch (Exception ex) {
                }
            }
            // Pending local actions are replayed on top of the synced state: older ones first
            JsonSyncActionsContainer jsonSyncActionsContainer = ClientServicePreferences.getInstance().getSyncPreferences().getActionsManager().getActions(true);
            JsonSyncActionsContainer jsonSyncActionsContainerOld = ClientServicePreferences.getInstance().getSyncPreferences().getActionsManager().getActions(false);
            JsonSyncActionsContainer finalContainer = new JsonSyncActionsContainer();
            if (jsonSyncActionsContainerOld != null && jsonSyncActionsContainerOld.actions != null && !jsonSyncActionsContainerOld.actions.isEmpty()) {
                finalContainer.addActions(jsonSyncActionsContainerOld.actions);
            }
            if (jsonSyncActionsContainer != null && jsonSyncActionsContainer.actions != null && !jsonSyncActionsContainer.actions.isEmpty()) {
                finalContainer.addActions(jsonSyncActionsContainer.actions);
            }
            // An action changes a flag only when the flag differs, so "add" on an already
            // favourite story does nothing. An unknown id leaves story null, the flag check
            // throws, and the inner catch skips just that action. Target and Action are matched as
            // exact strings.
            for (JsonSyncAction jsonSyncAction : finalContainer.actions) {
                try {
                    Story story = mStories.get(jsonSyncAction.Id);
                    try {
                        if (jsonSyncAction.Target.equals("favorite")) {
                            if (jsonSyncAction.Action.equals("add") && !story.isFavorite()) {
                                favorites.add(jsonSyncAction.Id);
                                story.setFavorite(true);
                                updateStory(story);
                            } else if (jsonSyncAction.Action.equals("delete") && story.isFavorite()) {
                                favorites.remove(jsonSyncAction.Id);
                                story.setFavorite(false);
                                updateStory(story);
                            }
                        } else if (jsonSyncAction.Target.equals("read")) {
                            if (jsonSyncAction.Action.equals("add") && !story.isRead()) {
                                story.setRead(true);
                                updateStory(story);
                            } else if (jsonSyncAction.Action.equals("delete") && story.isRead()) {
                                story.setRead(false);
                                updateStory(story);
                            }
                        } else if (jsonSyncAction.Target.equals("voted")) {
                            if (jsonSyncAction.Action.equals("add") && !story.isVoted()) {
                                story.setVoted(true);
                                updateStory(story);
                            } else if (jsonSyncAction.Action.equals("delete") && story.isVoted()) {
                                story.setVoted(false);
                                updateStory(story);
                            }
                        }
                    } catch (Exception ex) {
                    }
                } catch (Exception ex) {
                }
            }
            // Local favourites the server no longer lists are unset. Ids in mFavorites with no
            // loaded story have no flag to unset.
            for (Integer favorite : mFavorites) {
                if (!favorites.contains(favorite) && mStories.get(favorite) != null && mStories.get(favorite).isFavorite()) {
                    mStories.get(favorite).setFavorite(false);
                    updateStory(mStories.get(favorite));
                }
            }
            // Rebuilt from a HashSet, so the order of favourites afterwards follows set iteration,
            // not the order in which they were favourited.
            mFavorites.clear();
            for (Integer favorite : favorites) {
                mFavorites.add(favorite);
            }
            // Cleared only after everything above succeeds, so an exception leaves the data to be
            // applied on the next call.
            ClientServicePreferences.getInstance().getSyncPreferences().setSyncData("");
        } catch (Exception ex) {
        }
    }

    public int getAllStoriesCount() {
        return mStoriesList.size();
    }

    public List<Story> getAllStoriesList() {
        // Returns a copy, so callers can sort or filter it without reordering mStoriesList. The
        // Story objects are still shared.
        return new ArrayList<>(mStoriesList);
    }

    public List<Category> getCategoriesList() {
        // Returns the live list, so changes made by a caller affect the manager.
        return mCategoriesList;
    }

    public Category getCategory(int id) {
        return mCategories.get(id);
    }

    /**
     * Serializes with LoganSquare only the stories that have at least one flag set, so a story
     * with all three false is left out. The method returns "" if serialization fails.
     */
    public String getExportData() {
        synchronized (mSync) {
            try {
                JsonSyncStoriesContainer jsonSyncStoriesContainer = new JsonSyncStoriesContainer();
                for (int i = 0; i < mStoriesList.size(); i++) {
                    Story story = mStoriesList.get(i);
                    if (story.isFavorite() || story.isRead() || story.isVoted())
                        jsonSyncStoriesContainer.addStory(new JsonSyncStory(story.getId(), story.isFavorite(), story.isRead(), story.isVoted()));
                }
                return LoganSquare.serialize(jsonSyncStoriesContainer);
            } catch (Exception ex) {

            }
        }
        return "";
    }

    public List<Story> getFavoritesStoriesList() {
        List<Story> stories = new ArrayList<>();
        // Follows mFavorites order and skips ids with no loaded story, so the result can be
        // shorter than getStoriesFavoritedCount.
        for (Integer id : mFavorites) {
            if (mStories.containsKey(id))
                stories.add(mStories.get(id));
        }
        return stories;
    }

    public String getLastStoryId() {
        return mLastStoryId;
    }

    public int getLastTagId() {
        return mLastTagId;
    }

    public int getStoriesFavoritedCount() {
        // Counts ids in mFavorites, including those without a loaded story.
        return mFavorites.size();
    }

    public int getStoriesReadCount() {
        // Counts only loaded stories, so the result can be lower than the read count retrieveData
        // reports, which includes every StoriesMin row.
        int count = 0;
        for (Story story : mStoriesList) {
            if (story.isRead())
                count++;
        }
        return count;
    }

    public Story getStory(int storyId) {
        return mStories.get(storyId);
    }

    public String getStoryText(int storyId) {
        String result = "";
        try {
            Cursor cursor = mExternalDatabase.rawQuery("select Text from stories where _id = " + storyId, null);
            // On an empty result the cursor ends up after the last row, so the check below fails
            // and "" is returned.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                result = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception ex) {

        }
        return result;
    }

    public String getStoryUrl(int id) {
        String result = "";
        try {
            // Only the first matching row is used. A missing row or a failed query yields "".
            Cursor cursor = mExternalDatabase.rawQuery("select Url from StoriesUrls where storyId = " + id, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                result = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception ex) {

        }
        return result;
    }

    /**
     * Opens writable databases from both helpers, initializes preferences and resets the last-id
     * fields, but loads no stories. retrieveData must follow. Any failure is rethrown as
     * SQLException carrying only the message, and finally clears mLoading on both paths.
     */
    public void init(Context context) {
        try {
            // A new lock object is made on each call, replacing any lock that isLoading created
            // earlier.
            mSync = new Object();
            synchronized (mSync) {
                mLoading = true;
            }
            mContext = context;
            mExternalHelper = new StoriesDatabaseOpenHelper(context);
            mExternalDatabase = mExternalHelper.getWritableDatabase();
            mInternalHelper = new StoriesStateDatabaseOpenHelper(context);
            mInternalDatabase = mInternalHelper.getWritableDatabase();
            ClientServicePreferences.getInstance().init(context);
            mLastTagId = -1;
            mLastStoryId = "";
        } catch (Exception ex) {
            throw new SQLException(ex.getMessage());
        } finally {
            synchronized (mSync) {
                mLoading = false;
            }
        }
    }

    public boolean isInitialized() {
        // This holds only after init and a successful retrieveData, since the maps, lists and
        // favourites are first assigned there.
        return mContext != null && mExternalDatabase != null && mInternalDatabase != null && mExternalHelper != null &&
                mInternalHelper != null && mStories != null && mStoriesList != null && mCategories != null &&
                mCategoriesList != null && mFavorites != null;
    }

    @SuppressWarnings("SynchronizeOnNonFinalField")
    public boolean isLoading() {
        // The lock is created lazily so isLoading can be called before init.
        if (mSync == null) {
            mSync = new Object();
        }
        synchronized (mSync) {
            return mLoading;
        }
    }

    /**
     * Runs four queries in a fixed order: stories, StoriesMin flags, tags, then story-tag links.
     * Flags come after stories because they are applied only to loaded ids. Links come last
     * because they need both maps, and after the flags because Category.addStory counts read
     * stories. Errors are rethrown as SQLException, and mLoading is cleared in finally.
     */
    public void retrieveData() {
        int readCount = 0;
        int lastStoryId = -1;
        try {
            synchronized (mSync) {
                mLoading = true;
            }
            Cursor cursor = mExternalDatabase.rawQuery("select _id, title, rating, length from stories order by _id desc", null);
            mStoriesList = new ArrayList<>();
            mStories = new HashMap<>();
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                do {
                    int id = cursor.getInt(0);
                    String title = cursor.getString(1);
                    int rating = cursor.getInt(2);
                    int length = cursor.getInt(3);
                    Story story = new Story(id, title, rating, length);
                    // Because rows arrive in descending id order, the first row already has the
                    // maximum, but the loop tracks the maximum anyway.
                    if (id > lastStoryId) {
                        lastStoryId = id;
                    }
                    story.setPosition(mStoriesList.size());
                    mStoriesList.add(story);
                    mStories.put(id, story);
                } while (cursor.moveToNext());
            }
            cursor.close();
            mLastStoryId = String.valueOf(lastStoryId);
            cursor = mInternalDatabase.rawQuery("select * from StoriesMin", null);
            mFavorites = new ArrayList<>();
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                do {
                    // Columns are read by position as id, read, favourite, voted. This assumes the
                    // table's column order matches the column list in updateStory's insert.
                    int id = cursor.getInt(0);
                    boolean read = cursor.getInt(1) == 1;
                    boolean favorite = cursor.getInt(2) == 1;
                    boolean voted = cursor.getInt(3) == 1;
                    if (mStories.containsKey(id)) {
                        mStories.get(id).setRead(read);
                        mStories.get(id).setFavorite(favorite);
                        mStories.get(id).setVoted(voted);
                    }
                    // Every row with read set is counted, even a row whose story is not loaded.
                    if (read)
                        readCount++;
                    if (favorite)
                        mFavorites.add(id);
                } while (cursor.moveToNext());
            }
            cursor.close();
            AnalyticsModel.setStoriesRead(readCount);
            AnalyticsModel.setStoriesFavorite(mFavorites.size());
            Log.d("Analytics", String.format("Read = %d, Favorites = %d", readCount, mFavorites.size()));

            cursor = mExternalDatabase.rawQuery("select * from tags", null);
            mCategoriesList = new ArrayList<>();
            mCategories = new HashMap<>();
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                do {
                    int id = cursor.getInt(0);
                    String name = cursor.getString(1);
                    // mLastTagId is not reset before this loop, so repeated loads keep the largest
                    // id ever seen.
                    mLastTagId = id > mLastTagId ? id : mLastTagId;
                    Category category = new Category(id, name);
                    mCategoriesList.add(category);
                    mCategories.put(id, category);
                } while (cursor.moveToNext());
            }
            cursor.close();
            cursor = mExternalDatabase.rawQuery("select * from storiestags", null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                do {
                    int idStory = cursor.getInt(0);
                    int idTag = cursor.getInt(1);
                    Story story = mStories.get(idStory);
                    if (story != null) {
                        if (mStories.containsKey(idStory))
                            mStories.get(idStory).addCategoryId(idTag);
                        // The flags were applied above, so addStory counts already-read stories
                        // into the category's read counter.
                        if (mCategories.containsKey(idTag))
                            mCategories.get(idTag).addStory(story);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            throw new SQLException(ex.getMessage());
        } finally {
            synchronized (mSync) {
                mLoading = false;
            }
        }
    }

    /**
     * The caller sets isFavorite first, and the queued action and the change to mFavorites follow
     * that value.
     */
    public void setStoryFavorite(Story story) {
        if (ClientServicePreferences.getInstance().getSyncPreferences().isUserLoggedIn()) {
            ClientServicePreferences.getInstance().getSyncPreferences().getActionsManager().
                    addAction(new JsonSyncAction(story.getId(), story.isFavorite() ? "add" : "delete", "favorite"), true);
        }
        if (story.isFavorite()) {
            mFavorites.add(story.getId());
        } else {
            // The Integer cast selects remove(Object), which removes the id value. For id 5 it
            // removes the element 5, not the element at index 5.
            mFavorites.remove((Integer) story.getId());
        }
        setStateParams(story);
    }

    /**
     * The caller toggles isRead first, and each category count moves by one. A category id with no
     * loaded Category is skipped.
     */
    public void setStoryRead(Story story) {
        // Moving each category's counter by one relies on this call following exactly one change
        // of the read flag.
        try {
            for (Integer cat : story.getCategories()) {
                if (getCategory(cat) != null)
                    getCategory(cat).setStoryRead(story.isRead());
            }
            if (ClientServicePreferences.getInstance().getSyncPreferences().isUserLoggedIn()) {
                ClientServicePreferences.getInstance().getSyncPreferences().getActionsManager().
                        addAction(new JsonSyncAction(story.getId(), story.isRead() ? "add" : "delete", "read"), true);
            }
            setStateParams(story);
        } catch (Exception ex) {

        }
    }

    /**
     * Always queues "add", whatever the story's voted flag is, and then persists the flags.
     */
    public void setStoryVoted(Story story) {
        if (ClientServicePreferences.getInstance().getSyncPreferences().isUserLoggedIn()) {
            ClientServicePreferences.getInstance().getSyncPreferences().getActionsManager().
                    addAction(new JsonSyncAction(story.getId(), "add", "voted"), true);
        }
        setStateParams(story);
    }

    /**
     * Inserts each story and its tag links, then the tags, into the catalogue database, without
     * refreshing memory, so retrieveData is needed to see them. Each story has its own try: a
     * failed story insert skips its links, and a failed link skips the remaining links. The return
     * value counts inserted story rows only. A null container or list throws to the caller.
     */
    public int setUpdate(JsonStoriesContainer jsonStoriesContainer) {
        int result = 0;
        if (!jsonStoriesContainer.stories.isEmpty())
            for (JsonUpdateStory jsonStory : jsonStoriesContainer.stories) {
                try {
                    String stringQuery = "INSERT INTO Stories VALUES (?, ?, ?, ?, ?)";
                    // Values are positional: id, title, text, rating, length, so they must match
                    // the Stories column order.
                    mExternalDatabase.execSQL(stringQuery, new Object[]{jsonStory.id, jsonStory.title, jsonStory.text,
                            jsonStory.rating, jsonStory.length});
                    result++;
                    for (int tag : jsonStory.tags) {
                        stringQuery = "INSERT INTO StoriesTags VALUES (" + jsonStory.id + ", " + tag + ")";
                        mExternalDatabase.execSQL(stringQuery);
                    }
                } catch (Exception ex) {

                }
            }
        if (!jsonStoriesContainer.tags.isEmpty())
            for (JsonTag jsonTag : jsonStoriesContainer.tags) {
                try {
                    String stringQuery = "INSERT INTO Tags VALUES (?, ?)";
                    mExternalDatabase.execSQL(stringQuery, new Object[]{jsonTag.id, jsonTag.name});
                } catch (Exception ex) {

                }
            }
        return result;
    }

    /**
     * Reopens the state database if it was closed, then writes all three flags of the story as 0
     * or 1 in one statement. Callers therefore pass the story after changing any flag. Exceptions
     * are discarded.
     */
    void updateStory(Story story) {
        try {
            if (!mInternalDatabase.isOpen())
                mInternalDatabase = mInternalHelper.getWritableDatabase();
            String query = "INSERT OR REPLACE INTO StoriesMin (_id, readingState, favourite, voted)  VALUES (?, ?, ?, ?);";
            mInternalDatabase.execSQL(query, new Object[]{story.getId(), story.isRead() ? 1 : 0, story.isFavorite() ? 1 : 0, story.isVoted() ? 1 : 0});
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the id of the first story whose url contains text, or -1 when none matches or the
     * query fails. The text is bound as an argument but wrapped in %, so any % or _ in it act as
     * LIKE wildcards. SQLite's LIKE ignores ASCII case.
     */
    public int getStory(String text) {
        int result = -1;
        try {
            Cursor cursor = mExternalDatabase.rawQuery("select storyId from StoriesUrls where Url LIKE ?",
                    new String[]{"%" + text + "%"});
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                result = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception ex) {

        }
        return result;
    }


}
