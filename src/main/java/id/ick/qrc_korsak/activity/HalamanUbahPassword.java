/*
 * Changes the password of the user whose session is stored in the "aplikasi" preferences. onCreate
 * loads the token and profile fields from preferences and reads putKorsakUrl from the asset XML
 * named by "pilkada". A button tap runs ubahPassword, which checks the typed fields against the
 * stored hash and against each other. It then builds a KorsakUpdate with the stored profile plus
 * the new hash and PUTs it as JSON. A 200 reply opens HalamanSplashUbah, which logs the user out;
 * another code shows a toast, and the progress dialog closes on a reply or ten seconds after the
 * tap.
 */
package id.ick.qrc_korsak.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;

import id.ick.qrc_korsak.R;
import id.ick.qrc_korsak.model.KorsakUpdate;
import id.ick.qrc_korsak.utility.Encrypt;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HalamanUbahPassword extends AppCompatActivity implements View.OnClickListener {

    /**
     * HTTP status of the last update reply, written on the UI thread.
     */
    int respons;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * hasspass is the stored hash from "pasang" ("kosong" if absent). hasspasslama and
     * hasspassbaru hold the hashes of the typed old and new passwords, cut the same way as the
     * stored one.
     */
    String tokenfix, hasspasslama, hasspass, hasspassbaru, namaKorsak, alamat, telepon, email, idTps, noTps, idKorsak, idEvent, lokasiTps, pilihan, putKorsakUrl;
    private ProgressDialog mProgress;
    private AppCompatButton buttonUbah;
    private boolean loggedIn = false;
    private EditText editTextPasswordBaru, editTextPasswordLama, editTextUlangPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.halaman_ubah_password);
        mProgress = new ProgressDialog(this);
        mProgress.setTitle("Processing");
        mProgress.setMessage("Please wait...");
        mProgress.setCancelable(false);
        mProgress.setIndeterminate(true);

        editTextPasswordBaru = (EditText) findViewById(R.id.editTextPassBaru);
        editTextPasswordLama = (EditText) findViewById(R.id.editTextPassLama);
        editTextUlangPass = (EditText) findViewById(R.id.editTextUlangPass);

        buttonUbah = (AppCompatButton) findViewById(R.id.buttonUbah);
        buttonUbah.setOnClickListener(this);

        SharedPreferences prefs = getSharedPreferences("aplikasi", MODE_PRIVATE);
        tokenfix = prefs.getString("guidfix", "");
        namaKorsak = prefs.getString("namakorsak", "Tidak Ada Nama");
        hasspass = prefs.getString("pasang", "kosong");
        alamat = prefs.getString("alamatkorsak", "");
        telepon = prefs.getString("teleponkorsak", "");
        email = prefs.getString("emailkorsak", "");
        idTps = prefs.getString("idtps", "");
        noTps = prefs.getString("notps", "");
        idKorsak = prefs.getString("idkorsak", "");
        idEvent = prefs.getString("idevent", "");
        // Asset file name of the endpoint XML: FileUrl.xml unless "pilkada" holds another name.
        pilihan = prefs.getString("pilkada", "FileUrl.xml");

        try {
            InputStream endpoint = getAssets().open(pilihan);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(endpoint);
            doc.getDocumentElement().normalize();

            // With several HalamanUbahPassword elements, the last one's putKorsakUrl wins; with
            // none, putKorsakUrl stays null.
            NodeList nList = doc.getElementsByTagName("HalamanUbahPassword");

            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    putKorsakUrl = getValue("putKorsakUrl", eElement);
                }
            }
        } catch (Exception e) {
            // A missing asset or tag lands here and is only logged, leaving putKorsakUrl null.
            e.printStackTrace();
        }
    }

    /**
     * Returns the text of the first child of the first matching tag, e.g.
     * <putKorsakUrl>abc</putKorsakUrl> gives abc. An absent tag makes item(0) null and throws, and
     * the caller's catch absorbs it.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        return node.getNodeValue();
    }

    @Override
    public void onClick(View v) {
        // ubahPassword runs first and may show the dialog. The canceller then closes it after 10 s
        // even if no reply came, since onFailure in ApiUpdate does not dismiss it.
        ubahPassword();
        Runnable progressRunnable = new Runnable() {
            @Override
            public void run() {
                mProgress.cancel();
            }
        };

        Handler pdCanceller = new Handler();
        pdCanceller.postDelayed(progressRunnable, 10000);
    }

    /**
     * Checks run in this order, and the first failure sets an error on its field and returns: old
     * hash mismatch, new password under 8 characters (e.g. "abc1234" has 7), new equal to old,
     * repeat differing from new. All inputs are trimmed first, so a password made only of spaces
     * counts as empty.
     */
    private void ubahPassword() {
        editTextPasswordLama.setError(null);
        editTextPasswordBaru.setError(null);

        String passwordLama = editTextPasswordLama.getText().toString().trim();
        String passwordBaru = editTextPasswordBaru.getText().toString().trim();
        String ulangPass = editTextUlangPass.getText().toString().trim();

        Encrypt enkripsi = new Encrypt();
        try {
            String hasil = enkripsi.passwordhash(passwordLama);
            // the stored hash is kept without the last character
            hasspasslama = hasil.substring(0, hasil.length() - 1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (!hasspasslama.equals(hasspass)) {
            mProgress.dismiss();
            editTextPasswordLama.requestFocus();
            editTextPasswordLama.setError("Password lama tidak cocok");
            return;
        } else if (passwordBaru.length() < 8) {
            mProgress.dismiss();
            editTextPasswordBaru.requestFocus();
            editTextPasswordBaru.setError("Password minimal 8 karakter");
            return;
        } else if (passwordBaru.equals(passwordLama)) {
            mProgress.dismiss();
            editTextPasswordBaru.requestFocus();
            editTextPasswordBaru.setError("Password baru sama dengan password lama");
            return;
        } else if (!ulangPass.equals(passwordBaru)) {
            mProgress.dismiss();
            editTextUlangPass.requestFocus();
            editTextUlangPass.setError("Password baru tidak cocok");
            return;
        } else {
            // The new hash is cut like the old one, matching the form that is compared against
            // "pasang".
            Encrypt p = new Encrypt();
            try {
                String hasil = p.passwordhash(passwordBaru);
                hasspassbaru = hasil.substring(0, hasil.length() - 1);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Every profile field is resent from preferences along with the new hash, so the PUT
            // changes only the password.
            KorsakUpdate korsUpdate = new KorsakUpdate();
            korsUpdate.password = hasspassbaru;
            korsUpdate.namaKorsak = namaKorsak;
            korsUpdate.alamat = alamat;
            korsUpdate.telepon = telepon;
            korsUpdate.email = email;
            korsUpdate.idTPS = idTps;
            korsUpdate.noTps = noTps;
            korsUpdate.id_korsak = idKorsak;
            korsUpdate.ID_event = idEvent;

            // Shown only on the valid path; the dismiss calls in the earlier branches have no
            // effect when the dialog is not showing.
            mProgress.show();
            try {
                ApiUpdate(putKorsakUrl, korsUpdate);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serializes korsakUpdate with Gson and PUTs it to url, with the "guidfix" token in the
     * authenticationToken header. enqueue returns at once, and the callbacks run on OkHttp's
     * thread.
     */
    public void ApiUpdate(String url, KorsakUpdate korsakUpdate) throws IOException {
        Gson gson = new Gson();
        String jsonJadi = gson.toJson(korsakUpdate);

        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(JSON, jsonJadi);
        Request request = new Request.Builder()
                .url(url)
                .header("authenticationToken", tokenfix)
                .put(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure is only logged; no message is shown, and the dialog is left for the
                // ten-second canceller.
                Log.d("rusak", e.toString());
                call.cancel();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Closing releases only the body; the status code read later on the UI thread
                // stays available.
                response.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        respons = response.code();
                        if (respons == 200) {
                            mProgress.dismiss();
                            // HalamanSplashUbah then clears the session and opens HalamanLogin
                            // after five seconds.
                            Intent i = new Intent(HalamanUbahPassword.this, HalamanSplashUbah.class);
                            startActivity(i);
                        } else {
                            mProgress.dismiss();
                            Toast.makeText(HalamanUbahPassword.this, "Error: Gagal Update Password, Cek Koneksi, Ulangi", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
