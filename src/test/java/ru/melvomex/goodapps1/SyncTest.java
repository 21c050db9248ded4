/*
 * Runs cloud sync, local backup, background fetching of new stories and the new-version prompt
 * through MainActivity's screens, with the stub server in the server field answering requests and
 * UpdateService driven by hand. start builds MainActivity with a kept controller and waits until
 * stories are loaded and the order id is set again; quit destroys it. runStartedServices hands
 * every intent the app passed to startService to one UpdateService held in service, numbering
 * start ids as the system would. The service and a static field of NewVersionDialog outlive each
 * call within a test, so endAppProcess destroys the service and clears that field after every
 * test. Accounts on the server outlive tests, which is why every sign-up uses uniqueLogin.
 */
package ru.melvomex.goodapps1;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bluelinelabs.logansquare.LoganSquare;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import np.NPFog;

import ru.melvomex.goodapps1.activities.BuyActivity;
import ru.melvomex.goodapps1.activities.MainActivity;
import ru.melvomex.goodapps1.data.StoriesManager;
import ru.melvomex.goodapps1.data.StoriesManagerAccess;
import ru.melvomex.goodapps1.data.Story;
import ru.melvomex.goodapps1.data.json.updates.JsonStoriesContainer;
import ru.melvomex.goodapps1.dialogs.NewVersionDialog;
import ru.melvomex.goodapps1.preferences.ClientServicePreferences;
import ru.melvomex.goodapps1.preferences.InAppPreferences;
import ru.melvomex.goodapps1.services.UpdateService;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cloud sync, backup, new stories and new app version, each as a user runs it from the app, with
 * the stub server.
 */
public class SyncTest extends AppTestCase {
    /**
     * Controller of the MainActivity last built by start; quit ends it through this.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Null until runStartedServices builds the service, and null again after stopService.
     */
    private ServiceController<UpdateService> service;
    /**
     * Grows by one for each delivered intent and is never reset within a test.
     */
    private int startId;

    /**
     * Without the full version the sync screen shows the lite panel and hides the sign-in panel;
     * the panel's button opens BuyActivity with from set to "from cloud sync".
     */
    @Test
    public void liteVersionShowsLitePanelWhoseButtonOpensBuyScreen() throws Exception {
        MainActivity activity = start();
        View sync = openDrawerItem(activity, "DRAWER_ITEM_SYNC");
        assertShown(sync, R.id.layout_lite);
        assertEquals(View.GONE, sync.findViewById(R.id.layout_before_login).getVisibility());
        sync.findViewById(R.id.button_become_pro).performClick();
        assertBuyScreenOpened(activity, "from cloud sync");
    }

    /**
     * Empty fields give both errors, and 21-character values are too long for register, so nothing
     * is sent. The server says a new login does not exist; after registering, the after-login
     * panel shows and the server read count shows as never. After logging out, registering the
     * same login reports a duplicate and a wrong password is refused before a correct sign-in.
     */
    @Test
    public void registerSignInTheirErrorsAndLogOut() throws Exception {
        MainActivity activity = start();
        setPaid(true, false);
        View sync = openDrawerItem(activity, "DRAWER_ITEM_SYNC");
        assertShown(sync, R.id.layout_before_login);
        TextInputLayout login = sync.findViewById(R.id.input_login_wrapper);
        TextInputLayout password = sync.findViewById(R.id.input_password_wrapper);

        sync.findViewById(R.id.button_login).performClick();
        assertEquals("Введите логин Введите пароль", login.getError() + " " + password.getError());
        type(login, "l23456789012345678901");
        // Setting new text clears the login error.
        assertEquals("typing clears the error", null, login.getError());
        type(password, "p23456789012345678901");
        sync.findViewById(R.id.button_register).performClick();
        assertEquals("Слишком длинный логин Слишком длинный пароль", login.getError() + " " + password.getError());
        // The progress view staying invisible shows the local checks stopped the request before
        // anything was sent.
        assertEquals("nothing sent", View.INVISIBLE, sync.findViewById(R.id.sync_progress).getVisibility());

        String user = uniqueLogin();
        type(login, user);
        type(password, "secret");
        assertEquals("Пользователь не существует", errorAfterClick(sync, R.id.button_login, login));
        signIn(sync, user, "secret", R.id.button_register);
        assertEquals(View.GONE, sync.findViewById(R.id.layout_before_login).getVisibility());
        assertEquals("Вы вошли как " + user, text(sync, R.id.sync_user_login));
        assertEquals("никогда", text(sync, R.id.sync_server_read));

        shadowOf(activity).clickMenuItem(R.id.action_log_out);
        assertShown(sync, R.id.layout_before_login);
        assertEquals(View.GONE, sync.findViewById(R.id.layout_after_login).getVisibility());
        assertFalse(syncPreferences().isUserLoggedIn());

        assertEquals("Такой пользователь уже существует", errorAfterClick(sync, R.id.button_register, login));
        type(password, "wrong");
        assertEquals("Неверный пароль", errorAfterClick(sync, R.id.button_login, password));
        signIn(sync, user, "secret", R.id.button_login);
        assertEquals(user, syncPreferences().getUserLogin());
    }

