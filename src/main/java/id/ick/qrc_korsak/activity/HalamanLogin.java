/*
 * Signs a user in by phone number and password against a chain of HTTP endpoints whose URLs come
 * from an XML asset chosen by the "pilkada" preference. A button press checks the fields, hashes
 * the password and starts ApiLogin. Its token feeds ApiGetEventKorsak, then ApiGetKorsakDatas,
 * then ApiGetDetailTps; each step starts only after the previous one answered 200, and results
 * pass between steps through the activity's fields. Profile data and the token go into the
 * "aplikasi" preferences, and "loggedin" is set just before HalamanUtama opens. On resume the
 * saved credentials are replayed through ApiLoginLagi to refresh the token, and a signed-in user
 * is sent straight to HalamanUtama.
 */
package id.ick.qrc_korsak.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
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
import id.ick.qrc_korsak.model.Korsak;
import id.ick.qrc_korsak.model.KorsakDatas;
import id.ick.qrc_korsak.model.Token;
import id.ick.qrc_korsak.model.Tps;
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

/**
 * The activity is its own click listener, and only buttonLogin is registered, so every onClick is
 * a login attempt.
 */
public class HalamanLogin extends AppCompatActivity implements View.OnClickListener{

    //Inisialisasi variable
    private EditText editTextPhone;
    private EditText editTextPassword;
    private AppCompatButton buttonLogin;
    /**
     * Shown in login before the first request. It is dismissed by the last step or by any non-200
     * branch; otherwise the 10-second timer set in onClick cancels it.
     */
    private ProgressDialog mProgress;

    public String username;
    public String password;
    /**
     * Read only in onResume, from the "loggedin" preference.
     */
    private boolean loggedIn = false;
    /**
     * HTTP status of the latest reply, stored on the UI thread by each step just before it
     * branches on the value.
     */
    int respons;
    /**
     * Name of the asset file to parse; "FileUrl.xml" is used when no "pilkada" preference exists.
     */
    String pilihan;

