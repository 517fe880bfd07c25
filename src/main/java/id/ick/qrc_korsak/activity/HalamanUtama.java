/*
 * Home screen after login. onCreate loads session values from the "aplikasi" preferences and reads
 * endpoint URLs from the asset XML named by "pilkada". It then turns the comma-separated noTps
 * into a SaksiList and POSTs it to saksiUrl. For each Saksi returned, ApiGetSaksi stores its ID
 * and noTps in saksiID and calls ApiSendDeviceId to register the Firebase token for it; saksiID is
 * later handed to HalamanPenghitungan. Buttons open the other screens, the menu offers logout and
 * password change, and Back goes to the home screen.
 */
package id.ick.qrc_korsak.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import id.ick.qrc_korsak.R;
import id.ick.qrc_korsak.model.Darurat;
import id.ick.qrc_korsak.model.Device;
import id.ick.qrc_korsak.model.Saksi;
import id.ick.qrc_korsak.model.SaksiList;
import id.ick.qrc_korsak.model.TpsList;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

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

public class HalamanUtama extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shown once in onCreate and dismissed by the callbacks of both requests.
     */
    private ProgressDialog mProgress;
    /**
     * Status of the latest reply from either request, written on the UI thread.
     */
    int respons;
    List<TpsList> list = new ArrayList<>();
    List<Darurat> darurats = new ArrayList<>();
    /**
     * Gets one Saksi (ID_saksi and noTps only) per entry in the saksiUrl reply. It starts empty
     * for each activity instance.
     */
    List<Saksi> saksiID = new ArrayList<>();
    /**
     * Session noTps split on commas: e.g. "3,7" gives ["3", "7"], and the default "0" gives ["0"].
     */
    List<String> listNoTps;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * tokenfix comes from "guidfix" and is sent as the authenticationToken header on both
     * requests.
     */
    String namaSaksi, idSaksi, tokenfix, namaKorsak, saksiUrl, daruratUrl, sendDeviceUrl, idTps, noTps, idKorsak, idEvent, lokasiTps, pilihan, postDaruratUrl;
    private TextView txtNoTps, txtLokasiTps, txtNamaKorsak;
    private ImageButton buttonChecklist, buttonPerhitungan, buttonDaftarSaksi, buttonNotifikasi;
    private Timer autoUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.halaman_utama);
        mProgress = new ProgressDialog(this);
        mProgress.setTitle("Processing");
        mProgress.setMessage("Please wait...");
        mProgress.setCancelable(false);
        mProgress.setIndeterminate(true);

        SharedPreferences prefs = getSharedPreferences("aplikasi", MODE_PRIVATE);
        namaKorsak = prefs.getString("namakorsak", "Tidak Ada Nama");
        tokenfix = prefs.getString("guidfix", "Tidak Ada Guid");
        idEvent = prefs.getString("idevent", "Tidak ada event");
        idTps = prefs.getString("idtps", "");
        noTps = prefs.getString("notps", "0");
        lokasiTps = prefs.getString("loctps", "Lokasi TPS tidak ditemukan");
        // Arrays.asList gives a fixed-size list backed by the split array; this code only reads
        // it.
        listNoTps = Arrays.asList(noTps.split(","));
        idKorsak = prefs.getString("idkorsak", "0");
        pilihan = prefs.getString("pilkada", "FileUrl.xml");

        try {
            InputStream endpoint = getAssets().open(pilihan);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(endpoint);
            doc.getDocumentElement().normalize();

            // Only HalamanUtama elements are read, and with several of them the last one's values
            // win. A missing tag throws into the catch below, leaving that URL and the ones read
            // after it null.
            NodeList nList = doc.getElementsByTagName("HalamanUtama");

            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    daruratUrl = getValue("daruratUrl", eElement);
                    saksiUrl = getValue("saksiUrl", eElement);
                    postDaruratUrl = getValue("postDaruratUrl", eElement);
                    sendDeviceUrl = getValue("sendDeviceUrl", eElement);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One TpsList per TPS number, in the same order. An empty noTps still yields one entry
        // with an empty number, because split returns the whole string.
        for (int u = 0; u < listNoTps.size(); u++) {
            TpsList tpsList = new TpsList();
            tpsList.noTps = listNoTps.get(u);

            list.add(tpsList);
        }

        // Request body for saksiUrl: the event, the TPS id and the TpsList entries built above.
        SaksiList saksiList = new SaksiList();
        saksiList.idEvent = idEvent;
        saksiList.idTps = idTps;
        saksiList.listNoTps = list;

        // Dismissed by the first device-registration reply, by an empty witness list, by a
        // non-200 reply or by a network failure.
        mProgress.show();
        try {
            ApiGetSaksi(saksiUrl, saksiList);
        } catch (IOException e) {
            e.printStackTrace();
        }

        txtNamaKorsak = (TextView) findViewById(R.id.txtNamaKorsak);
        txtNamaKorsak.setText(namaKorsak);

        txtLokasiTps = (TextView) findViewById(R.id.txtLokasiTps);
        txtLokasiTps.setText(lokasiTps);

        buttonChecklist = (ImageButton) findViewById(R.id.checklist);
        buttonChecklist.setOnClickListener(this);

        buttonPerhitungan = (ImageButton) findViewById(R.id.perhitungan);
        buttonPerhitungan.setOnClickListener(this);

        buttonDaftarSaksi = (ImageButton) findViewById(R.id.grupSaksi);
        buttonDaftarSaksi.setOnClickListener(this);

        buttonNotifikasi = (ImageButton) findViewById(R.id.notifikasi);
        buttonNotifikasi.setOnClickListener(this);
    }

    /**
     * Text of the first child of the first matching tag under element. It throws when the tag is
     * absent, and onCreate catches that.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        return node.getNodeValue();
    }

    @Override
    public void onClick(View v) {
        Intent i;
        // Only HalamanPenghitungan receives data. saksiID goes as a Serializable extra, so it is
        // empty when the saksiUrl request failed or returned no entries.
        switch(v.getId()){
            case R.id.checklist:
                startActivity(new Intent(this, HalamanChecklist.class));
                break;
            case R.id.perhitungan:
                i = new Intent(HalamanUtama.this, HalamanPenghitungan.class);
                i.putExtra("idsaksi", (Serializable) saksiID);
                startActivity(i);
                break;
            case R.id.grupSaksi:
                startActivity(new Intent(this, HalamanListSaksi.class));
                break;
            case R.id.notifikasi:
                startActivity(new Intent(this, HalamanNotifikasi.class));
                break;
        }
    }

    /**
     * POSTs saksiList as JSON to geturlsaksi with the session token. The client has 15-second
     * connect, read and write timeouts, and the result is handled asynchronously in the callbacks
     * below.
     */
    public void ApiGetSaksi(String geturlsaksi, SaksiList saksiList) throws IOException {
        Gson gson = new Gson();
        String jsonJadi = gson.toJson(saksiList);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();

        RequestBody body = RequestBody.create(JSON, jsonJadi);
        Request request = new Request.Builder()
                .url(geturlsaksi)
                .header("authenticationToken", tokenfix)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors and timeouts both land here. The dialog and toast are handled on
                // the UI thread because views may only be touched there.
                Log.d("rusak", e.toString());
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        Toast.makeText(HalamanUtama.this, "Tidak ada Koneksi Internet", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on OkHttp's thread, before switching to the UI thread, and
                // parsed only when the code is 200. The body can be read only once.
                String myResponse = response.body().string();
                Gson gson = new Gson();
                final List<Saksi> daftarSaksi = response.code() != 200 ? null : gson.fromJson(myResponse, new TypeToken<List<Saksi>>() {
                }.getType());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // daftarSaksi is non-null exactly when the code is 200, and that is the
                        // only branch that uses it.
                        respons = response.code();
                        if (respons == 200) {
                            // Fetched once for all entries; FirebaseInstanceId.getToken() returns
                            // null until a token has been generated.
                            final String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                            if (daftarSaksi.size() > 0) {
                                // One device registration per entry: e.g. three entries send three
                                // POSTs to sendDeviceUrl. Each reply that is not 201 shows its own
                                // error toast.
                                for (int e = 0; e < daftarSaksi.size(); e++) {
                                    // idSaksi and namaSaksi are overwritten for each entry and end
                                    // up holding the last entry's values.
                                    idSaksi = daftarSaksi.get(e).ID_saksi;
                                    namaSaksi = daftarSaksi.get(e).namaSaksi;
                                    String noTpsSaksi = daftarSaksi.get(e).noTps;

                                    Saksi saksi = new Saksi();
                                    saksi.ID_saksi = idSaksi;
                                    saksi.noTps = noTpsSaksi;
                                    saksiID.add(saksi);

                                    // register this device for the witness
                                    Device regDevice = new Device();
                                    regDevice.idKorsak = idKorsak;
                                    regDevice.idDevice = refreshedToken;
                                    regDevice.idSaksi = idSaksi;
                                    try {
                                        ApiSendDeviceId(sendDeviceUrl, regDevice);
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            } else {
                                // An empty list sends no registrations, so nothing else would
                                // close the dialog.
                                mProgress.dismiss();
                            }
                        } else {
                            mProgress.dismiss();
                            Toast.makeText(HalamanUtama.this, "Error: " + respons, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * POSTs regDevice as JSON to url with the session token, using a default OkHttpClient built
     * for each call. Success here is 201, not 200.
     */
    public void ApiSendDeviceId(String url, Device regDevice) throws IOException {
        Gson gson = new Gson();
        String jsonJadi = gson.toJson(regDevice);

        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(JSON, jsonJadi);
        Request request = new Request.Builder()
                .url(url)
                .header("authenticationToken", tokenfix)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString());
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        Toast.makeText(HalamanUtama.this, "Tidak ada Koneksi Internet", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Closing releases only the body; the status code stays readable on the UI thread.
                response.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        respons = response.code();
                        if (respons == 201) {
                            mProgress.dismiss();
                        } else {
                            mProgress.dismiss();
                            Toast.makeText(HalamanUtama.this, "Error: Gagal Kirim Id Device", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks for confirmation; on "Ya" it marks the session logged out, removes the token, user
     * name, password hash and "pilkada", and opens HalamanPilihPilkada. With "pilkada" removed,
     * later reads fall back to FileUrl.xml until it is set again. "Tidak" only closes the dialog.
     */
    private void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Benarkah anda ingin keluar dari Aplikasi ini?");
        builder.setPositiveButton("Ya",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences prefs = getSharedPreferences("aplikasi", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();

                        editor.putBoolean("loggedin", false);
                        editor.remove("guidfix");
                        editor.remove("namauser");
                        editor.remove("pasang");
                        editor.remove("pilkada");
                        // commit writes synchronously, so the cleared values are saved before the
                        // next screen reads them.
                        editor.commit();
                        Intent i = new Intent(HalamanUtama.this, HalamanPilihPilkada.class);
                        // CLEAR_TOP removes the activities above HalamanPilihPilkada if it is
                        // already in the task.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        mProgress.dismiss();
                    }
                });
        builder.setNegativeButton("Tidak",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the buttons only after show(), so the colours are set afterwards.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items still fall through to the superclass call, whose result is returned.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menuLogout) {
            logout();
        }

        if (id == R.id.menuUbahPass) {
            startActivity(new Intent(this, HalamanUbahPassword.class));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Opens the launcher's home screen instead of finishing, so this activity is not finished
        // and stays in its task.
        Intent a = new Intent(Intent.ACTION_MAIN);
        a.addCategory(Intent.CATEGORY_HOME);
        a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(a);
    }
}
