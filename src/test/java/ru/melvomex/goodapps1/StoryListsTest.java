/*
 * Exercises MainActivity's story lists against the six stories of the test data: the All stories
 * list and its rows, the sort and filter popup and its stored choices, toolbar search, favourites,
 * tags, the drawer and a wide-screen layout. Read and favourite marks come in either as StoriesMin
 * rows written before launch (saveState) or through StoriesManager, as the reader sets them. The
 * helpers read the current fragment in fragment_place, its ListView and each row as the adapter
 * builds it, so titles gives the list's order whether or not every row is laid out. Most checks
 * use waitUntil, so each one holds once the list has changed, not at the moment of the tap.
 */
package ru.melvomex.goodapps1;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.melvomex.goodapps1.activities.BuyActivity;
import ru.melvomex.goodapps1.activities.MainActivity;
import ru.melvomex.goodapps1.activities.SettingsActivity;
import ru.melvomex.goodapps1.data.StoriesManager;
import ru.melvomex.goodapps1.data.StoriesManagerAccess;
import ru.melvomex.goodapps1.data.Story;
import ru.melvomex.goodapps1.data.database.StoriesStateDatabaseOpenHelper;
import ru.melvomex.goodapps1.fragments.AboutFragment;
import ru.melvomex.goodapps1.fragments.StatisticsFragment;
import ru.melvomex.goodapps1.fragments.SyncFragment;
import ru.melvomex.goodapps1.fragments.TagsFragment;
import ru.melvomex.goodapps1.fragments.storieslist.AllStoriesListFragment;
import ru.melvomex.goodapps1.fragments.storieslist.FavoritesStoriesListFragment;
import ru.melvomex.goodapps1.fragments.storieslist.TagsStoriesListFragment;
import ru.melvomex.goodapps1.util.ScreenProperties;
import ru.melvomex.goodapps1.views.SortRadioButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The story lists as a user runs them: launch, sort and filter, search, favourites, tags, drawer,
 * wide screens.
 */
public class StoryListsTest extends AppTestCase {
    /**
     * Titles in the default order, date descending. The marks in the launch test show that row 3
     * (Последняя электричка) is story 3 and row 1 (Голос в трубке) is story 5.
     */
    static final List<String> NEWEST_FIRST = Arrays.asList("Дом у озера", "Голос в трубке",
            "Фотография из альбома", "Последняя электричка", "Соседка сверху", "Лифт на тринадцатый");

    /** Starts the app as the launcher does and finds the All stories list filled from the database. */
    @Test
    public void launchShowsLoadingThenAllStoriesNewestFirst() {
        // Story 3 read and story 5 favourite, written into the database before MainActivity exists
        // so that the first load picks them up.
        saveState(3, true, false);
        saveState(5, false, true);
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // Only create runs here, so the loading layout can be checked before the list appears.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).create();
        MainActivity activity = controller.get();
        View loading = activity.findViewById(R.id.loading_layout);
        assertEquals(View.VISIBLE, loading.getVisibility());

        // The rest of the lifecycle; the wait then needs both the All stories fragment and its
        // list view.
        controller.start().postCreate(null).resume().visible();
        waitUntil(() -> screen(activity) instanceof AllStoriesListFragment && list(activity) != null);
        assertEquals(View.INVISIBLE, loading.getVisibility());
        assertEquals(context().getString(R.string.title_all_stories), title(activity));
        assertEquals(NEWEST_FIRST, titles(activity));
        // Row 0 has rating +5 and 0.5 min at the default speed; row 3 has +120 and 1 min.
        assertEquals("+5 0.5 мин", text(row(activity, 0), R.id.mRating) + " " + text(row(activity, 0), R.id.mDuration));
        assertEquals("+120 1 мин", text(row(activity, 3), R.id.mRating) + " " + text(row(activity, 3), R.id.mDuration));
        assertEquals(context().getColor(R.color.mStoryTitleNormal), ((TextView) row(activity, 0).findViewById(R.id.mStoryTitle)).getCurrentTextColor());
        // Row 3 (story 3, read) uses the read title colour; row 1 (story 5) shows the filled
        // favourite mark and row 0 the empty one.
        assertEquals(context().getColor(R.color.mStoryTitleRead), ((TextView) row(activity, 3).findViewById(R.id.mStoryTitle)).getCurrentTextColor());
        assertEquals(R.drawable.ic_favorite_normal, favouriteMark(activity, 0));
        assertEquals(R.drawable.ic_favorite_fill, favouriteMark(activity, 1));

        // The reading speed set in the settings applies when the list shows again
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putInt(context().getString(R.string.pref_speed_key), 100).commit();
        // pause, stop, restart and resume stand for leaving and returning. At 100 words per minute
        // the rows read 2 min and 1.5 min, against 1 min and 0.5 min at 220.
        controller.pause().stop().restart().resume();
        waitUntil(() -> text(row(activity, 3), R.id.mDuration).equals("2 мин"));
        assertEquals("1.5 мин", text(row(activity, 0), R.id.mDuration));
    }

