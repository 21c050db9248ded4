/*
 * Checks how story marks move between the shared StoriesManager, the sync preferences and the
 * state database. applySync takes the server's stored reply and replays the pending actions,
 * applyImport merges a backup, and UpdateService folds the two action queues into one request.
 * Most tests load the stories through load and change marks through toggleFavorite. They then read
 * the marks back with marks, and again through marksAfterRestart, which clears the singleton so
 * the same marks must come from the database. The last two tests check the LoganSquare mappers and
 * the response text against literal JSON.
 */
package ru.melvomex.goodapps1.data;

import com.bluelinelabs.logansquare.LoganSquare;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ru.melvomex.goodapps1.AppTestCase;
import ru.melvomex.goodapps1.data.json.sync.JsonResponse;
import ru.melvomex.goodapps1.data.json.sync.JsonSyncResponse;
import ru.melvomex.goodapps1.data.json.sync.actions.JsonSyncAction;
import ru.melvomex.goodapps1.data.json.sync.actions.JsonSyncActionsContainer;
import ru.melvomex.goodapps1.data.json.sync.full.JsonSyncStoriesContainer;
import ru.melvomex.goodapps1.data.json.sync.full.JsonSyncStory;
import ru.melvomex.goodapps1.preferences.ClientServicePreferences;
import ru.melvomex.goodapps1.services.UpdateService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules that sync, backup import and the sync queue rest on.
 */
public class SyncRulesTest extends AppTestCase {

    @Test
    public void applySyncTakesServerStateReplaysPendingActionsAndUnsetsDroppedFavourites() throws Exception {
        // Stories 1 and 2 start as favourites. The stored server reply then lists 2 as favourite
        // and read, 4 as read and voted, and 5 as favourite.
        StoriesManager manager = load();
        toggleFavorite(1);
        toggleFavorite(2);
        ClientServicePreferences.SyncPreferences sync = ClientServicePreferences.getInstance().getSyncPreferences();
        JsonSyncStoriesContainer server = new JsonSyncStoriesContainer();
        // The constructor arguments are id, favourite, read and voted, the order
        // syncMappersWriteAndReadTheProtocolFields confirms.
        server.addStory(new JsonSyncStory(2, true, true, false));
        server.addStory(new JsonSyncStory(4, false, true, true));
        server.addStory(new JsonSyncStory(5, true, false, false));
        sync.setSyncData(LoganSquare.serialize(server));

        // No user login is set yet, so applySync leaves the marks as they were.
        manager.applySync();
        assertEquals("signed out: nothing applied", "1:F 2:F", marks());

        sync.setUserLogin("rules");
        // Pending actions go into both the older queue (false) and the newest one (true).
        // Replaying them on top of the server state removes 5's favourite, adds 6's and drops 4's
        // read. Story 1 loses its favourite because the server does not list it.
        sync.getActionsManager().addAction(new JsonSyncAction(5, "delete", "favorite"), false);
        sync.getActionsManager().addAction(new JsonSyncAction(6, "add", "favorite"), true);
        sync.getActionsManager().addAction(new JsonSyncAction(4, "delete", "read"), true);
        manager.applySync();
        assertEquals("2:FR 4:V 6:F", marks());
        assertEquals(Arrays.asList(2, 6), ids(manager.getFavoritesStoriesList()));
        assertEquals(2, manager.getStoriesFavoritedCount());
        // A finished sync empties the stored reply.
        assertEquals("", sync.getSyncData());

        assertEquals("kept in the database", "2:FR 4:V 6:F", marksAfterRestart());

        // a favourite whose story this device has not loaded, later dropped by the server
        sync.getActionsManager().clearActions(true);
        sync.getActionsManager().clearActions(false);
        server.stories.remove(2);
        server.addStory(new JsonSyncStory(999, true, false, false));
        sync.setSyncData(LoganSquare.serialize(server));
        manager.applySync();
        assertEquals(2, manager.getStoriesFavoritedCount());
        // Index 2 now holds 999. Once the server drops it, the count falls to 1, so favourites of
        // unloaded stories are unset too.
        server.stories.remove(2);
        sync.setSyncData(LoganSquare.serialize(server));
        manager.applySync();
        assertEquals("", sync.getSyncData());
        assertEquals(1, manager.getStoriesFavoritedCount());
    }

