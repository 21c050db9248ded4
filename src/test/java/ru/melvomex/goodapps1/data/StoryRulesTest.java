/*
 * Checks the rules behind the story lists against the app's bundled story database and the state
 * database the tests write to. The sort and duration checks call the comparators and TimeUtils
 * directly. The other two first insert read and favourite rows through saveState, then either
 * launch the main screen and drive its list adapter, or call init and retrieveData on the shared
 * StoriesManager, so the rows must be written before the stories are loaded. The small helpers
 * turn story lists and adapters into id lists so each expectation is a single equals.
 */
package ru.melvomex.goodapps1.data;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.melvomex.goodapps1.AppTestCase;
import ru.melvomex.goodapps1.R;
import ru.melvomex.goodapps1.activities.MainActivity;
import ru.melvomex.goodapps1.data.FilterSortManager.SortOrder;
import ru.melvomex.goodapps1.data.FilterSortManager.SortType;
import ru.melvomex.goodapps1.data.database.StoriesStateDatabaseOpenHelper;
import ru.melvomex.goodapps1.fragments.storieslist.BaseStoriesListFragment.StoriesListAdapter;
import ru.melvomex.goodapps1.util.TimeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the story lists rest on: sort orders, reading time, the list adapter's filters and
 * the stories' read and favourite state as loaded from the databases.
 */
public class StoryRulesTest extends AppTestCase {

    @Test
    public void comparatorsSortEachTypeBothWays() {
        // Each key ranks the three stories differently. Titles put 7 before 2 before 4. The third
        // constructor value (5, 30, 120) gives the ascending rating order 7, 2, 4, and the fourth
        // (90, 120, 300) gives the length order 4, 7, 2. Date order follows the ids.
        List<Story> stories = Arrays.asList(new Story(2, "Бор", 30, 300), new Story(7, "Аист", 5, 120),
                new Story(4, "Вьюга", 120, 90));
        assertEquals(Arrays.asList(7, 2, 4), sortedIds(stories, SortType.NAME, SortOrder.ASC));
        assertEquals(Arrays.asList(4, 2, 7), sortedIds(stories, SortType.NAME, SortOrder.DESC));
        assertEquals(Arrays.asList(2, 4, 7), sortedIds(stories, SortType.DATE, SortOrder.ASC));
        assertEquals(Arrays.asList(7, 4, 2), sortedIds(stories, SortType.DATE, SortOrder.DESC));
        assertEquals(Arrays.asList(7, 2, 4), sortedIds(stories, SortType.RATING, SortOrder.ASC));
        assertEquals(Arrays.asList(4, 2, 7), sortedIds(stories, SortType.RATING, SortOrder.DESC));
        assertEquals(Arrays.asList(4, 7, 2), sortedIds(stories, SortType.LENGTH, SortOrder.ASC));
        assertEquals(Arrays.asList(2, 7, 4), sortedIds(stories, SortType.LENGTH, SortOrder.DESC));
        // An unknown sort type falls back to newest first
        assertEquals(Arrays.asList(7, 4, 2), sortedIds(stories, 9, SortOrder.ASC));
    }

    @Test
    public void durationRoundsToWholeOrHalfUnits() {
        // The first argument is divided by the second and rounded to the nearest half, never below
        // a half: 264 / 220 = 1.2 gives "1", 396 / 220 = 1.8 gives "2", and whole results drop any
        // ".0".
        assertEquals("0.5", TimeUtils.getDuration(0, 220));     // under half a minute shows as half
        assertEquals("0.5", TimeUtils.getDuration(50, 220));
        assertEquals("1", TimeUtils.getDuration(220, 220));
        assertEquals("1", TimeUtils.getDuration(264, 220));     // 1.2 rounds down
        assertEquals("1.5", TimeUtils.getDuration(330, 220));   // 1.5 stays a half
        assertEquals("2", TimeUtils.getDuration(396, 220));     // 1.8 rounds up
        // 1250 / 100 = 12.5, so halves are kept for results above ten as well.
        assertEquals("12.5", TimeUtils.getDuration(1250, 100));
    }

    @Test
    public void adapterFiltersByReadStateAndTitleTogether() {
        // Stories 1 and 3 are marked read before the launch, so the loaded list starts with those
        // two read and 2, 4, 5 and 6 unread.
        saveState(1, true, false);
        saveState(3, true, false);
        MainActivity activity = launch();
        // The adapter is taken from the list in the fragment placed in fragment_place, so the test
        // drives the same instance the screen shows.
        View screen = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_place).getView();
        ListView list = screen.findViewById(R.id.mStoriesListView);
        TextView empty = screen.findViewById(R.id.mEmptyList);
        StoriesListAdapter adapter = (StoriesListAdapter) list.getAdapter();

