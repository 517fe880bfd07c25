/*
 * Tests the counting screen. Each test logs in, opens the screen once both witness devices are
 * registered and its three candidate rows have loaded, then checks either what reached the area or
 * which toast refused the input. The C1 photo is a small JPEG written to the cache and returned as
 * a chooser result.
 */
package id.ick.qrc_korsak;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import id.ick.qrc_korsak.activity.HalamanPenghitungan;
import id.ick.qrc_korsak.activity.HalamanSplashInput;
import id.ick.qrc_korsak.activity.HalamanUtama;
import id.ick.qrc_korsak.model.Saksi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vote count with its C1 photo, and the checks before it is sent. */
public class CountTest extends AppTest {

    private HalamanPenghitungan countingScreen() throws Exception {
        HalamanUtama utama = login("rahasia123");
        // Waits for the two device registrations that follow login, so they are finished before
        // the counting screen loads.
        until(() -> area.has("device") && area.getAsJsonArray("device").size() == 2);
        utama.findViewById(R.id.perhitungan).performClick();
        HalamanPenghitungan hitung = next(HalamanPenghitungan.class);
        ViewGroup rows = hitung.findViewById(R.id.mainLayoutItung);
        // The three candidate rows arrive asynchronously from the backend.
        until(() -> rows.getChildCount() == 3);
        return hitung;
    }

    @Test
    public void votesAndTheC1PhotoAreSentThenTheInputSplashLeadsHome() throws Exception {
        HalamanPenghitungan hitung = countingScreen();
        assertEquals("Calon Satu\n\nCalon Dua\n\nCalon Tiga\n\n", texts(hitung.findViewById(R.id.mainLayoutItung)));

        File photo = new File(app.getCacheDir(), "c1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        hitung.findViewById(R.id.btnInputC1).performClick();
        Intent chooser = shadowOf(hitung).getNextStartedActivityForResult().intent;
        // A result with no data Uri counts as no image picked and only shows a toast.
        shadowOf(hitung).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        toast("Tidak Ada Gambar yang dipilih");
        // A file: Uri must put the file's name in output1 and load the image into imageC1.
        shadowOf(hitung).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals("c1.jpg", ((EditText) hitung.findViewById(R.id.output1)).getText().toString());
        assertNotNull(((ImageView) hitung.findViewById(R.id.imageC1)).getDrawable());

        type(hitung, R.id.inputNoTps, "2");
        // Ids 11 and 12 reach the first two candidate inputs, since the sent rows start with 120.
        // The third candidate is left blank and is sent as 0.
        type(hitung, 11, "120");
        type(hitung, 12, "95");
        // input5 holds the count that is sent as the fourth row, with Jenis_suara false.
        type(hitung, R.id.input5, "4");
        hitung.findViewById(R.id.btnSubmit).performClick();
        // Once the photo has arrived, suara is read at once, so the votes must already be stored
        // by then.
        until(() -> area.has("gambar"));
        // suara holds one array per submission. The first array has four rows: the three
        // candidates and the extra count.
        JsonArray suara = area.getAsJsonArray("suara").get(0).getAsJsonArray();
        assertEquals(4, suara.size());
        assertEquals("C1", suara.get(0).getAsJsonObject().get("ID_calon").getAsString());
        assertEquals(120, suara.get(0).getAsJsonObject().get("Jumlah").getAsInt());
        assertEquals(2, suara.get(1).getAsJsonObject().get("No_tps").getAsInt());
        assertEquals(0, suara.get(2).getAsJsonObject().get("Jumlah").getAsInt());
        assertFalse(suara.get(3).getAsJsonObject().get("Jenis_suara").getAsBoolean());
        assertEquals(4, suara.get(3).getAsJsonObject().get("Jumlah").getAsInt());
        JsonObject gambar = area.getAsJsonArray("gambar").get(0).getAsJsonObject();
        assertEquals("S2", gambar.get("ID_saksi").getAsString());
        assertTrue(gambar.get("Foto").getAsString().length() > 100);
        // A second press sends everything again, adding a second suara array and a second photo.
        hitung.findViewById(R.id.btnSubmit).performClick();
        until(() -> area.getAsJsonArray("gambar").size() == 2);
        assertEquals(4, area.getAsJsonArray("suara").get(1).getAsJsonArray().size());

        next(HalamanSplashInput.class);
        // 5000 ms of looper time lets the input splash finish its delay before it opens the main
        // screen.
        later(5000);
        next(HalamanUtama.class);
    }

    @Test
    public void aTpsThatIsNotTheKorsaksIsRefused() throws Exception {
        HalamanPenghitungan hitung = countingScreen();
        // TPS 7 is not among the korsak's TPS numbers, so a toast refuses it and no votes reach
        // the area.
        type(hitung, R.id.inputNoTps, "7");
        hitung.findViewById(R.id.btnSubmit).performClick();
        toast("TPS TIDAK DITEMUKAN");
        assertFalse(area.has("suara"));
    }

    @Test
    public void withoutItsWitnessesTheCountIsRefused() throws Exception {
        login("rahasia123");
        // Started directly rather than from the main screen, so there is no idsaksi extra.
        HalamanPenghitungan hitung = start(HalamanPenghitungan.class);
        type(hitung, R.id.inputNoTps, "1");
        hitung.findViewById(R.id.btnSubmit).performClick();
        toast("Korsak tidak membawahi saksi di TPS tersebut, isikan kembali No TPS yang sesuai");
        ShadowToast.reset();
        // An empty witness list must give the same refusal as a missing one, and the loading
        // dialog must be closed.
        hitung = start(HalamanPenghitungan.class, new Intent(app, HalamanPenghitungan.class).putExtra("idsaksi", new ArrayList<Saksi>()));
        type(hitung, R.id.inputNoTps, "1");
        hitung.findViewById(R.id.btnSubmit).performClick();
        toast("Korsak tidak membawahi saksi di TPS tersebut, isikan kembali No TPS yang sesuai");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(area.has("suara"));
    }
}
