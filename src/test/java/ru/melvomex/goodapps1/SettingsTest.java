/*
 * Drives the settings screens as a user would and checks what they change elsewhere: reading times
 * in MainActivity's list, the new-story and sync timers that UpdateService keeps, the new-version
 * dialog, the service intent sent when MainActivity is destroyed, and the stored defaults. Each
 * test launches MainActivity and reaches SettingsActivity or SyncSettingsActivity by building it
 * from the intent MainActivity started. Preferences are tapped through click and choose, which go
 * through the real preference list and its dialogs. Timer checks read UpdateService's private
 * fields, so startService must run before timer, and the mService it sets is what stopTimers
 * cancels after each test.
 */
package ru.melvomex.goodapps1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;


import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Timer;
import java.util.function.Predicate;

import ru.melvomex.goodapps1.activities.MainActivity;
import ru.melvomex.goodapps1.activities.SettingsActivity;
import ru.melvomex.goodapps1.activities.SyncSettingsActivity;
import ru.melvomex.goodapps1.dialogs.NewVersionDialog;
import ru.melvomex.goodapps1.preferences.ClientServicePreferences;
import ru.melvomex.goodapps1.services.UpdateService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app settings and the sync settings. */
public class SettingsTest extends AppTestCase {
    /**
     * Names of UpdateService's private timer fields as read through field(); they must match the
     * service's declarations.
     */
    private static final String UPDATES = "mStoriesUpdateTimer", SYNCS = "mSyncTimer";
    private UpdateService mService;

    /** The service's timers would otherwise run on into the next tests. */
    @After
    public void stopTimers() {
        // Both timers are cancelled. A null mService means the test never built the service, so
        // there is nothing to stop.
        for (String name : new String[]{UPDATES, SYNCS}) {
            if (mService != null && timer(name) != null)
                ((Timer) timer(name)).cancel();
        }
    }

    /**
     * The default speed is 220 words per minute (see freshInstallGetsEveryDefault). The first
     * row's story has 131 words, about 0.6 minutes at 220 and 0.87 at 150, and the labels expected
     * for them are 0.5 min and 1 min.
     */
    @Test
    public void readingSpeedFromDrawerSettingsChangesReadingTimes() {
        MainActivity main = launch();
        assertEquals("0.5 мин", firstDuration(main));

        ActivityController<SettingsActivity> settings = openSettings(main);
        assertEquals("Настройки", settings.get().getSupportActionBar().getTitle().toString());
        choose(settings.get(), R.string.pref_speed_key, "150 слов в минуту");
        // The settings activity is closed first; MainActivity is then returned to, and its list
        // must show times at the new speed.
        settings.pause().stop().destroy();
        returnTo(main);
        assertEquals("1 мин", firstDuration(main));
    }

    /**
     * The first click turns new-story checks off and must drop the timer; the second turns them on
     * and must build a new Timer object. A new frequency must replace the timer again; 3600000 ms
     * is one hour.
     */
    @Test
    public void newStoriesSettingsRestartOrStopTheUpdateTimer() {
        MainActivity main = launch();
        startService();
        Object first = timer(UPDATES);
        assertNotNull(first);
        AppCompatActivity settings = openSettings(main).get();

        click(settings, R.string.pref_check_new_stories_key);
        assertNull(timer(UPDATES));
        click(settings, R.string.pref_check_new_stories_key);
        Object second = timer(UPDATES);
        assertNotNull(second);
        // assertNotSame shows the timer was rebuilt, not kept from before the switch was turned
        // off.
        assertNotSame(first, second);
        choose(settings, R.string.pref_check_new_stories_frequency_key, "Каждый час");
        assertEquals(3600000, ClientServicePreferences.getInstance().getUpdatePreferences().getCheckNewStoriesFrequency());
        assertNotNull(timer(UPDATES));
        assertNotSame(second, timer(UPDATES));
    }

    /**
     * mJsonNewVersionResponse is static, so it is cleared first; otherwise a value left by an
     * earlier test would satisfy the wait below at once.
     */
    @Test
    public void versionCheckOffStopsNewVersionDialog() throws Exception {
        Field response = NewVersionDialog.class.getDeclaredField("mJsonNewVersionResponse");
        response.setAccessible(true);
        response.set(null, null);
        MainActivity main = launch();
        // what a later start does: ask the server, which knows a newer release
        NewVersionDialog.check(main);
        // The dialog is only looked for once the server's answer is stored in the static field.
        waitUntil(() -> response.get(null) != null);

        AppCompatActivity settings = openSettings(main).get();
        // With the version check off, moving to another list screen must not show the dialog; with
        // it back on, the next move must show it.
        click(settings, R.string.pref_check_new_version_key);
        select(main, "DRAWER_ITEM_FAVORITES");
        assertFalse(newVersionShown());
        click(settings, R.string.pref_check_new_version_key);
        select(main, "DRAWER_ITEM_ALL_STORIES");
        assertTrue(newVersionShown());
    }

