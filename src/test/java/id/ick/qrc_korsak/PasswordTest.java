/*
 * Tests the change-password screen after a real login. Each invalid entry sets an error on one
 * field and leaves the stored hash unchanged. A valid change ends the session through a splash
 * screen, after which the new password works at the login screen.
 */
package id.ick.qrc_korsak;

import android.widget.EditText;

import org.junit.Test;

import id.ick.qrc_korsak.activity.HalamanLogin;
import id.ick.qrc_korsak.activity.HalamanSplashUbah;
import id.ick.qrc_korsak.activity.HalamanUbahPassword;
import id.ick.qrc_korsak.activity.HalamanUtama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Changing the password, its rules, and logging in with the new one. */
public class PasswordTest extends AppTest {

    /**
     * Fills in the old, new and repeated passwords, presses change, and returns the screen so its
     * field errors can be read.
     */
    private HalamanUbahPassword change(String old, String baru, String ulang) throws Exception {
        HalamanUbahPassword ubah = start(HalamanUbahPassword.class);
        type(ubah, R.id.editTextPassLama, old);
        type(ubah, R.id.editTextPassBaru, baru);
        type(ubah, R.id.editTextUlangPass, ulang);
        ubah.findViewById(R.id.buttonUbah).performClick();
        return ubah;
    }

    private static String error(HalamanUbahPassword ubah, int id) {
        CharSequence error = ((EditText) ubah.findViewById(id)).getError();
        // Null means the field shows no error, as after a valid change.
        return error == null ? null : error.toString();
    }

    @Test
    public void eachRuleShowsItsFieldError() throws Exception {
        login("rahasia123");
        assertEquals("Password lama tidak cocok", error(change("keliru123", "barubaru1", "barubaru1"), R.id.editTextPassLama));
        // The length rule applies to the new password, so this 6-character entry fails.
        assertEquals("Password minimal 8 karakter", error(change("rahasia123", "pendek", "pendek"), R.id.editTextPassBaru));
        assertEquals("Password baru sama dengan password lama", error(change("rahasia123", "rahasia123", "rahasia123"), R.id.editTextPassBaru));
        assertEquals("Password baru tidak cocok", error(change("rahasia123", "barubaru1", "barubaru2"), R.id.editTextUlangPass));
        // The record still holds the original hash, so none of the refused changes reached the
        // backend.
        assertEquals("vuVoiupmpHRgsZx2+PGZxrlYXrcm+DIrFCl5OGNgnKI=",
                area.getAsJsonArray("korsak").get(0).getAsJsonObject().get("Password").getAsString());
    }

    @Test
    public void changedPasswordEndsTheSessionAndLogsIn() throws Exception {
        HalamanUtama utama = login("rahasia123");
        shadowOf(utama).clickMenuItem(R.id.menuUbahPass);
        next(HalamanUbahPassword.class);
        HalamanUbahPassword ubah = change("rahasia123", "barubaru1", "barubaru1");
        assertNull(error(ubah, R.id.editTextPassLama));
        next(HalamanSplashUbah.class);
        // The splash needs 5000 ms of looper time before the session is cleared and login opens.
        later(5000);
        assertFalse(prefs().getBoolean("loggedin", true));
        assertNull(prefs().getString("pasang", null));
        next(HalamanLogin.class);
        login("barubaru1");
    }
}