    /**
     * The default is date descending. Sorting by name keeps descending, so Фотография из альбома
     * comes first; ascending then gives alphabetical order; by rating, still ascending, Дом у
     * озера (+5) is first and Последняя электричка (+120) last.
     */
    @Test
    public void popupSortsAndFiltersAndTheChoicesSurviveARestart() {
        MainActivity activity = launch();
        View menu = openPopup(activity).getContentView();
        assertTrue(menu.findViewById(R.id.sort_date).isSelected() && menu.findViewById(R.id.sort_desc).isSelected());

        menu.findViewById(R.id.sort_name).performClick();
        waitUntil(() -> titles(activity).get(0).equals("Фотография из альбома"));
        menu.findViewById(R.id.sort_asc).performClick();
        waitUntil(() -> titles(activity).equals(Arrays.asList("Голос в трубке", "Дом у озера",
                "Лифт на тринадцатый", "Последняя электричка", "Соседка сверху", "Фотография из альбома")));
        menu.findViewById(R.id.sort_rating).performClick();
        waitUntil(() -> titles(activity).get(0).equals("Дом у озера") && titles(activity).get(5).equals("Последняя электричка"));

        // Sorting by length without a purchase asks for support and keeps the order
        menu.findViewById(R.id.sort_length).performClick();
        // Sorting by length needs a purchase: a support dialog shows, and after it is dismissed
        // both the list and the selected sort button stay on rating.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context().getString(R.string.support_title), dialog.getTitleView().getText().toString());
        dialog.dismiss();
        idleFor(300);
        assertEquals("Дом у озера", titles(activity).get(0));
        assertTrue(menu.findViewById(R.id.sort_rating).isSelected());
        // After setPaid(false, true) the same tap sorts by length, still ascending.
        setPaid(false, true);
        menu.findViewById(R.id.sort_length).performClick();
        waitUntil(() -> titles(activity).get(0).equals("Фотография из альбома") && titles(activity).get(5).equals("Последняя электричка"));

        // Filter tabs: nothing is read yet, so "read" hides every story
        SmartTabLayout tabs = menu.findViewById(R.id.list_menu_tabs);
        // Tab 1 shows read stories, tab 0 all of them and tab 2 the unread ones, as the results
        // below show.
        tabs.getTabAt(1).performClick();
        waitUntil(() -> titles(activity).isEmpty());
        assertEquals(context().getString(R.string.all_read), emptyText(activity));
        // Story 3 is marked read through StoriesManager, the same way the reader marks it.
        Story read = StoriesManager.getInstance().getStory(3);     // as the reader marks it
        read.setRead(true);
        StoriesManager.getInstance().setStoryRead(read);
        tabs.getTabAt(0).performClick();
        waitUntil(() -> titles(activity).size() == 6);
        assertNull(emptyText(activity));
        // Length order without story 3 (Последняя электричка), which is now read and is the
        // longest of the six.
        List<String> unreadByLength = Arrays.asList("Фотография из альбома", "Лифт на тринадцатый",
                "Дом у озера", "Голос в трубке", "Соседка сверху");
        tabs.getTabAt(2).performClick();
        waitUntil(() -> titles(activity).equals(unreadByLength));

        // A restart keeps the sort (length, ascending) and the filter (unread)
        StoriesManagerAccess.reset();
        MainActivity restarted = launch();
        assertEquals(unreadByLength, titles(restarted));
        menu = openPopup(restarted).getContentView();
        assertTrue(menu.findViewById(R.id.sort_length).isSelected() && menu.findViewById(R.id.sort_asc).isSelected());
        // Page 2 of the popup's pager is the unread tab.
        assertEquals(2, ((ViewPager) menu.findViewById(R.id.list_menu_view_pager)).getCurrentItem());
    }

