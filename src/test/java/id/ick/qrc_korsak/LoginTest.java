/*
 * Tests the login screen against the backend data. It covers the successful chain and what it
 * stores, the password hash, empty-field errors, one toast per failing step, reuse of a stored
 * session with a token refresh, and the back button. Failures are produced by editing the korsak
 * record before logging in again.
 */
package id.ick.qrc_korsak;

import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;

import id.ick.qrc_korsak.activity.HalamanLogin;
import id.ick.qrc_korsak.activity.HalamanPilihPilkada;
import id.ick.qrc_korsak.activity.HalamanUtama;
import id.ick.qrc_korsak.utility.Encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/** Logging in, each failing step of the chain, and staying logged in. */
public class LoginTest extends AppTest {

    private JsonObject korsak() {
        // The first korsak record in the area; tests edit it to change the backend's answers.
        return area.getAsJsonArray("korsak").get(0).getAsJsonObject();
    }

    private HalamanLogin tryLogin(String phone, String password) {
        HalamanLogin login = start(HalamanLogin.class);
        type(login, R.id.editTextPhone, phone);
        type(login, R.id.editTextPassword, password);
        login.findViewById(R.id.buttonLogin).performClick();
        return login;
    }

    @Test
    public void loginRunsTheChainStoresTheSessionAndOpensTheMainScreen() throws Exception {
        login("rahasia123");
        assertEquals("081234567890", prefs().getString("namauser", null));
        // The session keeps the hash without its line break, matching the backend record.
        assertEquals(korsak().get("Password").getAsString(), prefs().getString("pasang", null));
        assertEquals("K1", prefs().getString("idkorsak", null));
        // The korsak's TPS numbers are stored joined by commas.
        assertEquals("1,2", prefs().getString("notps", null));
        assertEquals("Sukamaju, Cikoneng, Ciamis, Jawa Barat", prefs().getString("loctps", null));
    }

    @Test
    public void passwordHashIsTheBase64Sha256WithItsLineBreak() throws Exception {
        // The backend record is the hash minus its final newline, so Encrypt's raw output has one
        // more character.
        assertEquals(korsak().get("Password").getAsString() + "\n", new Encrypt().passwordhash("rahasia123"));
    }

    @Test
    public void emptyFieldsShowTheirErrorsAndSendNothing() {
        HalamanLogin login = tryLogin("", "x");
        assertEquals("You did not enter a username", ((EditText) login.findViewById(R.id.editTextPhone)).getError().toString());
        login = tryLogin("081234567890", "");
        assertEquals("You did not enter a password", ((EditText) login.findViewById(R.id.editTextPassword)).getError().toString());
        assertFalse(prefs().getBoolean("loggedin", false));
    }

    @Test
    public void eachFailingStepShowsItsToast() throws Exception {
        tryLogin("081234567890", "salah123");
        toast("Username dan Password tidak cocok");

        // Each step is broken only after the earlier ones pass: first a wrong password, then an
        // unknown TPS, then an empty event.
        korsak().addProperty("ID_TPS", "T9");
        tryLogin("081234567890", "rahasia123");
        toast("Error: TPS tidak ditemukan");

        // ID_TPS is still T9 here, so getting the event message means the event is checked before
        // the TPS.
        korsak().addProperty("ID_event", "");
        tryLogin("081234567890", "rahasia123");
        toast("Error: Username tidak memiliki event apapun");
    }

    @Test
    public void storedSessionOpensTheMainScreenAndRefreshesTheToken() throws Exception {
        login("rahasia123");
        String token = prefs().getString("guidfix", null);
        start(HalamanLogin.class);
        next(HalamanUtama.class);
        // The default equals the old token, so a missing key does not count as a refresh.
        until(() -> !token.equals(prefs().getString("guidfix", token)));
        assertNotEquals(null, prefs().getString("guidfix", null));
    }

    @Test
    public void aRefusedRefreshKeepsTheStoredToken() throws Exception {
        prefs().edit().putString("guidfix", "token-lama").commit();
        start(HalamanLogin.class);
        // The real sleep lets the refresh request be refused, then its callback runs; the stored
        // token must be unchanged.
        Thread.sleep(300);
        later(10);
        assertEquals("token-lama", prefs().getString("guidfix", null));
    }

    @Test
    public void backClearsTheAreaAndOpensThePicker() throws Exception {
        prefs().edit().putString("pilkada", "URLSERANG.xml").commit();
        // Back on the login screen removes the chosen area file before returning to the picker.
        start(HalamanLogin.class).onBackPressed();
        assertNull(prefs().getString("pilkada", null));
        next(HalamanPilihPilkada.class);
    }
}
