/*
 * Drives the reader, always reached by tapping a title in the All stories list via openStory, and
 * checks that theme, font, size and orientation choices persist into the next reader. The first
 * tests set ReaderPreferences before launch, then read the result from the WebView shadow's last
 * loaded HTML or its last evaluated JavaScript and from the window background. Tests that change
 * read, favourite or vote state sign in first, then read the queued sync actions back as "id
 * action target" strings. The last three tests call ThemeFactory and StoriesManager directly,
 * without any screen.
 */
package ru.melvomex.goodapps1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import galderix.reader.ReaderPreferences;
import galderix.reader.theme.ThemeFactory;
import galderix.reader.theme.ThemeFactory.ThemeTypes;
import ru.melvomex.goodapps1.activities.BuyActivity;
import ru.melvomex.goodapps1.activities.MainActivity;
import ru.melvomex.goodapps1.activities.ReaderActivity;
import ru.melvomex.goodapps1.data.StoriesManager;
import ru.melvomex.goodapps1.data.StoriesManagerAccess;
import ru.melvomex.goodapps1.data.json.sync.actions.JsonSyncAction;
import ru.melvomex.goodapps1.preferences.ClientServicePreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader, opened from the All stories list. */
public class ReaderTest extends AppTestCase {

    @Test
    public void opensStoryWithSavedThemeFontAndSize() {
        // The preferences must be initialised and set before launch, so that the reader builds its
        // HTML from them.
        ReaderPreferences.init(context());
        ReaderPreferences.setTheme(ThemeTypes.DARK);
        ReaderPreferences.setFont("DejaVuSans");
        ReaderPreferences.setTextSize(20);
        // The reader's own title is expected in the action bar, and the story text in the loaded
        // HTML.
        ReaderActivity reader = openStory(launch(), "Дом у озера").get();

        assertEquals("Дом у озера", reader.getSupportActionBar().getTitle().toString());
        String html = webview(reader).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Мы сняли дом у озера на неделю."));
        assertTrue(html.contains("color: #b0b0b0;"));
        assertTrue(html.contains("font-size:20pt; font-family: DejaVuSans;"));
        // The dark theme paints the window background and the toolbar in the same colour,
        // 0xFF121212.
        assertEquals(0xFF121212, background(reader));
        assertEquals(0xFF121212, ((ColorDrawable) reader.findViewById(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void settingsApplyAtOnceAndReachTheNextStory() {
        MainActivity main = launch();
        ActivityController<ReaderActivity> controller = openStory(main, "Дом у озера");
        ReaderActivity reader = controller.get();
        // The same dialog object stays in use for all the following taps, until the configuration
        // change replaces it.
        Dialog menu = settingsMenu(reader);

        // A theme change restyles the open page through JavaScript rather than by reloading it.
        menu.findViewById(R.id.theme_sepia).performClick();
        assertEquals(0xFFF4ECD8, background(reader));
        assertEquals("document.body.style.color=\"#5b4636\";", webview(reader).getLastEvaluatedJavascript());

        // the chosen theme again: the colour picker, whose colours are kept and applied
        menu.findViewById(R.id.theme_sepia).performClick();
        // Clicking the chosen theme again opens the picker as a new dialog, so the queue is idled
        // before the latest dialog is read.
        idleFor(0);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first swatch becomes the background (0xFF303030) and the second the text colour
        // (#d0d0d0), as the assertions after OK show.
        swatch(picker, "#303030").performClick();
        swatch(picker, "#D0D0D0").performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(0xFF303030, background(reader));
        assertEquals("document.body.style.color=\"#d0d0d0\";", webview(reader).getLastEvaluatedJavascript());

        ((Spinner) menu.findViewById(R.id.spinner_fonts)).setSelection(2);
        // The spinner's selection listener fires only once the looper runs. Position 2 is expected
        // to be DejaVuSerif.
        idleFor(0);
        assertEquals("document.body.style.fontFamily = \"DejaVuSerif\";", webview(reader).getLastEvaluatedJavascript());
        menu.findViewById(R.id.button_text_size_bigger).performClick();
        // One step bigger from the starting size is expected to give 14pt.
        assertEquals("document.body.style.fontSize = \"14pt\";", webview(reader).getLastEvaluatedJavascript());
        menu.findViewById(R.id.button_orientation_landscape).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, reader.getRequestedOrientation());

        // turning the device rebuilds the settings menu, which keeps the choices
        Configuration landscape = new Configuration(reader.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The rotation rebuilds the activity and dismisses the old menu; a freshly opened menu
        // must still show landscape as selected.
        controller.configurationChange(landscape);
        assertFalse(menu.isShowing());
        assertTrue(settingsMenu(reader).findViewById(R.id.button_orientation_landscape).isSelected());

        // A second reader opened from the same list must start with the custom colours, font, size
        // and landscape orientation chosen above.
        ReaderActivity next = openStory(main, "Голос в трубке").get();
        assertTrue(webview(next).getLastLoadDataWithBaseURL().data.contains("color: #d0d0d0;  font-size:14pt; font-family: DejaVuSerif;"));
        assertEquals(0xFF303030, background(next));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, next.getRequestedOrientation());
        assertTrue(settingsMenu(next).findViewById(R.id.theme_sepia).isSelected());
    }

    @Test
    public void storyMenuMarksReadAndFavouriteAndShares() {
        // Signing in is needed here because the test reads the queued sync actions.
        signIn();
        MainActivity main = launch();
        ReaderActivity reader = openStory(main, "Лифт на тринадцатый").get();

        storyMenu(reader, "Отметить прочитанной");
        storyMenu(reader, "Добавить в избранное");
        returnTo(main);
        // 0xFF9E9E9E is the title colour the list is expected to use for a read story.
        assertEquals(0xFF9E9E9E, titleView(main, "Лифт на тринадцатый").getCurrentTextColor());
        assertEquals(1, StoriesManager.getInstance().getStoriesReadCount());
        // The story belongs to category 2, whose read count must rise with the global count.
        assertEquals(1, StoriesManager.getInstance().getCategory(2).getReadStoriesCount());
        assertEquals("Лифт на тринадцатый", StoriesManager.getInstance().getFavoritesStoriesList().get(0).getTitle());
        // Each toggle appends its own action rather than replacing an earlier one, so undoing
        // later adds delete entries after the adds.
        assertEquals("[1 add read, 1 add favorite]", queued());

        storyMenu(reader, "Отметить непрочитанной");
        storyMenu(reader, "Убрать из избранного");
        assertTrue(StoriesManager.getInstance().getFavoritesStoriesList().isEmpty());
        assertEquals("[1 add read, 1 add favorite, 1 delete read, 1 delete favorite]", queued());

        storyMenu(reader, "Поделиться");
        // The share goes through a chooser, so the real ACTION_SEND intent sits in its
        // EXTRA_INTENT.
        Intent share = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the title, a newline, then the story URL.
        assertEquals("Лифт на тринадцатый\nhttp://stories.example/story/1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void voteNeedsAPurchaseAndIsKept() {
        signIn();
        MainActivity main = launch();
        ReaderActivity reader = openStory(main, "Соседка сверху").get();

        // Without a purchase the vote action shows the support dialog and records no vote.
        shadowOf(reader).clickMenuItem(R.id.action_vote);
        Dialog support = ShadowDialog.getLatestDialog();
        assertTrue(texts(support.getWindow().getDecorView()).contains("Поддержите проект"));
        ((MaterialDialog) support).getActionButton(DialogAction.POSITIVE).performClick();
        Intent buy = shadowOf(reader).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("from story vote", buy.getStringExtra("from"));
        assertFalse(StoriesManager.getInstance().getStory(2).isVoted());

        // setPaid(false, true) is enough for the vote to go through.
        setPaid(false, true);
        shadowOf(reader).clickMenuItem(R.id.action_vote);
        assertEquals("Спасибо за ваш голос!", ShadowToast.getTextOfLatestToast());
        assertEquals("[2 add voted]", queued());
        // A second vote on the same story is refused with a message and queues nothing new.
        shadowOf(reader).clickMenuItem(R.id.action_vote);
        assertEquals("Вы уже голосовали за эту историю", ShadowToast.getTextOfLatestToast());

        // Resetting the manager and launching again proves that the vote was stored, not only held
        // in memory.
        StoriesManagerAccess.reset();
        launch();
        assertTrue(StoriesManager.getInstance().getStory(2).isVoted());
    }

    @Test
    public void linkToKnownStoryOpensItOtherLinksGoToBrowser() {
        ReaderActivity reader = openStory(launch(), "Последняя электричка").get();
        String link = "http://stories.example/story/1";
        assertTrue(webview(reader).getLastLoadDataWithBaseURL().data.contains("<a href=\"" + link + "\">"));
        WebView webview = reader.findViewById(R.id.reader_webview);

        // A link to a story the list knows opens a new reader, with its id in the storyId extra,
        // instead of loading in the WebView.
        assertTrue(webview(reader).getWebViewClient().shouldOverrideUrlLoading(webview, link));
        Intent story = shadowOf(reader).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), story.getComponent().getClassName());
        assertEquals(1, story.getIntExtra(context().getString(R.string.storyId), -1));

        // Any other link is also intercepted and handed to an ACTION_VIEW intent.
        assertTrue(webview(reader).getWebViewClient().shouldOverrideUrlLoading(webview, "https://example.org/page"));
        Intent browser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/page", browser.getDataString());
    }

    @Test
    public void textSizeStaysWithin7And25() {
        ReaderPreferences.init(context());
        // Starting at 24 puts the upper bound one step away.
        ReaderPreferences.setTextSize(24);
        MainActivity main = launch();
        Dialog menu = settingsMenu(openStory(main, "Дом у озера").get());
        View bigger = menu.findViewById(R.id.button_text_size_bigger);
        View smaller = menu.findViewById(R.id.button_text_size_smaller);

        // The step to 25 reaches the upper bound, so the bigger button disables.
        bigger.performClick();
        assertEquals(25, ReaderPreferences.getTextSize());
        assertFalse(bigger.isEnabled());
        // The cap of 30 stops the loop if the smaller button never disables. 25 minus 18 steps of
        // 1 is the lower bound of 7.
        int steps = 0;
        for (; smaller.isEnabled() && steps < 30; steps++)
            smaller.performClick();
        assertEquals(18, steps);
        assertEquals(7, ReaderPreferences.getTextSize());
        assertTrue(bigger.isEnabled());

        // a reader opened at a bound starts with that button disabled
        Dialog nextMenu = settingsMenu(openStory(main, "Голос в трубке").get());
        // The next story opens at 7, so its smaller button must start disabled and its bigger one
        // enabled.
        assertFalse(nextMenu.findViewById(R.id.button_text_size_smaller).isEnabled());
        assertTrue(nextMenu.findViewById(R.id.button_text_size_bigger).isEnabled());
    }

    @Test
    public void themeNamesBothWays() {
        String[] names = {"white", "sepia", "grey", "dark"};
        ThemeTypes[] types = {ThemeTypes.WHITE, ThemeTypes.SEPIA, ThemeTypes.GREY, ThemeTypes.DARK};
        for (int i = 0; i < types.length; i++) {
            assertEquals(names[i], ThemeFactory.getThemeNameByType(types[i]));
            assertEquals(types[i], ThemeFactory.getThemeTypeByName(names[i]));
        }
        // An unknown name falls back to GREY.
        assertEquals(ThemeTypes.GREY, ThemeFactory.getThemeTypeByName("blue"));
    }

    @Test
    public void storyByUrl() {
        StoriesManager.getInstance().init(context());
        // Only the exact story URL maps to an id; a longer path or another host gives -1.
        assertEquals(3, StoriesManager.getInstance().getStory("http://stories.example/story/3"));
        assertEquals(-1, StoriesManager.getInstance().getStory("http://stories.example/story/3/comments"));
        assertEquals(-1, StoriesManager.getInstance().getStory("https://example.org/page"));
    }

    /** Taps the story with this title in the All stories list and starts the reader it asks for. */
    private static ActivityController<ReaderActivity> openStory(MainActivity main, String title) {
        ListView list = main.findViewById(R.id.mStoriesListView);
        // getPositionForView works only on a laid-out child, which titleView guarantees by
        // scrolling to it.
        int position = list.getPositionForView(titleView(main, title));
        // Children cover only the visible rows, so the child index is the adapter position minus
        // the first visible position.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), intent.getComponent().getClassName());
        // The reader is built from the intent the list started, which carries the story id.
        return Robolectric.buildActivity(ReaderActivity.class, intent).setup();
    }

    /** The title of a row the list shows, scrolled to. */
    private static TextView titleView(MainActivity main, String title) {
        ListView list = main.findViewById(R.id.mStoriesListView);
        for (int i = 0; i < list.getCount(); i++) {
            // Each position is scrolled to and the looper idled, so that rows beyond the first
            // screen get laid out before their titles are compared.
            list.setSelection(i);
            idleFor(0);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView view = list.getChildAt(c).findViewById(R.id.mStoryTitle);
                if (view != null && title.contentEquals(view.getText()))
                    return view;
            }
        }
        // Reached only when no laid-out row showed this title.
        throw new AssertionError("no story " + title);
    }

    private static Dialog settingsMenu(ReaderActivity reader) {
        // Each call opens a new settings dialog, which must be showing before it is returned.
        shadowOf(reader).clickMenuItem(R.id.action_reader_settings);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the story menu from its toolbar item and taps the entry with this label. */
    private static void storyMenu(ReaderActivity reader, String label) {
        shadowOf(reader).clickMenuItem(R.id.action_story_menu);
        // The story menu is a popup whose content view is a ListView.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            // A fresh row is built from the adapter for each entry, so labels can be matched even
            // for rows not on screen.
            View row = items.getAdapter().getView(i, null, items);
            if (texts(row).contains(label)) {
                items.performItemClick(row, i, items.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    private static View swatch(Dialog picker, String colour) {
        ArrayList<View> views = new ArrayList<>();
        // Swatches are found by a content description containing the colour text, and the first
        // match is used.
        picker.getWindow().getDecorView().findViewsWithText(views, colour, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return views.get(0);
    }

    private static ShadowWebView webview(ReaderActivity reader) {
        return shadowOf((WebView) reader.findViewById(R.id.reader_webview));
    }

    private static int background(ReaderActivity reader) {
        // The cast assumes that themes paint the decor view with a plain colour.
        return ((ColorDrawable) reader.getWindow().getDecorView().getBackground()).getColor();
    }

    private static void signIn() {
        // Setting a login on the sync preferences is what counts as signed in for these tests.
        ClientServicePreferences.getInstance().init(context()).getSyncPreferences().setUserLogin("reader@example.org");
    }

    /** The sync actions queued since the last sync, as "id action target". */
    private static String queued() {
        List<String> actions = new ArrayList<>();
        // getActions(true) supplies the pending actions that the test reads in queue order.
        for (JsonSyncAction action : ClientServicePreferences.getInstance().getSyncPreferences().getActionsManager().getActions(true).actions)
            actions.add(action.Id + " " + action.Action + " " + action.Target);
        return actions.toString();
    }
}
