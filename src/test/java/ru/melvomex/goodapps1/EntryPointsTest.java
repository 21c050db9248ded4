/*
 * Feeds the app what the system sends it besides the launcher intent, under Robolectric. The
 * notify helper passes a message to FirebaseNotificationsService, checks the single notification
 * it posts and fires that notification's content intent. It returns the activity intent this
 * records, which startFromNotification hands to MainActivity. buyScreenStarted then drains the
 * started-activity queue, looking for BuyActivity.
 */
package ru.melvomex.goodapps1;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import ru.melvomex.goodapps1.activities.BuyActivity;
import ru.melvomex.goodapps1.activities.MainActivity;
import ru.melvomex.goodapps1.receivers.StartServiceReceiver;
import ru.melvomex.goodapps1.services.FirebaseNotificationsService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the system hands the app besides the launcher: push messages and the boot broadcast.
 */
public class EntryPointsTest extends AppTestCase {

    @Test
    public void aPushMessageBecomesANotificationThatOpensTheAppAndItsBuyActionOpensTheBuyScreen() throws Exception {
        Intent opened = notify("Скидка", "Полная версия дешевле до пятницы", "buy");
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The message's key_action data travels on to the intent the notification opens.
        assertEquals("buy", opened.getStringExtra("key_action"));

        startFromNotification(opened);
        // The buy screen may start only after MainActivity's setup, so the test polls for it
        // instead of checking once.
        waitUntil(EntryPointsTest::buyScreenStarted);
    }

    @Test
    public void aPushMessageWithAnotherActionOnlyOpensTheApp() throws Exception {
        startFromNotification(notify("Новые истории", "Добавлены три истории", "stories"));
        // Gives the activity half a second to start anything before the test asserts that no
        // BuyActivity was started.
        idleFor(500);
        assertFalse(buyScreenStarted());
    }

    @Test
    public void aDataOnlyPushMessageShowsNoNotification() {
        FirebaseNotificationsService service = Robolectric.setupService(FirebaseNotificationsService.class);
        // With title and body null, the message carries only its data map, and the test expects
        // nothing to be posted.
        service.onMessageReceived(new RemoteMessage(null, null, Map.of("key_action", "buy")));
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void theBootReceiverIsRegisteredForBootCompletedAndLogsTheAction() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The package manager resolves receivers from the manifest, so this checks the
        // registration before any broadcast is sent.
        List<ResolveInfo> receivers = context().getPackageManager().queryBroadcastReceivers(boot, 0);
        assertTrue(receivers.stream().anyMatch(r -> r.activityInfo.name.equals(StartServiceReceiver.class.getName())));

        context().sendBroadcast(boot);
        idleFor(100);
        // The log line under the tag "myLogs" is the only effect of the receiver that the test
        // observes.
        assertTrue(ShadowLog.getLogsForTag("myLogs").stream()
                .anyMatch(log -> log.msg.equals("onReceive android.intent.action.BOOT_COMPLETED")));
    }

    /** Hands the message to the app's messaging service; returns the intent its notification opens. */
    private static Intent notify(String title, String body, String action) throws Exception {
        FirebaseNotificationsService service = Robolectric.setupService(FirebaseNotificationsService.class);
        service.onMessageReceived(new RemoteMessage(title, body, Map.of("key_action", action)));

        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // Exactly one notification must be posted for this message, or the title and body checks
        // below would read the wrong one.
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(body, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        PendingIntent open = notification.contentIntent;
        // Robolectric records the activity start instead of running it, and getNextStartedActivity
        // removes that intent from the queue, so it is returned only once.
        open.send();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void startFromNotification(Intent opened) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        // Waits only for the list view, not for the stories to load.
        waitUntil(() -> activity.findViewById(R.id.mStoriesListView) != null);
    }

    private static boolean buyScreenStarted() {
        // Each call removes one started intent, so this loop consumes the queue up to BuyActivity.
        // Intents without a component are skipped. If the loop returns false, the queue is empty.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(BuyActivity.class.getName()))
                return true;
        }
        return false;
    }
}
