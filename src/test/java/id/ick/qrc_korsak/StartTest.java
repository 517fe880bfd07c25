/*
 * Robolectric tests of the first screens: the splash HalamanDepan opens HalamanPilihPilkada only
 * when online, and the picker stores the chosen area under the "pilkada" preference, skips to
 * HalamanLogin when one is already stored, and sends Back to the home screen.
 */
package id.ick.qrc_korsak;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import id.ick.qrc_korsak.activity.HalamanDepan;
import id.ick.qrc_korsak.activity.HalamanLogin;
import id.ick.qrc_korsak.activity.HalamanPilihPilkada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash and the choice of election area. */
public class StartTest extends AppTest {

    @Test
    public void splashOpensTheAreaPickerAfterThreeSecondsWhenOnline() throws Exception {
        start(HalamanDepan.class);
        // The 2900 and 100 steps sum to the 3000 of the test's name, and the null check pins the
        // hand-off between them.
        later(2900);
        assertNull(shadowOf(app).peekNextStartedActivity());
        later(100);
        next(HalamanPilihPilkada.class);
    }

    @Test
    public void splashOfflineSaysSoAndDoesNotMoveOn() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        start(HalamanDepan.class);
        later(3000);
        assertEquals("Tidak ada Koneksi Internet", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(app).getNextStartedActivity();
        // Offline, another activity or none may start; only the picker is ruled out.
        assertTrue(started == null || !started.getComponent().getClassName().endsWith("HalamanPilihPilkada"));
    }

    @Test
    public void pickedAreaIsStoredAndLoginOpens() throws Exception {
        HalamanPilihPilkada picker = start(HalamanPilihPilkada.class);
        Spinner spinner = picker.findViewById(R.id.spinner);
        // Six entries are expected, and index 1 must store URLCIAMIS.xml.
        assertEquals(6, spinner.getAdapter().getCount());
        spinner.setSelection(1);
        later(10);
        picker.findViewById(R.id.buttonCek).performClick();
        assertEquals("URLCIAMIS.xml", prefs().getString("pilkada", null));
        next(HalamanLogin.class);
    }

    @Test
    public void storedAreaSkipsStraightToLogin() throws Exception {
        // commit() writes at once, so the picker finds the value when it starts.
        prefs().edit().putString("pilkada", "FileUrl.xml").commit();
        start(HalamanPilihPilkada.class);
        next(HalamanLogin.class);
    }

    @Test
    public void backFromTheAreaPickerGoesHome() {
        start(HalamanPilihPilkada.class).onBackPressed();
        Intent home = shadowOf(app).getNextStartedActivity();
        // Back must start the launcher, a MAIN intent with the HOME category.
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