    /**
     * Without a listener, performClick still returns true. With one, a click on the inner
     * sort_button_clickable view reaches the listener once, with the button itself as the clicked
     * view.
     */
    @Test
    public void sortButtonPassesItsInnerClickOnAndIgnoresItsOwnWithoutAListener() {
        SortRadioButton button = new SortRadioButton(launch(), null);
        assertTrue(button.performClick());
        List<View> clicked = new ArrayList<>();
        button.setOnClickListener(clicked::add);
        button.findViewById(R.id.sort_button_clickable).performClick();
        assertEquals(Collections.singletonList(button), clicked);
    }

    /**
     * The query ТР matches three titles regardless of case and keeps their newest-first order.
     * Expanding search hides the sort item; collapsing it brings back both the item and the full
     * list.
     */
    @Test
    public void searchFiltersTitlesIgnoringCaseAndHidesTheSortItem() {
        MainActivity activity = launch();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        MenuItem search = menu.findItem(R.id.mSearchItem);
        MenuItem sort = menu.findItem(R.id.mSortFilterListItem);

        search.expandActionView();
        assertFalse(sort.isVisible());
        ((SearchView) search.getActionView()).setQuery("ТР", false);
        waitUntil(() -> titles(activity).equals(Arrays.asList("Голос в трубке", "Последняя электричка", "Лифт на тринадцатый")));

        search.collapseActionView();
        assertTrue(sort.isVisible());
        waitUntil(() -> titles(activity).equals(NEWEST_FIRST));
    }

    /**
     * Favourites starts empty and shows its empty text. Story 4 marked favourite shows up after
     * leaving the screen and selecting it again, which rebuilds the list.
     */
    @Test
    public void favouritesShowOnlyFavouriteStories() throws Exception {
        MainActivity activity = launch();
        select(activity, "DRAWER_ITEM_FAVORITES");
        assertTrue(screen(activity) instanceof FavoritesStoriesListFragment);
        assertEquals(context().getString(R.string.text_view_favorites), title(activity));
        assertTrue(titles(activity).isEmpty());
        assertEquals(context().getString(R.string.empty_favorites), emptyText(activity));

        Story story = StoriesManager.getInstance().getStory(4);     // as the reader marks it
        story.setFavorite(true);
        StoriesManager.getInstance().setStoryFavorite(story);
        select(activity, "DRAWER_ITEM_ALL_STORIES");
        select(activity, "DRAWER_ITEM_FAVORITES");
        assertEquals(Arrays.asList("Фотография из альбома"), titles(activity));
        assertNull(emptyText(activity));
    }

