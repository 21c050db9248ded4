// Stand-in for Firebase Cloud Messaging's RemoteMessage: a notification title/body plus a data map,
// built locally with a public constructor so a message can be handed to the service. With neither
// title nor body it is a data-only message, which has no notification.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Notification mNotification;
    private final Map<String, String> mData;

    public RemoteMessage(String title, String body, Map<String, String> data) {
        mNotification = title == null && body == null ? null : new Notification(title, body);
        mData = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Notification getNotification() {
        return mNotification;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}