    /**
     * Marks made before sign-in (story 1 favourite, story 2 read) and after it (story 3 favourite)
     * all reach the server, which then counts 2 favourites and 1 read. A second device with
     * cleared app data signs in to the same account, and after a sync it has the same marks:
     * stories 3 and 1 in favourites but not 2, and one read story.
     */
    @Test
    public void syncNowSendsExportThenActionsAndSecondDeviceGetsTheSameMarks() throws Exception {
        MainActivity activity = start();
        setPaid(true, false);
        toggle(1, true);
        toggle(2, false);
        View sync = openDrawerItem(activity, "DRAWER_ITEM_SYNC");
        String user = uniqueLogin();
        signIn(sync, user, "pass", R.id.button_register);
        toggle(3, true);

        List<String> buttonTexts = syncNow(sync);
        // The watcher must have seen the in-progress label; the list of texts is the failure
        // message.
        assertTrue(buttonTexts.toString(), buttonTexts.contains("Синхронизация…"));
        assertEquals("Синхронизировать", text(sync, R.id.button_sync_now));
        assertEquals("2 1", text(sync, R.id.sync_server_favorites) + " " + text(sync, R.id.sync_server_read));
        // The last sync date is today's, in dd.MM.yyyy form.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), text(sync, R.id.sync_last_date));
        assertTrue(shownTexts(activity).contains("Синхронизация завершена"));
        String firstDeviceMarks = marks();
        assertEquals("1:F 2:R 3:F", firstDeviceMarks);

        // the second device: its own app data, signed in to the same account
        quit();
        clearAppData();
        activity = start();
        setPaid(true, false);
        assertEquals("", marks());
        sync = openDrawerItem(activity, "DRAWER_ITEM_SYNC");
        signIn(sync, user, "pass", R.id.button_login);
        syncNow(sync);
        View favorites = openDrawerItem(activity, "DRAWER_ITEM_FAVORITES");
        waitUntil(() -> texts(favorites).contains("Последняя электричка"));
        assertTrue(texts(favorites).contains("Лифт на тринадцатый"));
        assertFalse(texts(favorites).contains("Соседка сверху"));
        assertEquals(firstDeviceMarks, marks());
        View statistics = openDrawerItem(activity, "DRAWER_ITEM_STATISTICS");
        waitUntil(() -> text(statistics, R.id.statistics_read_stories).equals("1"));
    }