    /**
     * Story 3, the only read story, gives the read count 1 in two tags; each row reads title, read
     * count and total. Tapping row 1 opens that tag's stories inside MainActivity, and back
     * returns to the tags screen without finishing the activity.
     */
    @Test
    public void tagsShowCountsAndOpenTheirStoriesInPlace() throws Exception {
        saveState(3, true, false);
        MainActivity activity = launch();
        select(activity, "DRAWER_ITEM_TAGS");
        assertTrue(screen(activity) instanceof TagsFragment);
        assertEquals(context().getString(R.string.title_tags), title(activity));
        ListView tags = screen(activity).getView().findViewById(R.id.tags_list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < tags.getAdapter().getCount(); i++) {
            View row = tags.getAdapter().getView(i, null, tags);
            rows.add(text(row, R.id.tag_title) + " " + text(row, R.id.tag_read_stories) + "/" + text(row, R.id.tag_all_stories));
        }
        assertEquals(Arrays.asList("Мистика 1/4", "Городские легенды 1/2", "Призраки 0/3"), rows);

        // Position 1 with id 1 is the Городские легенды row.
        tags.performItemClick(tags.getAdapter().getView(1, null, tags), 1, 1);
        waitUntil(() -> screen(activity) instanceof TagsStoriesListFragment && list(activity) != null);
        assertEquals("Городские легенды", title(activity));
        assertEquals(Arrays.asList("Последняя электричка", "Лифт на тринадцатый"), titles(activity));

        pressBack(activity);
        waitUntil(() -> screen(activity) instanceof TagsFragment);
        assertEquals(context().getString(R.string.title_tags), title(activity));
        assertFalse(activity.isFinishing());
    }