        // Filter 1 keeps the read stories and filter 2 the unread ones. A filter takes effect only
        // once recreate rebuilds the list, and the order stays newest first.
        adapter.filter(1);
        adapter.recreate();
        assertEquals(Arrays.asList(3, 1), ids(adapter));
        adapter.filter(2);
        adapter.recreate();
        assertEquals(Arrays.asList(6, 5, 4, 2), ids(adapter));

        // The title filter applies on top of the read filter, and recreate keeps both
        adapter.getFilter().filter("С");
        // The title filter goes through Android's Filter, which publishes its result
        // asynchronously, so the test waits for the count instead of reading it at once.
        waitUntil(() -> adapter.getCount() == 2);
        assertEquals(Arrays.asList(5, 2), ids(adapter));
        adapter.recreate();
        assertEquals(Arrays.asList(5, 2), ids(adapter));

        // Any other filter hides every story and shows the all-read text
        adapter.filter(3);
        adapter.recreate();
        assertEquals(0, adapter.getCount());
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.all_read), empty.getText().toString());

        // Both filters are reset so the adapter leaves the all-read state: all six stories show
        // again, the list is visible and the empty text is hidden.
        adapter.filter(0);
        adapter.getFilter().filter("");
        waitUntil(() -> adapter.getCount() == 6);
        adapter.recreate();
        assertEquals(Arrays.asList(6, 5, 4, 3, 2, 1), ids(adapter));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, empty.getVisibility());
    }

    @Test
    public void retrieveDataCountsReadStoriesAndFavouritesPerTag() {
        // Story 99 has a state row but no story, so it must count toward neither the read total
        // nor the favourites. Stories 3 and 6 are read, and 2 and 6 are favourites.
        saveState(3, true, false);
        saveState(6, true, true);
        saveState(2, false, true);
        saveState(99, true, true);          // a story the database no longer holds
        StoriesManager manager = StoriesManager.getInstance();
        manager.init(context());
        manager.retrieveData();

        assertTrue(manager.isInitialized());
        // The last story id comes back as the text "6", while the last tag id is a number.
        assertEquals("6", manager.getLastStoryId());
        assertEquals(3, manager.getLastTagId());
        assertEquals(Arrays.asList(6, 5, 4, 3, 2, 1), storyIds(manager.getAllStoriesList()));
        // getPosition is the story's index in the newest-first list: story 1 is last of six, so
        // its position is 5.
        assertEquals(5, manager.getStory(1).getPosition());
        assertEquals(2, manager.getStoriesReadCount());
        assertEquals(Arrays.asList(2, 6), storyIds(manager.getFavoritesStoriesList()));
        assertTrue(manager.getStory(6).isRead() && manager.getStory(6).isFavorite());
        assertFalse(manager.getStory(2).isRead());
        // Each entry is a tag's name, read count and story count. The two read stories, 3 and 6,
        // add up to four read entries across three tags, so a story can carry more than one tag.
        assertEquals(Arrays.asList("Мистика 2/4", "Городские легенды 1/2", "Призраки 1/3"), tagCounts(manager));
    }

    private static void saveState(int storyId, boolean read, boolean favourite) {
        // Try-with-resources closes the helper after each row. INSERT OR REPLACE lets a later call
        // overwrite the row for the same id, and voted is always written as 0.
        try (StoriesStateDatabaseOpenHelper helper = new StoriesStateDatabaseOpenHelper(context())) {
            helper.getWritableDatabase().execSQL(
                    "INSERT OR REPLACE INTO StoriesMin (_id, readingState, favourite, voted) VALUES (?, ?, ?, 0)",
                    new Object[]{storyId, read ? 1 : 0, favourite ? 1 : 0});
        }
    }

    private static List<Integer> sortedIds(List<Story> stories, int sortType, int sortOrder) {
        // Sorting a copy leaves the shared input in its first order, so every assertion starts
        // from the same order.
        List<Story> sorted = new ArrayList<>(stories);
        Collections.sort(sorted, FilterSortManager.Comparators.getComparator(sortType, sortOrder));
        return storyIds(sorted);
    }

    private static List<Integer> storyIds(List<Story> stories) {
        List<Integer> ids = new ArrayList<>();
        for (Story story : stories)
            ids.add(story.getId());
        return ids;
    }

    private static List<Integer> ids(StoriesListAdapter adapter) {
        List<Integer> ids = new ArrayList<>();
        // Ids are read by adapter position, so the result reflects what the adapter shows after
        // filtering, not the manager's full list.
        for (int i = 0; i < adapter.getCount(); i++)
            ids.add(adapter.getStoryIdByPosition(i));
        return ids;
    }

    private static List<String> tagCounts(StoriesManager manager) {
        List<String> counts = new ArrayList<>();
        for (Category category : manager.getCategoriesList())
            counts.add(category.getName() + " " + category.getReadStoriesCount() + "/" + category.getStoriesCount());
        return counts;
    }
}
