/*
 * Stand-in for Firebase's messaging service, which needs Google's services and servers. A message
 * arrives as an intent for com.google.firebase.MESSAGING_EVENT started on the service declared for
 * it; its extras "from", "title" and "body" become the RemoteMessage handed to onMessageReceived.
 * No network.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String title = intent.getStringExtra("title");
            String body = intent.getStringExtra("body");
            RemoteMessage.Notification notification =
                    title == null && body == null ? null : new RemoteMessage.Notification(title, body);
            onMessageReceived(new RemoteMessage(intent.getStringExtra("from"), notification));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