    /**
     * Selects each item in turn and compares the fragment class, with the item's name as the
     * failure message. TAGS comes last so that the later steps can check the selection stays on
     * it.
     */
    @Test
    public void drawerOpensEachScreenAndTheActivities() throws Exception {
        MainActivity activity = launch();
        String[] items = {"DRAWER_ITEM_TAGS", "DRAWER_ITEM_FAVORITES", "DRAWER_ITEM_STATISTICS",
                "DRAWER_ITEM_SYNC", "DRAWER_ITEM_ABOUT", "DRAWER_ITEM_ALL_STORIES", "DRAWER_ITEM_TAGS"};
        Class<?>[] screens = {TagsFragment.class, FavoritesStoriesListFragment.class, StatisticsFragment.class,
                SyncFragment.class, AboutFragment.class, AllStoriesListFragment.class, TagsFragment.class};
        for (int i = 0; i < items.length; i++) {
            select(activity, items[i]);
            assertEquals(items[i], screens[i], screen(activity).getClass());
        }

        // Settings and the sticky buy item start their activities and keep the selection
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        select(activity, "DRAWER_ITEM_SETTINGS");
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening settings, and later the buy screen, starts an activity but leaves the drawer's
        // selection on the tags item.
        assertEquals(drawerItem("DRAWER_ITEM_TAGS"), drawer(activity).getCurrentSelection());
        buyItem(activity).performClick();
        idleFor(100);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("from navigation drawer", started.getStringExtra("from"));
        assertEquals(drawerItem("DRAWER_ITEM_TAGS"), drawer(activity).getCurrentSelection());
        assertTrue(screen(activity) instanceof TagsFragment);

        // While stories load, a tap only shows the loading message
        StoriesManagerAccess.setLoading(true);
        select(activity, "DRAWER_ITEM_FAVORITES");
        StoriesManagerAccess.setLoading(false);
        assertEquals(context().getString(R.string.loading_wait), ShadowToast.getTextOfLatestToast());
        assertTrue(screen(activity) instanceof TagsFragment);

        // With the full version bought the next start has no buy item
        setPaid(true, false);
        // A MainActivity built after the purchase has no sticky footer, or one without children,
        // so buyItem returns null.
        assertNull(buyItem(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    /**
     * At w900dp the list gets one header and one footer view, and each side is padded by (900 −
     * 840) / 2 = 30 dp. The first back press closes the sort popup and leaves the activity
     * running; the second one finishes it.
     */
    @Test
    @Config(qualifiers = "w900dp-h600dp")
    public void wideScreenPadsTheListAndBackClosesThePopupFirst() {
        MainActivity activity = launch();
        ListView list = list(activity);
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(1, list.getFooterViewsCount());
        assertEquals(ScreenProperties.dpToPx((900 - 840) / 2), list.getPaddingLeft());
        assertEquals(ScreenProperties.dpToPx((900 - 840) / 2), list.getPaddingRight());
        assertEquals(NEWEST_FIRST, titles(activity));

        PopupWindow popup = openPopup(activity);
        pressBack(activity);
        assertFalse(popup.isShowing());
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    /** A row of StoriesMin, as the reader writes it when a story is read or made favourite. */
    private static void saveState(int storyId, boolean read, boolean favourite) {
        // try-with-resources closes the helper, and with it the database, after the write.
        try (StoriesStateDatabaseOpenHelper helper = new StoriesStateDatabaseOpenHelper(context())) {
            // INSERT OR REPLACE overwrites any row with the same _id; voted is always written as
            // 0.
            helper.getWritableDatabase().execSQL(
                    "INSERT OR REPLACE INTO StoriesMin (_id, readingState, favourite, voted) VALUES (?, ?, ?, 0)",
                    new Object[]{storyId, read ? 1 : 0, favourite ? 1 : 0});
        }
    }

    /** The sticky footer's buy item, or null. */
    private static View buyItem(MainActivity activity) throws Exception {
        ViewGroup footer = (ViewGroup) drawer(activity).getStickyFooter();
        // Child 0 of the sticky footer is the buy item; with no footer the result is null.
        return footer == null ? null : footer.getChildAt(0);
    }

    private static Fragment screen(MainActivity activity) {
        // The screen on show is the support fragment in fragment_place.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
    }

    private static String title(MainActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private static ListView list(MainActivity activity) {
        Fragment screen = screen(activity);
        // Null both when there is no fragment and before the fragment's view exists, so waitUntil
        // can poll it before the list is there without an exception.
        return screen == null || screen.getView() == null ? null
                : (ListView) screen.getView().findViewById(R.id.mStoriesListView);
    }

    /** The list's row at a position, as the list draws it. */
    private static View row(MainActivity activity, int position) {
        ListView list = list(activity);
        ListAdapter adapter = list.getAdapter();
        // A list with header or footer views has a HeaderViewListAdapter; unwrapping it makes
        // position 0 the first story, not the header.
        if (adapter instanceof HeaderViewListAdapter)
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        // A null convertView builds a fresh row for the position, whether or not the list has laid
        // it out.
        return adapter.getView(position, null, list);
    }

    /** The titles the list shows, top to bottom; empty while the list is hidden. */
    private static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        ListView list = list(activity);
        // A hidden list counts as empty, which is how the filters show an empty result together
        // with the empty text.
        if (list == null || list.getVisibility() != View.VISIBLE)
            return titles;
        // getCount includes header and footer rows. On the wide screen, for example, 8 − 1 − 1
        // leaves the 6 stories.
        for (int i = 0; i < list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++)
            titles.add(text(row(activity, i), R.id.mStoryTitle));
        return titles;
    }

    /** The empty-list text if it shows, else null. */
    private static String emptyText(MainActivity activity) {
        TextView empty = screen(activity).getView().findViewById(R.id.mEmptyList);
        // Null when the text is hidden, so assertNull checks that the list is not shown as empty.
        return empty.getVisibility() == View.VISIBLE ? empty.getText().toString() : null;
    }

    private static int favouriteMark(MainActivity activity, int position) {
        ImageView mark = row(activity, position).findViewById(R.id.mFavorite);
        // The resource id the drawable was created from, compared against the R.drawable ids.
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A tap on the toolbar's sort and filter item. */
    private static PopupWindow openPopup(MainActivity activity) {
        // The item ignores taps within 100 ms (the app's clock) of the popup closing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.mSortFilterListItem, 0);
        // The latest popup window the application recorded; it must be showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static void pressBack(Activity activity) {
        // Both the down and up events are dispatched, as a real back press sends them; 100 ms of
        // idling lets the popup close or the fragment change run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idleFor(100);
    }
}