    /**
     * Three cases in a row, on one service: Wi-Fi-only with Wi-Fi disconnected, the on-exit
     * default, and a 15-minute timer.
     */
    @Test
    public void backgroundSyncOnlyOnWifiOnExitAndByTimer() throws Exception {
        MainActivity activity = start();
        setPaid(true, false);
        // Delivers MainActivity's start intent, so the service and its timers exist before the
        // sync settings change below.
        runStartedServices();
        View sync = openDrawerItem(activity, "DRAWER_ITEM_SYNC");
        signIn(sync, uniqueLogin(), "pass", R.id.button_register);
        toggle(5, false);

        // only on Wi-Fi, and there is none: the app says so and sends nothing
        settings().edit().putBoolean("pref_sync_wifi", true).commit();
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registers a Wi-Fi network whose state is DISCONNECTED.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        sync.findViewById(R.id.button_sync_now).performClick();
        runStartedServices();
        waitUntil(() -> shownTexts(activity).contains("Нет подключения к Wi-Fi"));
        // A last sync time of -1 means no sync has happened, and the initial data has not been
        // sent either.
        assertEquals(-1, syncPreferences().getLastSyncTime());
        assertFalse(syncPreferences().getInitialSyncDataSent());
        assertEquals("никогда", text(sync, R.id.sync_server_read));

        // "on exit" (the default frequency): leaving the app syncs
        settings().edit().putBoolean("pref_sync_wifi", false).commit();
        // quit destroys MainActivity, which starts the on-exit sync; runStartedServices delivers
        // it. Story 5 marked read gives the server 1 read story and 0 favourites.
        quit();
        runStartedServices();
        // The stored server favourites count stays at -1 until a sync stores the server's state.
        waitUntil(() -> syncPreferences().getServerStateFavorites() != -1);
        assertEquals(1, syncPreferences().getServerStateRead());
        assertEquals(0, syncPreferences().getServerStateFavorites());

        // every 15 minutes, the last sync 20 minutes ago: the service's timer syncs by itself
        toggle(4, true);
        // The last sync was 20 minutes ago with a 900000 ms (15 minute) frequency, so a sync is
        // due. No intent is delivered here, so only the service's timer can bring the server
        // favourites count to 1.
        syncPreferences().setLastSyncTime(System.currentTimeMillis() - 20 * 60 * 1000);
        settings().edit().putString("pref_sync_frequency", "900000").commit();
        waitUntil(() -> syncPreferences().getServerStateFavorites() == 1);
        // Null means no pending actions are left after the timer's sync.
        assertEquals(null, syncPreferences().getActionsManager().getActions(true));
    }

    /**
     * The sync starts from a bare service intent with action_send_sync, not from the sync screen's
     * button, and the initial data must still be sent.
     */
    @Test
    public void aSyncThatNoScreenPreparedSendsTheExportItself() throws Exception {
        MainActivity activity = start();
        setPaid(true, false);
        signIn(openDrawerItem(activity, "DRAWER_ITEM_SYNC"), uniqueLogin(), "pass", R.id.button_register);
        toggle(2, true);
        context().startService(new Intent(context(), UpdateService.class).putExtra("action_send_sync", true));
        runStartedServices();
        waitUntil(() -> syncPreferences().getServerStateFavorites() == 1);
        assertTrue(syncPreferences().getInitialSyncDataSent());
    }

    /**
     * The server is stopped after registering, so the first sync fails. The wait needs the button
     * enabled again and the error text whose string resource id NPFog.d returns. The initial-data
     * flag must stay false.
     */
    @Test
    public void aFirstSyncWithTheServerDownEndsWithTheNetworkError() throws Exception {
        MainActivity activity = start();
        setPaid(true, false);
        View sync = openDrawerItem(activity, "DRAWER_ITEM_SYNC");
        signIn(sync, uniqueLogin(), "pass", R.id.button_register);
        server.stop();
        try {
            sync.findViewById(R.id.button_sync_now).performClick();
            runStartedServices();
            waitUntil(() -> sync.findViewById(R.id.button_sync_now).isEnabled()
                    && shownTexts(activity).contains(activity.getString(NPFog.d(2144981068))));
        } finally {
            // The finally block restarts the server on 80 and 443 even when the wait fails, so
            // that later tests have it.
            server = StubServer.start(80, 443);
        }
        assertFalse(syncPreferences().getInitialSyncDataSent());
    }

