/*
 * Checks the statistics, about, changelog, rate-dialog and banner behaviour of MainActivity, with
 * helpers that start the app again and inspect what each start shows. Navigation goes through the
 * drawer via select, and screens that load asynchronously are polled with waitUntil. start builds
 * a fresh MainActivity from the launcher intent, and rateDialogOnStart looks only at dialogs shown
 * by that one start. Paid state is switched with setPaid, and leaving and re-entering a screen
 * rebuilds it with the new state.
 */
package ru.melvomex.goodapps1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdView;
import com.pascalwelsch.holocircularprogressbar.HoloCircularProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import ru.melvomex.goodapps1.activities.BuyActivity;
import ru.melvomex.goodapps1.activities.MainActivity;
import ru.melvomex.goodapps1.data.StoriesManager;
import ru.melvomex.goodapps1.data.Story;
import ru.melvomex.goodapps1.dialogs.ChangelogDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Statistics, about, the changelog on a new version, the rate dialog and the ads of the list screens.
 */
public class ScreensTest extends AppTestCase {

    @Test
    public void statisticsShowsTheCountsSharesThemAndOffersTheFullVersionUntilBought() {
        MainActivity activity = launch();
        List<Story> stories = StoriesManager.getInstance().getAllStoriesList();
        // Marking two stories read and one favourite gives known counts: 2 of 6 read, 1 favourite.
        for (Story story : stories.subList(0, 2)) {
            story.setRead(true);
            StoriesManager.getInstance().setStoryRead(story);
        }
        stories.get(2).setFavorite(true);
        StoriesManager.getInstance().setStoryFavorite(stories.get(2));

        select(activity, "DRAWER_ITEM_STATISTICS");
        View screen = activity.findViewById(R.id.fragment_place);
        // The counts load asynchronously. 2 out of 6 is 33.33%, and 1/3 is the progress ring's
        // value.
        waitUntil(() -> texts(screen).contains("33.33%"));
        assertEquals("Статистика", activity.getSupportActionBar().getTitle());
        assertTrue(texts(screen).containsAll(List.of("2", "из 6", "1")));
        assertEquals(1 / 3f, ((HoloCircularProgressBar) screen.findViewById(R.id.statistics_progress)).getProgress(), 0.001f);

        shadowOf(activity).clickMenuItem(R.id.action_talk);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Прочитано 2 историй из 6. " + activity.getString(R.string.share_text),
                share.getStringExtra(Intent.EXTRA_TEXT));

