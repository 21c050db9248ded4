/*
 * Turns incoming FCM messages that carry a notification payload into a local system notification.
 * onMessageReceived drops data-only messages, then passes the title, body and the "key_action"
 * data value to sendNotification. sendNotification builds a notification that opens MainActivity
 * with that value as an extra.
 */
package ru.melvomex.goodapps1.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ru.melvomex.goodapps1.R;
import ru.melvomex.goodapps1.activities.MainActivity;

public class FirebaseNotificationsService extends FirebaseMessagingService {
    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String title, String messageBody, String action) {
        // Any exception while building or posting the notification is caught and dropped, so a bad
        // message does not reach the messaging service.
        try {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already at the top of the task,
            // which then gets the intent through onNewIntent instead of being recreated.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("key_action", action);
            // Request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent whose extras are
            // overwritten, so tapping delivers the key_action of the latest message.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification id 0 is reused for every message, so a new notification replaces the
            // one already shown.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("NOTIFICATION", "onMessageReceived");
        // a data-only message has nothing to show
        if (remoteMessage.getNotification() == null)
            return;

        // When the data map has no "key_action" entry, get returns null and that null becomes the
        // extra.
        sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(),
                remoteMessage.getData().get("key_action"));
    }
}
