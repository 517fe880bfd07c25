/*
 * Tests the main screen and the screens it opens, each against the area data: device registration,
 * logout, checklist state, witness list and detail with SMS and call intents, and the reports. Two
 * tests replace the session token or stop the backend, to check the error toasts and that loading
 * dialogs close. Rows are reached by fixed child positions in each screen's mainLayoutItung
 * container, so a change to that layout breaks these tests.
 */
package id.ick.qrc_korsak;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import id.ick.qrc_korsak.activity.HalamanChecklist;
import id.ick.qrc_korsak.activity.HalamanDetilSaksi;
import id.ick.qrc_korsak.activity.HalamanListSaksi;
import id.ick.qrc_korsak.activity.HalamanNotifikasi;
import id.ick.qrc_korsak.activity.HalamanPenghitungan;
import id.ick.qrc_korsak.activity.HalamanPilihPilkada;
import id.ick.qrc_korsak.activity.HalamanUtama;
import id.ick.qrc_korsak.activity.Notification;
import id.ick.qrc_korsak.model.Darurat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, logging out, the checklist, the witnesses and the reports. */
public class MainTest extends AppTest {

    @Test
    public void mainScreenShowsTheKorsakRegistersTheDeviceAndOpensEachScreen() throws Exception {
        HalamanUtama utama = login("rahasia123");
        assertEquals("Budi Santoso", ((TextView) utama.findViewById(R.id.txtNamaKorsak)).getText().toString());
        assertEquals("Sukamaju, Cikoneng, Ciamis, Jawa Barat", ((TextView) utama.findViewById(R.id.txtLokasiTps)).getText().toString());
        // Login triggers one device registration per witness. Waiting for both keeps the later
        // clicks from racing those requests.
        until(() -> area.has("device") && area.getAsJsonArray("device").size() == 2);
        JsonArray devices = area.getAsJsonArray("device");
        String saksi = "";
        for (int i = 0; i < devices.size(); i++) {
            // Every registration carries this device's push token.
            assertEquals(FirebaseInstanceId.getInstance().getToken(), devices.get(i).getAsJsonObject().get("ID_Device").getAsString());
            saksi += devices.get(i).getAsJsonObject().get("ID_saksi").getAsString();
        }
        // The order is not fixed, so either concatenation of the two witness ids is accepted.
        assertTrue(saksi.equals("S1S2") || saksi.equals("S2S1"));

        utama.findViewById(R.id.checklist).performClick();
        next(HalamanChecklist.class);
        utama.findViewById(R.id.perhitungan).performClick();
        next(HalamanPenghitungan.class);
        utama.findViewById(R.id.grupSaksi).performClick();
        next(HalamanListSaksi.class);
        utama.findViewById(R.id.notifikasi).performClick();
        next(HalamanNotifikasi.class);
    }