    /**
     * The sync settings are reached from the sync screen's toolbar item, which must be visible
     * there. 900000 ms is 15 minutes: the new frequency must replace the sync timer, and the
     * sync-enabled switch must drop the timer and then bring it back.
     */
    @Test
    public void syncSettingsFromSyncScreenRestartTheSyncTimer() {
        // A login is stored in the sync preferences before MainActivity starts.
        signIn();
        MainActivity main = launch();
        setPaid(true, false);
        startService();
        select(main, "DRAWER_ITEM_SYNC");
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The intent MainActivity started is handed to a new SyncSettingsActivity, as the system
        // would do.
        SyncSettingsActivity settings = Robolectric.buildActivity(SyncSettingsActivity.class, intent).setup().get();
        assertEquals("Настройки синхронизации", settings.getSupportActionBar().getTitle().toString());
        Object first = timer(SYNCS);

        choose(settings, R.string.pref_sync_frequency_key, "Каждые 15 минут");
        assertEquals(900000, ClientServicePreferences.getInstance().getSyncPreferences().getSyncsFrequency());
        assertNotNull(timer(SYNCS));
        assertNotSame(first, timer(SYNCS));
        click(settings, R.string.pref_sync_enabled_key);
        assertNull(timer(SYNCS));
        click(settings, R.string.pref_sync_enabled_key);
        assertNotNull(timer(SYNCS));
    }

    /**
     * With the default sync frequency "-1", destroying MainActivity starts UpdateService with
     * action_send_sync set; once the frequency is 900000 ms, destroying it starts no service.
     */
    @Test
    public void syncOnExitIsSentWhenMainActivityIsDestroyed() {
        signIn();
        Intent sync = exit(launch());
        assertEquals(UpdateService.class.getName(), sync.getComponent().getClassName());
        assertTrue(sync.getBooleanExtra("action_send_sync", false));

        // with a timed sync nothing is sent on exit
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString(context().getString(R.string.pref_sync_frequency_key), "900000").commit();
        // exit clears earlier started services first, so null here means this destroy started
        // none.
        assertNull(exit(launch()));
    }

    /**
     * Map.equals compares the whole map, so any extra stored key, or a value of another type such
     * as "220" as a string instead of the integer 220, fails the test.
     */
    @Test
    public void freshInstallGetsEveryDefault() {
        launch();
        Map<String, Object> expected = Map.of("pref_speed", 220, "pref_check_new_stories", true,
                "pref_check_new_stories_frequency", "86400000", "pref_check_new_stories_wifi", false,
                "pref_check_new_version", true, "pref_sync_enabled", true, "pref_sync_frequency", "-1",
                "pref_sync_wifi", false);
        assertEquals(expected, PreferenceManager.getDefaultSharedPreferences(context()).getAll());
    }

    /** Closes the app with the full version; returns the service it starts then, if any. */
    private static Intent exit(MainActivity main) {
        // The on-exit behaviour is checked with the full version, as set here.
        setPaid(true, false);
        // Drops the services started earlier, such as the one MainActivity started at launch, so
        // the next started service can only come from onDestroy.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // onDestroy is called directly, without pause or stop first.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        // Null when the destroy started no service.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    private static ActivityController<SettingsActivity> openSettings(MainActivity main) {
        select(main, "DRAWER_ITEM_SETTINGS");
        // The drawer's settings item starts SettingsActivity rather than swapping a fragment;
        // setup then runs create, start and resume on the activity built from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    /** Taps the preference with this key in the screen's list. */
    private static void click(AppCompatActivity settings, int key) {
        // The settings screen is a framework PreferenceFragment, so it is found through the
        // framework fragment manager, not the support one.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_container);
        Preference preference = fragment.findPreference(settings.getString(key));
        // Items of a preference list are the Preference objects themselves, matched by identity.
        // Tapping the row runs the same path a touch does, so list preferences open their dialog
        // and checkboxes toggle.
        tap(fragment.getView().findViewById(android.R.id.list), item -> item == preference);
    }

    /** Opens a list preference and taps one of its entries. */
    private static void choose(AppCompatActivity settings, int key, String entry) {
        click(settings, key);
        // The dialog that the list preference just opened is the latest dialog; its entries are
        // matched by their text.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), item -> entry.equals(item.toString()));
    }

    /**
     * Taps only the first matching item; finding none fails the test, so a renamed entry shows up
     * as an error.
     */
    private static void tap(ListView list, Predicate<Object> match) {
        for (int i = 0; i < list.getCount(); i++) {
            if (match.test(list.getItemAtPosition(i))) {
                // getView with a null convertView builds a fresh row for the click, whether or not
                // that row is laid out.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                // idleFor(0) runs the work the click posted to the main looper before the next
                // assertion.
                idleFor(0);
                return;
            }
        }
        throw new AssertionError("nothing to tap");
    }

    /** The reading time in the list's first row: the newest story, Дом у озера, 131 words. */
    private static String firstDuration(MainActivity main) {
        // getChildAt(0) is the first laid-out row, so the list must already be drawn.
        ListView list = main.findViewById(R.id.mStoriesListView);
        return ((TextView) list.getChildAt(0).findViewById(R.id.mDuration)).getText().toString();
    }

    /** Creates UpdateService from the intent MainActivity started it with. */
    private void startService() {
        // MainActivity's launch must have started UpdateService; the service is built from that
        // intent and gets onCreate, then onStartCommand with flags 0 and start id 1.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), intent.getComponent().getClassName());
        mService = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
    }

    private Object timer(String name) {
        // Needs startService first, since mService is the instance whose field is read.
        return field(UpdateService.class, mService, name);
    }

    private static boolean newVersionShown() {
        // Only dialogs still showing count, because dismissed dialogs stay in getShownDialogs.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("Доступна новая версия"))
                return true;
        }
        return false;
    }

    private static void signIn() {
        // The preferences are initialised with the test context before the login is written.
        ClientServicePreferences.getInstance().init(context()).getSyncPreferences().setUserLogin("reader@example.org");
    }
}
