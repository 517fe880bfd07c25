/*
 * Stand-in for Firebase's received message: its sender and, when it has one, its notification
 * part. See FirebaseMessagingService.
 */
package com.google.firebase.messaging;

/**
 * Only sender and notification; Firebase's RemoteMessage also holds a data map and message id.
 */
public class RemoteMessage {
    private final String from;
    private final Notification notification;

    public RemoteMessage(String from, Notification notification) {
        this.from = from;
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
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