    /**
     * Token from the login reply. The three later steps send it as the "authenticationToken"
     * header, and it is stored as "guidfix"; it is written from OkHttp callback threads.
     */
    String tokenfix;
    String namaKorsak;
    String telepon;
    String alamat;
    String email;
    /**
     * Password hash with its last character removed. It is sent as Password by login and the event
     * request, and stored as "pasang", which onResume replays.
     */
    public String hashpass;
    String idEvent;
    String idKorsak;
    String idTps;
    String noTps;
    String lokasiTps;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Filled from the child elements of each HalamanLogin element in the asset; if several such
     * elements exist, the last one's values remain.
     */
    String loginUrl, getEventKorsakUrl, getKorsakDatasUrl, getTpsUrl, sendDeviceUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.halaman_login);

        //Dialog proses
        mProgress = new ProgressDialog(this);
        mProgress.setTitle("Processing");
        mProgress.setMessage("Please wait...");
        mProgress.setCancelable(false);
        mProgress.setIndeterminate(true);

        SharedPreferences sharedPreferences = getSharedPreferences("aplikasi", Context.MODE_PRIVATE);
        pilihan = sharedPreferences.getString("pilkada","FileUrl.xml");

        //Inisialisasi Telepon, Password, dan tombol Login di acitivty
        editTextPhone = (EditText)findViewById(R.id.editTextPhone);
        editTextPassword = (EditText)findViewById(R.id.editTextPassword);
        buttonLogin = (AppCompatButton)findViewById(R.id.buttonLogin);

        buttonLogin.setOnClickListener(this);

        // Any failure here (missing asset, malformed XML, absent tag) is caught and only logged,
        // so the URL fields keep their earlier values, which are null on a first create.
        try {
            AssetManager assetManager = getAssets();
            InputStream inputStream = assetManager.open(pilihan);

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(inputStream);
            doc.getDocumentElement().normalize();
            NodeList nodeList = doc.getElementsByTagName("HalamanLogin");

            for (int s = 0; s < nodeList.getLength(); s++){

                Node node = nodeList.item(s);

                if (node.getNodeType() == Node.ELEMENT_NODE){

                    Element elem = (Element) node;

                    loginUrl = getValue("loginUrl", elem);
                    getEventKorsakUrl = getValue("getEventKorsakUrl", elem);
                    getKorsakDatasUrl = getValue("getKorsakDatasUrl", elem);
                    getTpsUrl = getValue("getTpsUrl", elem);
                    sendDeviceUrl = getValue("sendDeviceUrl", elem);
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    private static String getValue(String tag, Element element) {
        // Takes the first element named tag below element and returns the text of its first child,
        // so <loginUrl>x</loginUrl> yields "x". A missing tag or an empty element throws
        // NullPointerException, which the callers' catch-all absorbs.
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        return node.getNodeValue();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Mengecek keberadaan shared preferences di device
        SharedPreferences sharedPreferences = getSharedPreferences("aplikasi",Context.MODE_PRIVATE);
        // Read again here so that a selection changed while this activity was paused decides which
        // asset is parsed below.
        pilihan = sharedPreferences.getString("pilkada","FileUrl.xml");
        loggedIn = sharedPreferences.getBoolean("loggedin", false);
        // The fallback only matters until a refresh or login reply overwrites tokenfix.
        tokenfix = sharedPreferences.getString("guidfix", "salah");
        // When nothing was saved, these empty defaults are still sent, so the refresh login below
        // runs with blank credentials.
        String savedUser = sharedPreferences.getString("namauser", "");
        String savedPass = sharedPreferences.getString("pasang", "");

        // Same parse as onCreate, repeated so the URLs follow the current "pilkada" choice before
        // the refresh request uses loginUrl.
        try {
            AssetManager assetManager = getAssets();
            InputStream inputStream = assetManager.open(pilihan);

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(inputStream);
            doc.getDocumentElement().normalize();
            NodeList nodeList = doc.getElementsByTagName("HalamanLogin");

            for (int s = 0; s < nodeList.getLength(); s++){

                Node node = nodeList.item(s);

                if (node.getNodeType() == Node.ELEMENT_NODE){

                    Element elem = (Element) node;

                    loginUrl = getValue("loginUrl", elem);
                    getEventKorsakUrl = getValue("getEventKorsakUrl", elem);
                    getKorsakDatasUrl = getValue("getKorsakDatasUrl", elem);
                    getTpsUrl = getValue("getTpsUrl", elem);
                    sendDeviceUrl = getValue("sendDeviceUrl", elem);
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        final Korsak korsak = new Korsak();
        korsak.Telepon = savedUser;
        korsak.Password = savedPass;

        try {
            // Asynchronous; control returns before the reply arrives, so the check below does not
            // wait for it.
            ApiLoginLagi(loginUrl,korsak);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //Jika variable loggedin true, maka langsung menuju ke halaman utama
        if (loggedIn){
            // "loggedin" is set in ApiGetDetailTps once the whole chain has succeeded.
            Intent intent = new Intent(HalamanLogin.this, HalamanUtama.class);
            startActivity(intent);
        }

    }

    //Jika button login diklik akan melanjutkan method login
    @Override
    public void onClick(View v) {
        login();

        // Whatever the outcome, the dialog is cancelled 10 seconds after the click. When a request
        // fails at network level this timer is the only thing that closes it, because each
        // onFailure only logs.
        final Runnable r = new Runnable() {
            public void run() {
                mProgress.cancel();
            }
        };

        Handler handler = new Handler();
        handler.postDelayed(r, 10000);
    }

    //Method login
    private void login() {
        editTextPassword.setError(null);
        editTextPhone.setError(null);

        // Both inputs are trimmed, so input made only of whitespace counts as empty in the checks
        // below.
        username = editTextPhone.getText().toString().trim();
        password = editTextPassword.getText().toString().trim();

        //Jika edittext dibiarkan kosong bakalan memunculkan error
        if(username.matches("")){
            mProgress.dismiss();
            editTextPhone.requestFocus();
            editTextPhone.setError("You did not enter a username");
            return;
        }
        else if(password.matches("")){
            mProgress.dismiss();
            editTextPassword.requestFocus();
            editTextPassword.setError("You did not enter a password");
            return;
        }
        else {

            //Hash untuk password ketika ingin dijadikan shared preferences
            Encrypt enkripsi = new Encrypt();
            try {
                String hasil = enkripsi.passwordhash(password);
                // Drops the final character of the hash. If passwordhash throws, hashpass keeps
                // its previous value, null before any successful hash.
                hashpass = hasil.substring(0, hasil.length() - 1);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Built from the freshly read fields; this object is serialized as the login body.
            final Korsak korsak = new Korsak();
            korsak.Telepon = username;
            korsak.Password = hashpass;

            mProgress.show();
            try {
                ApiLogin(loginUrl,korsak);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //Method untuk login
    public void ApiLogin(String url, Korsak korsak) throws IOException {
        // Gson turns the Korsak, including the Telepon and Password set by the caller, into the
        // JSON request body.
        String jreq = new Gson().toJson(korsak);

        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, jreq);

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Call call = client.newCall(request);
        // Callbacks run on an OkHttp background thread, so any view or dialog work is moved to the
        // UI thread with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak",e.toString());
                call.cancel();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // string() consumes the body, so it is read once here and reused for parsing.
                String myResponse = response.body().string();

                // Only a 200 body is parsed; any other reply leaves tokenfix null.
                Token token = response.code() != 200 ? new Token() : new Gson().fromJson(myResponse, Token.class);
                tokenfix = token.Token;

                HalamanLogin.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        respons = response.code();

                        if (respons==200){
                            // A new Korsak is built from username and hashpass rather than reusing
                            // the method's argument.
                            Korsak korsak = new Korsak();
                            korsak.Telepon = username;
                            korsak.Password = hashpass;

                            try {
                                ApiGetEventKorsak(getEventKorsakUrl, korsak);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            // A non-200 reply ends the chain here: the dialog closes and a
                            // credentials-mismatch toast is shown.
                            mProgress.dismiss();
                            Toast.makeText(HalamanLogin.this,"Username dan Password tidak cocok",Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    public void ApiGetEventKorsak(String url, Korsak korsak) throws IOException {
        String jreq = new Gson().toJson(korsak);

        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, jreq);

        // tokenfix must already hold the value set by ApiLogin's callback, which runs before this
        // method is called from its UI-thread block.
        Request request = new Request.Builder()
                .url(url)
                .header("authenticationToken", tokenfix)
                .post(body)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak",e.toString());
                call.cancel();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String myResponse = response.body().string();

                // On a non-200 reply the fields come from a freshly constructed KorsakDatas, so
                // idEvent and idKorsak take its defaults instead of server data.
                KorsakDatas korsakDatas = response.code() != 200 ? new KorsakDatas() : new Gson().fromJson(myResponse, KorsakDatas.class);
                idEvent = korsakDatas.ID_event;
                idKorsak = korsakDatas.id_korsak;

                HalamanLogin.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        respons = response.code();

                        if (respons==200){
                            try {
                                // idKorsak, set just above from this reply, becomes the path
                                // suffix of the next request.
                                ApiGetKorsakDatas(getKorsakDatasUrl);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            mProgress.dismiss();
                            Toast.makeText(HalamanLogin.this, "Error: Username tidak memiliki event apapun", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    public void ApiGetKorsakDatas(String url) throws IOException {
        OkHttpClient client = new OkHttpClient();

        // The id is appended by plain concatenation: if getKorsakDatasUrl ends in a slash and
        // idKorsak is "17", the request goes to that URL followed by 17.
        Request request = new Request.Builder()
                .url(url+idKorsak)
                .header("authenticationToken", tokenfix)
                .get()
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak",e.toString());
                call.cancel();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String myResponse = response.body().string();

                KorsakDatas korsakDatas = response.code() != 200 ? new KorsakDatas() : new Gson().fromJson(myResponse, KorsakDatas.class);
                // idKorsak is overwritten with this reply's value, replacing the one from the
                // event lookup.
                idKorsak = korsakDatas.id_korsak;
                namaKorsak = korsakDatas.namaKorsak;
                telepon = korsakDatas.telepon;
                alamat = korsakDatas.alamat;
                email = korsakDatas.email;
                idTps = korsakDatas.idTPS;
                noTps = korsakDatas.noTps;

                HalamanLogin.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        respons = response.code();

                        if (respons==200){
                            // The profile is stored before the TPS lookup. If that lookup fails,
                            // these values stay saved but "loggedin" is never set, so onResume
                            // will not skip this screen.
                            SharedPreferences sharedPreferences = getSharedPreferences("aplikasi",Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("guidfix",tokenfix);
                            editor.putString("idevent" , idEvent);
                            editor.putString("idkorsak" , idKorsak);
                            editor.putString("idtps", idTps);
                            editor.putString("namakorsak" , namaKorsak);
                            editor.putString("notps", noTps);
                            editor.putString("namauser", username);
                            editor.putString("pasang", hashpass);
                            editor.putString("alamatkorsak" , alamat);
                            editor.putString("teleponkorsak" , telepon);
                            editor.putString("emailkorsak" , email);

                            // commit writes synchronously, so the values are on disk before the
                            // TPS request starts.
                            editor.commit();

                            try {
                                ApiGetDetailTps(getTpsUrl);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            mProgress.dismiss();
                            Toast.makeText(HalamanLogin.this, "Error: Username tidak memiliki event apapun", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    public void ApiGetDetailTps(String url) throws IOException {
        OkHttpClient client = new OkHttpClient();

        // Same concatenation as the profile request, with idTps from the previous reply as the
        // suffix.
        Request request = new Request.Builder()
                .url(url+idTps)
                .header("authenticationToken", tokenfix)
                .get()
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak",e.toString());
                call.cancel();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String myResponse = response.body().string();

                // On a non-200 reply the location fields come from a fresh Tps, and the result is
                // not saved.
                Tps tps = response.code() != 200 ? new Tps() : new Gson().fromJson(myResponse, Tps.class);
                String propinsi = tps.provTps;
                String kabupaten = tps.kabTps;
                String kecamatan = tps.kecTps;
                String kelurahan = tps.desaTps;

                // Joined from the smallest area to the largest: desaTps "A", kecTps "B", kabTps
                // "C", provTps "D" gives "A, B, C, D".
                lokasiTps = kelurahan + ", " + kecamatan + ", " + kabupaten + ", " + propinsi;

                HalamanLogin.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        respons = response.code();

                        // Only this branch opens HalamanUtama; "loctps" and "loggedin" are the
                        // last preferences written by the login chain.
                        if (respons==200){
                            SharedPreferences sharedPreferences = getSharedPreferences("aplikasi",Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("loctps", lokasiTps);
                            editor.putBoolean("loggedin",true);
                            editor.commit();

                            // The dialog is closed before leaving this screen, so it does not stay
                            // attached to the activity.
                            mProgress.dismiss();
                            Intent intent = new Intent(HalamanLogin.this, HalamanUtama.class);
                            HalamanLogin.this.startActivity(intent);
                        }
                        else {
                            // Even on this failure, the profile saved by ApiGetKorsakDatas remains
                            // in the preferences.
                            mProgress.dismiss();
                            Toast.makeText(HalamanLogin.this, "Error: TPS tidak ditemukan", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Refreshes only the stored token; a reply other than 200 leaves "guidfix" as it is.
     */
    public void ApiLoginLagi(String url, Korsak korsak) throws IOException {
        String jreq = new Gson().toJson(korsak);

        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, jreq);

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak",e.toString());
                call.cancel();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String myResponse = response.body().string();
                // Returns before any UI-thread work, so a rejected refresh changes neither
                // tokenfix nor the preferences.
                if (response.code() != 200) {
                    return;
                }

                // The parsed token replaces tokenfix in memory at once; the UI-thread block below
                // then persists it.
                Token token = new Gson().fromJson(myResponse, Token.class);
                tokenfix = token.Token;

                HalamanLogin.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Only "guidfix" is written, so the profile stored by the full login chain
                        // is left unchanged.
                        SharedPreferences sharedPreferences = getSharedPreferences("aplikasi",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("guidfix", tokenfix);
                        editor.commit();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Removing "pilkada" makes the next parse fall back to "FileUrl.xml" until a new choice is
        // stored.
        SharedPreferences sharedPreferences = getSharedPreferences("aplikasi",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("pilkada");
        editor.commit();

        // super.onBackPressed is not called, so the back press opens the selection screen instead
        // of finishing this activity.
        Intent intent = new Intent(this, HalamanPilihPilkada.class);
        startActivity(intent);
    }
}
