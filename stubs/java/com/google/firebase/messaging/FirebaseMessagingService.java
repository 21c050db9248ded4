// Stand-in for Firebase Cloud Messaging's service: a plain Service whose onMessageReceived is
// overridden by the app; no connection to any push server.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public FirebaseMessagingService() {
    }

    /** Called for every message handed to the service. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
