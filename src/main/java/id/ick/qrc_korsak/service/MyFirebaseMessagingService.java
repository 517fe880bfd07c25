/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications. onMessageReceived
 * logs the sender and, when a notification payload is present, passes its title to
 * addNotification. addNotification shows that title under the fixed heading INFO DARURAT TPS, and
 * tapping it opens HalamanNotifikasi. On Android O and later the my_channel_id_01 channel is
 * registered before every post, because a notification on those versions appears only on an
 * existing channel.
 */
package id.ick.qrc_korsak.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import id.ick.qrc_korsak.R;
import id.ick.qrc_korsak.activity.HalamanNotifikasi;

import static android.content.ContentValues.TAG;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // getNotification() is null for data-only messages, which show nothing.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
            // Only the title is shown, as the content text; the body is logged but not displayed.
            addNotification(remoteMessage.getNotification().getTitle());
        }
    }

    private void addNotification(String title) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists is allowed, so this runs on every message;
        // Android keeps the user's changes to that channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_MAX;
            NotificationChannel mChannel = new NotificationChannel("my_channel_id_01", "DARURAT", importance);
            mChannel.setDescription("Channel description");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            // Pattern in milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(mChannel);
        }


        // The channel id passed here must match the one created above; older versions ignore it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "my_channel_id_01")
                .setSmallIcon(R.drawable.iconpilkada)
                .setContentTitle("INFO DARURAT TPS")
                .setContentText(title)
                .setAutoCancel(true);
        Intent resultIntent = new Intent(this, HalamanNotifikasi.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every message
        // instead of creating a new one each time.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        builder.setContentIntent(resultPendingIntent);
        // The fixed id 0 makes each new message replace the one already shown, so only the latest
        // emergency is visible.
        mNotificationManager.notify(0, builder.build());
    }
}
