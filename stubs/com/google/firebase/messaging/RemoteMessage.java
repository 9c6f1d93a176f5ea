// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage (one push
// message: its data map and, for a notification message, a title and body). A run builds one the
// way a push arrives: new RemoteMessage(data) for a data-only message,
// new RemoteMessage(data, title, body) for a notification message.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data) {
        this.data = data != null ? new HashMap<>(data) : new HashMap<String, String>();
        this.notification = null;
    }

    public RemoteMessage(Map<String, String> data, String title, String body) {
        this.data = data != null ? new HashMap<>(data) : new HashMap<String, String>();
        this.notification = new Notification(title, body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