    @Test
    public void marksAndTheLastStoryIdKeepLatinDigitsWhateverTheLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The default locale is switched to Arabic while the id and the marks are produced, yet
        // Latin digits are expected. The finally block restores the locale so later tests are
        // unaffected.
        Locale.setDefault(new Locale("ar"));
        try {
            StoriesManager manager = load();
            assertEquals("6", manager.getLastStoryId());
            toggleFavorite(3);
            assertEquals("3:F", marksAfterRestart());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void applyImportMergesByOrAndCountsTheKnownStories() throws Exception {
        // Story 1 starts as a favourite. The backup marks 1 read, 2 favourite, 3 nothing and 999
        // everything.
        StoriesManager manager = load();
        toggleFavorite(1);
        JsonSyncStoriesContainer backup = new JsonSyncStoriesContainer();
        backup.addStory(new JsonSyncStory(1, false, true, false));
        backup.addStory(new JsonSyncStory(2, true, false, false));
        backup.addStory(new JsonSyncStory(3, false, false, false));
        backup.addStory(new JsonSyncStory(999, true, true, true));

        // The result, 3, is the number of backup entries whose story is loaded: 1, 2 and 3 count
        // even though 3 changes nothing, but 999 does not. Merging by OR keeps 1's favourite and
        // adds its read, and 999's marks, voted included, show nowhere.
        assertEquals(3, manager.applyImport(backup));
        assertEquals("1:FR 2:F", marks());
        assertEquals(Arrays.asList(1, 2), ids(manager.getFavoritesStoriesList()));
        assertEquals(2, manager.getStoriesFavoritedCount());
        // The backup entry for story 1 was built with favourite false and now reads true, so
        // applyImport writes the merged state back into the container it is given.
        assertTrue(backup.stories.get(0).IsFavorite);

        // An empty backup counts 0 and changes nothing, as the restart check confirms.
        assertEquals(0, manager.applyImport(new JsonSyncStoriesContainer()));
        assertEquals("kept in the database", "1:FR 2:F", marksAfterRestart());
    }

    @Test
    public void filteredActionsKeepTheLatestActionPerStoryAndTarget() throws Exception {
        ClientServicePreferences.ActionsManager queue = ClientServicePreferences.getInstance().init(context())
                .getSyncPreferences().getActionsManager();
        UpdateService service = Robolectric.buildService(UpdateService.class).get();
        // getFilteredActions is private, so it is called through reflection. With both queues
        // empty it returns null.
        Method filter = UpdateService.class.getDeclaredMethod("getFilteredActions");
        filter.setAccessible(true);
        assertNull(filter.invoke(service));

        // Two actions go to the older queue and four to the newest.
        queue.addAction(new JsonSyncAction(1, "add", "favorite"), false);
        queue.addAction(new JsonSyncAction(2, "add", "read"), false);
        queue.addAction(new JsonSyncAction(1, "delete", "favorite"), true);
        queue.addAction(new JsonSyncAction(1, "add", "read"), true);
        queue.addAction(new JsonSyncAction(2, "delete", "Read"), true);
        queue.addAction(new JsonSyncAction(3, "add", "voted"), true);

        // For each story and target only the latest action survives, newest first. Story 1's
        // favourite add is replaced by its delete, and 2's "read" add by the "Read" delete, so
        // targets match ignoring case. After the call the newest queue is null and the older one
        // holds all six actions.
        JsonSyncActionsContainer filtered = (JsonSyncActionsContainer) filter.invoke(service);
        assertEquals("[3 add voted, 2 delete Read, 1 add read, 1 delete favorite]", describe(filtered.actions));
        assertNull("the newest queue moved to the older one", queue.getActions(true));
        assertEquals(6, queue.getActions(false).actions.size());
    }

    @Test
    public void responseTextMapsToItsValueIgnoringCase() throws Exception {
        // in the order of JsonResponse.Response's values
        String[] texts = {"OK", "failed", "Already_Exists", "NOTHING_CHANGED", "wrong_user", "WRONG_PASSWORD", "MAINTENANCE"};
        for (int i = 0; i < texts.length; i++) {
            // Each text has different casing, and the parsed value must be the enum constant at
            // the same index.
            JsonResponse parsed = LoganSquare.parse("{\"response\":\"" + texts[i] + "\"}", JsonResponse.class);
            assertEquals(texts[i], JsonResponse.Response.values()[i], parsed.getResponse());
        }
    }

    @Test
    public void syncMappersWriteAndReadTheProtocolFields() throws Exception {
        JsonSyncStoriesContainer stories = new JsonSyncStoriesContainer();
        stories.addStory(new JsonSyncStory(3, true, false, true));
        String storiesJson = "{\"stories\":[{\"Id\":3,\"IsFavorite\":true,\"IsRead\":false,\"IsVoted\":true}]}";
        // The serialized JSON keeps the protocol's capitalised keys in this order, and parsing it
        // back restores every field.
        assertEquals(storiesJson, LoganSquare.serialize(stories));
        assertEquals("3 true false true", describe(LoganSquare.parse(storiesJson, JsonSyncStoriesContainer.class).stories.get(0)));

        JsonSyncActionsContainer actions = new JsonSyncActionsContainer();
        actions.addActions(Arrays.asList(new JsonSyncAction(4, "add", "favorite"), new JsonSyncAction(5, "delete", "read")));
        String actionsJson = "{\"actions\":[{\"Action\":\"add\",\"Id\":4,\"Target\":\"favorite\"},"
                + "{\"Action\":\"delete\",\"Id\":5,\"Target\":\"read\"}]}";
        assertEquals(actionsJson, LoganSquare.serialize(actions));
        assertEquals("[4 add favorite, 5 delete read]",
                describe(LoganSquare.parse(actionsJson, JsonSyncActionsContainer.class).actions));
        // An empty container still writes an empty array rather than leaving the field out.
        assertEquals("{\"actions\":[]}", LoganSquare.serialize(new JsonSyncActionsContainer()));

        // the server's reply: unknown fields are skipped, the stories go through JsonSyncStory's mapper
        JsonSyncResponse reply = LoganSquare.parse("{\"response\":\"OK\",\"time\":1700000000123,\"extra\":{\"a\":[1]},"
                + "\"state\":{\"read\":1,\"favorited\":2},\"stories\":[{\"Id\":7,\"IsRead\":true,\"Note\":\"x\"}]}", JsonSyncResponse.class);
        // "state" fills serverState and the numeric time is read as a long. The story's missing
        // IsFavorite and IsVoted come back false, while Note and extra are skipped.
        assertEquals(JsonResponse.Response.OK, reply.getResponse());
        assertEquals(1700000000123L, reply.time);
        assertEquals("1 2", reply.serverState.read + " " + reply.serverState.favorited);
        assertEquals("7 false true false", describe(reply.stories.get(0)));
    }

    /** Loads the stories and the marks as the app's start does. */
    private static StoriesManager load() {
        StoriesManager manager = StoriesManager.getInstance();
        manager.init(context());
        manager.retrieveData();
        return manager;
    }

    /** The next start of the app: the marks are read again from the database. */
    private static String marksAfterRestart() {
        // Clearing the singleton's fields makes load read the stories and marks again instead of
        // reusing the ones in memory.
        StoriesManagerAccess.reset();
        load();
        return marks();
    }

    /** Marks a story as the reader's story menu does. */
    private static void toggleFavorite(int id) {
        Story story = StoriesManager.getInstance().getStory(id);
        // The in-memory flag is flipped first, and then setStoryFavorite is given the changed
        // story.
        story.setFavorite(!story.isFavorite());
        StoriesManager.getInstance().setStoryFavorite(story);
    }

    private static List<Integer> ids(List<Story> stories) {
        List<Integer> ids = new ArrayList<>();
        for (Story story : stories)
            ids.add(story.getId());
        // Sorted so the check does not depend on the order the favourites list keeps.
        Collections.sort(ids);
        return ids;
    }

    private static String describe(JsonSyncStory story) {
        return story.Id + " " + story.IsFavorite + " " + story.IsRead + " " + story.IsVoted;
    }

    private static String describe(List<JsonSyncAction> actions) {
        List<String> described = new ArrayList<>();
        for (JsonSyncAction action : actions)
            described.add(action.Id + " " + action.Action + " " + action.Target);
        return described.toString();
    }
}