        screen.findViewById(R.id.statistics_buy_button).performClick();
        assertBuyScreenStarted(activity, "from statistics");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.statistics_buy_panel).getVisibility());

        // After the full version is bought, the screen is left and reopened so that it is rebuilt
        // without the buy panel.
        setPaid(true, false);
        select(activity, "DRAWER_ITEM_ALL_STORIES");
        select(activity, "DRAWER_ITEM_STATISTICS");
        waitUntil(() -> texts(activity.findViewById(R.id.fragment_place)).contains("33.33%"));
        assertEquals(View.GONE, activity.findViewById(R.id.statistics_buy_panel).getVisibility());

        // leaving before the counts have loaded: the loads run once the screen is gone
        List<Runnable> loads = new ArrayList<>();
        // Async tasks are queued instead of run, so that the statistics loads can be held back
        // until after the screen is left.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        select(activity, "DRAWER_ITEM_ALL_STORIES");
        select(activity, "DRAWER_ITEM_STATISTICS");
        select(activity, "DRAWER_ITEM_FAVORITES");
        idleFor(500);
        // The held-back loads run only after favourites has replaced statistics; they must not
        // throw or bring the statistics title back.
        loads.forEach(Runnable::run);
        idleFor(100);
        assertEquals("Избранное", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void aboutShowsTheVersionAndOpensChangelogStoreBuyScreenPolicyAndShare() {
        MainActivity activity = launch();
        // The first launch shows the changelog, which must be closed before the about screen is
        // checked.
        assertChangelogShown(activity); // the first start's, closed here
        select(activity, "DRAWER_ITEM_ABOUT");
        View screen = activity.findViewById(R.id.fragment_place);
        assertEquals("О программе", activity.getSupportActionBar().getTitle());
        // The version shown on the about screen is 3.5.1.
        assertTrue(texts(screen).contains("3.5.1"));

        screen.findViewById(R.id.changelog_btn).performClick();
        assertChangelogShown(activity);

        screen.findViewById(R.id.rateonmarket_btn).performClick();
        assertView(activity, "market://details?id=ru.melvomex.goodapps1");

        screen.findViewById(R.id.buy_fullversion_btn).performClick();
        assertBuyScreenStarted(activity, "from about");

        screen.findViewById(R.id.policy_text).performClick();
        assertView(activity, "http://app-updates.example/android/privacypolicy.html");

        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Страшные истории", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theFirstStartOfThisVersionShowsTheChangelogAndLaterStartsCheckForANewVersion() {
        MainActivity first = launch();
        // The first start of a version shows the changelog, and it does not check for a newer
        // version.
        assertChangelogShown(first);
        assertFalse(newVersionChecked());

        MainActivity second = start();
        // A later start skips the changelog, and the version check is confirmed through its logged
        // URL.
        assertNull(second.getSupportFragmentManager().findFragmentByTag("changelog"));
        waitUntil(ScreensTest::newVersionChecked);
    }

    @Test
    public void theRateDialogComesOnTheTenthStartWithANetworkAndItsButtonsDoAsTheyPromise() {
        MainActivity activity = launch();
        // launch() is start 1 and this loop makes starts 2 to 9. The tenth start, below, has no
        // network, so no dialog appears.
        for (int i = 2; i <= 9; i++)
            start();
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNull(rateDialogOnStart());
        // With the network restored, the next start shows the dialog. "Later" resets the count, so
        // the next nine starts show nothing and the tenth shows it again.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // later: the count starts again
        rateDialogOnStart().getActionButton(DialogAction.NEUTRAL).performClick();
        for (int i = 1; i <= 9; i++)
            assertNull(rateDialogOnStart());

        // now: opens the store and never asks again
        rateDialogOnStart().getActionButton(DialogAction.POSITIVE).performClick();
        // "Rate now" opens the store page, and ten more starts show no dialog.
        assertView(activity, "market://details?id=ru.melvomex.goodapps1");
        for (int i = 1; i <= 10; i++)
            assertNull(rateDialogOnStart());
    }

    @Test
    public void theRateDialogsNeverButtonStopsItForGood() {
        launch();
        for (int i = 2; i <= 9; i++)
            start();
        // Here the tenth start has a network, so the dialog appears at once. "Never" stops it for
        // at least ten further starts.
        rateDialogOnStart().getActionButton(DialogAction.NEGATIVE).performClick();
        for (int i = 1; i <= 10; i++)
            assertNull(rateDialogOnStart());
    }

    @Test
    public void listScreensShowTheBannerUnlessTheFullVersionOrNoAdsIsBought() {
        MainActivity activity = launch();
        // The banner loads asynchronously, so its appearance is polled.
        waitUntil(() -> bannerShown(activity));

        setPaid(false, true);
        select(activity, "DRAWER_ITEM_FAVORITES");
        // A fixed idle gives the banner time to appear before its absence is asserted.
        idleFor(200);
        assertFalse(bannerShown(activity));

        setPaid(true, false);
        select(activity, "DRAWER_ITEM_TAGS");
        idleFor(200);
        assertFalse(bannerShown(activity));

        // With both purchases cleared, the banner must come back on the next list screen.
        setPaid(false, false);
        select(activity, "DRAWER_ITEM_ALL_STORIES");
        waitUntil(() -> bannerShown(activity));
    }

    private static boolean bannerShown(Activity activity) {
        AdView banner = activity.findViewById(R.id.adView);
        // The view may be missing from a screen, so null counts as not shown. The banner must be
        // visible and contain the text "Реклама".
        return banner != null && banner.getVisibility() == View.VISIBLE && texts(banner).contains("Реклама");
    }

    /** Starts the app again from the launcher while it already runs. */
    private static MainActivity start() {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // Each call builds a new MainActivity, so every call counts as one more start for the
        // changelog and rate-dialog logic.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil(() -> activity.findViewById(R.id.mStoriesListView) != null);
        return activity;
    }

    /** The rate dialog shown by one more start, or null. */
    private static MaterialDialog rateDialogOnStart() {
        // Counting the dialogs shown before the start limits the search to those this start
        // showed.
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs.subList(shown, dialogs.size())) {
            // A dialog counts only if it is a MaterialDialog that is still showing and titled
            // "Оцените приложение".
            if (dialog instanceof MaterialDialog && dialog.isShowing()
                    && "Оцените приложение".equals(((MaterialDialog) dialog).getTitleView().getText().toString()))
                return (MaterialDialog) dialog;
        }
        return null;
    }

    private static boolean newVersionChecked() {
        // The version check is detected from the URL it logs under the tag "TAG", matched exactly.
        return ShadowLog.getLogsForTag("TAG").stream().anyMatch(log ->
                log.msg.equals("url = http://app-updates.example/android/api/v1/updates/checkversion.php?version=15030501"));
    }

    private static void assertChangelogShown(MainActivity activity) {
        // The changelog is a dialog fragment that needs a moment on the looper before its dialog
        // exists.
        idleFor(100);
        ChangelogDialog changelog = (ChangelogDialog) activity.getSupportFragmentManager().findFragmentByTag("changelog");
        MaterialDialog dialog = (MaterialDialog) changelog.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Что нового", dialog.getTitleView().getText().toString());
        WebView page = dialog.getCustomView().findViewById(R.id.changelog_webview);
        assertEquals("file:///android_asset/changelog.html", shadowOf(page).getLastLoadedUrl());
        // Dismissing it leaves no open changelog for the next check or test step.
        dialog.dismiss();
    }

    private static void assertView(Activity activity, String uri) {
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getDataString());
    }

    private static void assertBuyScreenStarted(Activity activity, String from) {
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(from, buy.getStringExtra(BuyActivity.KEY_FROM));
    }
}