    /**
     * The timers are read before the destroy, because stopService sets service to null.
     * Timer.schedule throws IllegalStateException on a cancelled Timer, so each throw shows that
     * its timer was cancelled.
     */
    @Test
    public void theServiceCancelsItsTimersWhenDestroyed() throws Exception {
        start();
        setPaid(true, false);
        runStartedServices();
        List<Timer> timers = new ArrayList<>();
        for (String name : new String[]{"mStoriesUpdateTimer", "mSyncTimer"})
            timers.add((Timer) field(UpdateService.class, service.get(), name));
        stopService();
        for (Timer timer : timers)
            assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() { public void run() { } }, 1000));
    }

    /**
     * The fetched update is kept as JSON in the update preferences and parsed here with
     * LoganSquare: 3 stories and 1 tag. The next start applies it: it shows the count message,
     * clears the stored update and brings the total to 9 stories (6 plus 3).
     */
    @Test
    public void newStoriesAreFetchedInBackgroundAndAddedAtTheNextStart() throws Exception {
        start();
        setPaid(true, false);
        runStartedServices();
        // the update timer's first check runs 5 seconds after the service starts
        ClientServicePreferences.UpdatePreferences updates = ClientServicePreferences.getInstance().getUpdatePreferences();
        waitUntil(() -> !updates.getUpdate().isEmpty());
        JsonStoriesContainer update = LoganSquare.parse(updates.getUpdate(), JsonStoriesContainer.class);
        assertEquals("stories 7-9 and tag 4", "3 1", update.stories.size() + " " + update.tags.size());

        quit();
        // The service is destroyed before the next start, as it would be with the end of the
        // process.
        stopService();
        MainActivity activity = start();
        assertTrue(shownTexts(activity).contains("Добавлено новых историй: 3"));
        assertEquals("", updates.getUpdate());
        assertEquals(9, StoriesManager.getInstance().getAllStoriesCount());
        View list = activity.findViewById(R.id.fragment_place);
        waitUntil(() -> texts(list).contains("Пустой город"));
        assertTrue(texts(openDrawerItem(activity, "DRAWER_ITEM_TAGS")).contains("Сны"));
    }

    /**
     * The second start asks the server; the dialog appears when the favourites list opens, and its
     * positive button opens the market URI for the app. Leaving and coming back to favourites
     * shows no new dialog, since the latest dialog is still the same object.
     */
    @Test
    public void newVersionDialogShowsOnceAtTheNextListScreen() throws Exception {
        start();
        quit();
        // the next start (the changelog was shown at the first one) asks the server for a newer release
        MainActivity activity = start();
        waitUntil(() -> newVersionResponse().get(null) != null);
        openDrawerItem(activity, "DRAWER_ITEM_FAVORITES");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Доступна новая версия", dialog.getTitleView().getText().toString());
        assertEquals("Вышла версия 3.6.0, у вас установлена 3.5.1. Обновить приложение?",
                dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=ru.melvomex.goodapps1",
                shadowOf(activity).getNextStartedActivity().getData().toString());

        openDrawerItem(activity, "DRAWER_ITEM_ALL_STORIES");
        openDrawerItem(activity, "DRAWER_ITEM_FAVORITES");
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /**
     * In the lite version, confirming the export opens the buy screen. After setPaid(false, true),
     * importing from an empty folder names the folder; saving writes exactly one file; sending
     * goes through a chooser. Toggling stories 1 and 2 again clears their marks, the saved file
     * brings them back, and then a partly matching, an unmatched, an empty and a broken file are
     * imported. Only story 3's read mark is added by these.
     */
    @Test
    public void backupExportsToFileOrShareAndImportsTheChosenFile() throws Exception {
        MainActivity activity = start();
        View sync = openDrawerItem(activity, "DRAWER_ITEM_SYNC");
        sync.findViewById(R.id.button_export).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertBuyScreenOpened(activity, "from manual import");

        setPaid(false, true);
        // The backup folder under external storage.
        File backups = new File(Environment.getExternalStorageDirectory(), "ScaryStories");
        sync.findViewById(R.id.button_import).performClick();
        assertEquals("Нет резервных копий в папке " + backups.getPath(), snackbar(activity));
        toggle(1, true);
        toggle(2, false);
        sync.findViewById(R.id.button_export).performClick();
        pickItem("Сохранить в файл");
        File[] saved = backups.listFiles();
        assertEquals(1, saved.length);
        assertEquals("Копия сохранена: " + saved[0].getPath(), snackbar(activity));

        sync.findViewById(R.id.button_export).performClick();
        pickItem("Отправить");
        // The chooser intent carries the share intent in EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".json"));

        // the marks are lost, then the first backup brings them back
        toggle(1, true);
        toggle(2, false);
        assertEquals("", marks());
        assertEquals("Импорт завершен", importFile(activity, sync, saved[0].getName(), null));
        assertEquals("1:F 2:R", marks());
        // Id 999 is not among the stories, so only 1 of the 2 entries is imported.
        assertEquals("Импортировано 1 из 2", importFile(activity, sync, "some.json",
                "{\"stories\":[{\"Id\":3,\"IsRead\":true},{\"Id\":999,\"IsRead\":true}]}"));
        assertEquals("Нечего импортировать", importFile(activity, sync, "none.json",
                "{\"stories\":[{\"Id\":999,\"IsFavorite\":true}]}"));
        assertEquals("Файл пуст", importFile(activity, sync, "empty.json", ""));
        assertEquals("Ошибка при чтении копии", importFile(activity, sync, "broken.json", "{\"stories\":[{\"Id\":"));
        assertEquals("1:F 2:R 3:R", marks());
    }

    /** Puts the file (when given) in the backup folder, imports it from the list and returns the message. */
    private static String importFile(MainActivity activity, View sync, String name, String content) throws Exception {
        // With null content, a file already in the folder is imported.
        if (content != null)
            Files.write(new File(Environment.getExternalStorageDirectory(), "ScaryStories/" + name).toPath(),
                    content.getBytes(StandardCharsets.UTF_8));
        sync.findViewById(R.id.button_import).performClick();
        pickItem(name);
        return snackbar(activity);
    }

    /** The text of the snackbar on screen; then its time runs out, so the next message is a new one. */
    private static String snackbar(MainActivity activity) {
        // settle lets the snackbar appear before its text is read.
        settle();
        TextView message = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        String text = message.getText().toString();
        // Three seconds on the main looper let the snackbar's time run out, so the next read does
        // not see this message again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return text;
    }

    /** Taps the item with the given text in the list dialog on screen. */
    private static void pickItem(String item) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // indexOf needs the exact text; -1 fails the assertion, which then lists the dialog's
        // items.
        int position = dialog.getItems().indexOf(item);
        assertTrue(dialog.getItems() + " has no " + item, position >= 0);
        // RecyclerView only creates holders for laid-out positions, so the list is scrolled and
        // settled before the holder is looked up.
        dialog.getRecyclerView().scrollToPosition(position);
        settle();
        dialog.getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** Types the login and password and presses the button until the after-login panel shows. */
    private static void signIn(View sync, String user, String password, int button) {
        type(sync.findViewById(R.id.input_login_wrapper), user);
        type(sync.findViewById(R.id.input_password_wrapper), password);
        sync.findViewById(button).performClick();
        // Sign-in counts as done when the after-login panel becomes visible; if it never does,
        // waitUntil keeps waiting.
        waitUntil(() -> sync.findViewById(R.id.layout_after_login).getVisibility() == View.VISIBLE);
        settle();
    }

    private static String errorAfterClick(View sync, int button, TextInputLayout field) {
        sync.findViewById(button).performClick();
        // The error appears once the server has answered.
        waitUntil(() -> field.getError() != null);
        return field.getError().toString();
    }

    /** Presses "Sync now", runs the service it starts and returns the texts the button went through. */
    private List<String> syncNow(View sync) {
        TextView button = sync.findViewById(R.id.button_sync_now);
        List<String> texts = new ArrayList<>();
        // Collects each label the button shows while the sync runs.
        button.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { texts.add(s.toString()); }
            public void afterTextChanged(Editable s) { }
        });
        // The last sync time is kept so that the wait can tell when a new sync has finished.
        long before = syncPreferences().getLastSyncTime();
        button.performClick();
        runStartedServices();
        // The button being enabled again marks the end of the sync.
        waitUntil(() -> syncPreferences().getLastSyncTime() != before && button.isEnabled());
        return texts;
    }

    /** Toggles a story's favourite (else read) mark as the reader's story menu does. */
    private static void toggle(int id, boolean favorite) {
        Story story = StoriesManager.getInstance().getStory(id);
        if (favorite) {
            // Flips the current mark, so calling twice restores it; the backup test uses this to
            // clear marks.
            story.setFavorite(!story.isFavorite());
            StoriesManager.getInstance().setStoryFavorite(story);
        } else {
            story.setRead(!story.isRead());
            StoriesManager.getInstance().setStoryRead(story);
        }
    }

    private static ClientServicePreferences.SyncPreferences syncPreferences() {
        // Each call runs init with the test context before getting the sync preferences.
        return ClientServicePreferences.getInstance().init(context()).getSyncPreferences();
    }

    private static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    private static void assertBuyScreenOpened(MainActivity activity, String from) {
        // Takes the next started activity, so this must be called after the action that opened the
        // buy screen.
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(from, buy.getStringExtra("from"));
    }

    private static List<String> shownTexts(MainActivity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Starts MainActivity as launch() does in a new process, keeping its controller. */
    private MainActivity start() {
        // StoriesManager is reset so that the activity loads the stories again, as in a new
        // process.
        StoriesManagerAccess.reset();
        InAppPreferences.getInstance().init(context());
        // The order id is blanked, and the wait below needs it non-empty, so start returns only
        // after the app's start has set it again.
        InAppPreferences.getInstance().setFullVersionOrderId("");
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        // Waits until stories are loaded and not loading, the order id is set and the list view
        // exists.
        waitUntil(() -> StoriesManager.getInstance().isInitialized() && !StoriesManager.getInstance().isLoading()
                && !InAppPreferences.getInstance().getFullVersionOrderId().isEmpty()
                && activity.findViewById(R.id.mStoriesListView) != null);
        return activity;
    }

    /** The user leaves the app: MainActivity is destroyed and its billing connection closes. */
    private void quit() {
        // Ends the activity's lifecycle; settle then runs the work it posted.
        controller.pause().stop().destroy();
        settle();
    }

    /** Does what the system does with the app's startService calls: one UpdateService gets each intent. */
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // The first intent creates the service and later ones reuse it, as the system keeps
            // one running service.
            if (service == null)
                service = Robolectric.buildService(UpdateService.class, intent).create();
            // Each intent is delivered with flags 0 and the next start id.
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** A new device: the app's preferences and databases are gone. */
    private void clearAppData() throws Exception {
        // The service is destroyed before the data is cleared.
        stopService();
        // listFiles returns null when the folder is missing, which is treated as no files.
        File[] prefs = new File(context().getDataDir(), "shared_prefs").listFiles();
        for (File file : prefs == null ? new File[0] : prefs)
            context().getSharedPreferences(file.getName().replace(".xml", ""), 0).edit().clear().commit();
        // Every database the app has is deleted.
        for (String database : context().databaseList())
            context().deleteDatabase(database);
    }

    /** NewVersionDialog keeps the server's answer in a static field, as long as the process lives. */
    private static Field newVersionResponse() throws Exception {
        Field field = NewVersionDialog.class.getDeclaredField("mJsonNewVersionResponse");
        field.setAccessible(true);
        return field;
    }

    /** Ends what the test's app process left running, as the end of the process does. */
    @After
    public void endAppProcess() throws Exception {
        stopService();
        // Clears the static answer so that the next test asks the server again.
        newVersionResponse().set(null, null);
    }

    private void stopService() throws Exception {
        // Nothing to do if no service was built.
        if (service == null)
            return;
        service.destroy();
        service = null;
    }

    /** The server keeps accounts for the JVM's life, so each test signs up under its own login. */
    private static String uniqueLogin() {
        // A base-36 System.nanoTime suffix makes each login unique.
        return "Иван " + Long.toString(System.nanoTime(), 36);
    }

    private static void type(TextInputLayout field, String text) {
        field.getEditText().setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertShown(View root, int id) {
        settle();
        View view = root.findViewById(id);
        // An alpha of 1 means any fade-in has finished.
        assertTrue(view.getVisibility() == View.VISIBLE && view.getAlpha() == 1f);
    }

    /** Lets the screen's animations and posted work run on the main looper's clock. */
    private static void settle() {
        // 400 ms of the main looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Selects a drawer item as a tap does and returns the screen it shows. */
    private static View openDrawerItem(MainActivity activity, String item) {
        select(activity, item);
        // 400 ms lets the drawer's change of screen finish before fragment_place is returned.
        idleFor(400);
        return activity.findViewById(R.id.fragment_place);
    }
}
