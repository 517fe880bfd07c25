/*
 * Checks that a push message is routed to MyFirebaseMessagingService. A message with only a from
 * extra posts nothing. A titled message posts a notification whose tap opens the reports screen.
 */
package id.ick.qrc_korsak;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import id.ick.qrc_korsak.activity.HalamanNotifikasi;
import id.ick.qrc_korsak.service.MyFirebaseMessagingService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An incoming push message becomes a notification that opens the reports. */
public class PushTest extends AppTest {

    @Test
    public void messageShowsANotificationThatOpensTheReports() {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // The manifest must register this service for the messaging action in this package.
        assertEquals(MyFirebaseMessagingService.class.getName(),
                app.getPackageManager().resolveService(message, 0).serviceInfo.name);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent(message).putExtra("from", "server"))
                .create().startCommand(0, 1);
        // Only the from extra is set, so no notification is expected.
        assertEquals(0, shadowOf(manager).size());
        message.putExtra("from", "server").putExtra("title", "TPS 1: kotak suara rusak").putExtra("body", "segera");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);

        // The first posted notification has a fixed title. Its content text is the message title,
        // not the body.
        android.app.Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("INFO DARURAT TPS", shadowOf(shown).getContentTitle().toString());
        assertEquals("TPS 1: kotak suara rusak", shadowOf(shown).getContentText().toString());
        assertEquals(HalamanNotifikasi.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
