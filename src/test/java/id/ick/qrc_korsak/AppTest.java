/*
 * Base class for the Robolectric tests. Before each test it reads stubs/data.json, keeps its
 * "alamanda" object as the area, and serves the whole data from a Backend on port 8080, which is
 * stopped afterwards. Subclasses open activities with start, next and type. They wait for
 * asynchronous replies with until, which pumps the main looper between checks, and login chains
 * these steps to reach the main screen.
 */
package id.ick.qrc_korsak;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;
import id.ick.qrc_korsak.activity.HalamanLogin;
import id.ick.qrc_korsak.activity.HalamanUtama;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in backend on the asset files' port and drives the app's activities. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected JsonObject area;
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        JsonObject data = JsonParser.parseReader(new FileReader("stubs/data.json")).getAsJsonObject();
        // This child of the data passed to the Backend is what tests read to check what the app
        // sent, and edit to change the answers.
        area = data.getAsJsonObject("alamanda");
        backend = new Backend(data);
        backend.start(8080);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. "aplikasi" is the preferences file whose keys the tests assert
        // on.
        return app.getSharedPreferences("aplikasi", 0);
    }

    /** Runs the main looper while the backend answers, until the condition holds. */
    protected void until(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked once before looping, so one that already holds costs no wait.
        // Otherwise there are up to 500 rounds of 20 ms, about 10 s, before the assertion fails.
        boolean holds = condition.getAsBoolean();
        for (int i = 0; i < 500 && !holds; i++) {
            // The real sleep lets work on other threads, such as network replies, post to the main
            // looper before idle runs it.
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
            holds = condition.getAsBoolean();
        }
        assertTrue(holds);
    }

    protected void later(long millis) {
        // Advances the looper clock, so delayed posts such as splash timers run without real
        // waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected void toast(String text) throws InterruptedException {
        // Only the latest toast is compared, so an earlier toast with the same text passes at once
        // unless ShadowToast is reset.
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the app to start an activity of that type, and starts it as Android would. */
    protected <T extends Activity> T next(Class<T> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        until(() -> {
            Intent intent;
            // Drains started intents in order and drops those for other activities, so they cannot
            // be matched by a later call.
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return start(type, found[0]);
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Every text shown under the view, in order. */
    protected String texts(View view) {
        if (view instanceof TextView) {
            // A TextView, which includes EditText and Button, ends the walk. Its text is emitted
            // with a newline even when empty, so empty fields show as blank lines.
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Logs the sample korsak in through the login screen and opens the main screen. */
    protected HalamanUtama login(String password) throws InterruptedException {
        HalamanLogin login = start(HalamanLogin.class);
        type(login, R.id.editTextPhone, "081234567890");
        type(login, R.id.editTextPassword, password);
        login.findViewById(R.id.buttonLogin).performClick();
        HalamanUtama utama = next(HalamanUtama.class);
        // The stored korsak name shows the whole login chain finished, not only that the main
        // screen opened.
        assertEquals("Budi Santoso", prefs().getString("namakorsak", null));
        return utama;
    }
}