    @Test
    public void logoutAsksThenClearsTheSessionAndTheArea() throws Exception {
        prefs().edit().putString("pilkada", "FileUrl.xml").commit();
        HalamanUtama utama = login("rahasia123");
        // Logout only asks first; the dialog's positive button does the clearing.
        shadowOf(utama).clickMenuItem(R.id.menuLogout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before the preferences are read.
        later(10);
        assertFalse(prefs().getBoolean("loggedin", true));
        assertNull(prefs().getString("pasang", null));
        // The chosen area file is cleared along with the session, so the picker opens next.
        assertNull(prefs().getString("pilkada", null));
        next(HalamanPilihPilkada.class);
    }

    @Test
    public void checklistTicksComeBackAfterBack() throws Exception {
        login("rahasia123");
        HalamanChecklist checklist = start(HalamanChecklist.class);
        ViewGroup rows = checklist.findViewById(R.id.mainLayoutItung);
        assertEquals("PENGUMPULAN C1 TPS 1\n\nPENGUMPULAN C1 TPS 2\n\n", texts(rows));
        // Only the second row is ticked, so the checks below can tell the rows apart.
        checkBox(rows, 1).setChecked(true);
        // Going back and starting a new checklist shows that the ticks are kept outside the
        // activity.
        checklist.onBackPressed();
        next(HalamanUtama.class);
        rows = start(HalamanChecklist.class).findViewById(R.id.mainLayoutItung);
        assertFalse(checkBox(rows, 0).isChecked());
        assertTrue(checkBox(rows, 1).isChecked());
    }

    private static CheckBox checkBox(ViewGroup rows, int row) {
        // In each row, the second child is a group whose first child is the checkbox.
        return (CheckBox) ((ViewGroup) ((ViewGroup) rows.getChildAt(row)).getChildAt(1)).getChildAt(0);
    }

    private HalamanDetilSaksi firstWitness() throws Exception {
        login("rahasia123");
        ViewGroup rows = start(HalamanListSaksi.class).findViewById(R.id.mainLayoutItung);
        // Two witness rows, one per TPS, each with a name and TPS line and a DETAIL button.
        until(() -> rows.getChildCount() == 2);
        assertEquals("Siti Aminah / TPS 1\nDETAIL\nAgus Salim / TPS 2\nDETAIL\n", texts(rows));
        ((ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        return next(HalamanDetilSaksi.class);
    }

    @Test
    public void witnessListRowsOpenTheirDetail() throws Exception {
        HalamanDetilSaksi detil = firstWitness();
        assertTrue(texts(detil.findViewById(android.R.id.content))
                .startsWith("Nama Saksi : Siti Aminah\nNomor TPS : 1\nAlamat : Jl. Melati 3\nTelepon : 081111111111\n"));
    }

    @Test
    public void screensWithoutAValidTokenShowTheirToast() throws Exception {
        // A token the backend does not accept; each screen reports the failure in its own way.
        prefs().edit().putString("guidfix", "kadaluarsa").commit();
        start(HalamanListSaksi.class);
        toast("Error: Username tidak memiliki event apapun");
        start(HalamanUtama.class);
        toast("Error: 401");
        // Reset because the next screen shows the same text, which would otherwise match at once.
        ShadowToast.reset();
        start(HalamanNotifikasi.class);
        toast("Error: 401");
        start(HalamanPenghitungan.class);
        toast("Error Load Data");
    }

    @Test
    public void withoutTheBackendScreensSaySoAndCloseTheirDialog() throws Exception {
        // With the backend stopped, every request fails to connect.
        stopBackend();
        start(HalamanUtama.class);
        toast("Tidak ada Koneksi Internet");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
        start(HalamanNotifikasi.class);
        toast("Tidak ada Koneksi Internet");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
        // Notification is started with an empty report, and its request fails the same way.
        start(Notification.class, new Intent(app, Notification.class).putExtra("darurat", new Darurat()));
        toast("Tidak ada Koneksi Internet");
    }

    @Test
    public void witnessDetailShowsAttendanceAndTextsOrCallsTheWitness() throws Exception {
        HalamanDetilSaksi detil = firstWitness();
        TextView kehadiran = detil.findViewById(R.id.txtKehadiran);
        // Attendance arrives asynchronously, so the field stays empty until then.
        until(() -> kehadiran.getText().length() > 0);
        assertEquals("Waktu kehadiran: 09-12-2026  Pukul: 07:15", kehadiran.getText().toString());

        detil.findViewById(R.id.buttonSms).performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        // The SMS intent uses the mms-sms type and carries the number in the address extra.
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("081111111111", sms.getStringExtra("address"));

        detil.findViewById(R.id.buttonTelepon).performClick();
        // Without the permission, the call button only requests CALL_PHONE and starts no call.
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(detil).getLastRequestedPermission().requestedPermissions);
        Intent started;
        // Drains everything started so far, to show that none of it was ACTION_CALL.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            assertFalse(Intent.ACTION_CALL.equals(started.getAction()));
        }
        // Once the permission is granted, the same click starts the call at once.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        detil.findViewById(R.id.buttonTelepon).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:081111111111", call.getDataString());
    }

    private ViewGroup reports() throws Exception {
        login("rahasia123");
        ViewGroup cards = start(HalamanNotifikasi.class).findViewById(R.id.mainLayoutItung);
        // One card is shown per report in the area's darurat list.
        until(() -> cards.getChildCount() == 2);
        return cards;
    }

    @Test
    public void reportsShowOneCardPerReport() throws Exception {
        assertEquals("Waktu Informasi : 09-12-2026 09:30\nPengirim: Siti Aminah\nInformasi: Kotak suara rusak\n"
                + "Waktu Informasi : 09-12-2026 11:05\nPengirim: Siti Aminah\nInformasi: Saksi diusir\n", texts(reports()));
    }

    @Test
    public void tappedReportIsStoredAsReadAndTheReportsOpenAgain() throws Exception {
        // Tapping the second card must mark only that report as read.
        reports().getChildAt(1).performClick();
        next(Notification.class);
        until(() -> area.getAsJsonArray("darurat").get(1).getAsJsonObject().get("Baca").getAsBoolean());
        assertFalse(area.getAsJsonArray("darurat").get(0).getAsJsonObject().get("Baca").getAsBoolean());
        // 2 s of looper time passes the delay before the reports screen opens again.
        later(2000);
        next(HalamanNotifikasi.class);
    }

    @Test
    public void acknowledgingAnUnknownReportShowsTheCode() throws Exception {
        login("rahasia123");
        Darurat darurat = new Darurat();
        // R9 is not a report in the area, so acknowledging it shows the 404 code in a toast.
        darurat.idDarurat = "R9";
        start(Notification.class, new Intent(app, Notification.class).putExtra("darurat", darurat));
        toast("Eror:404");
    }
}
