/*
 * Shows the details of one saksi, taken from the "-detil" preference keys that HalamanListSaksi
 * writes before opening this screen. onCreate reads the attendance URL from the XML asset named by
 * the "pilkada" preference and asks for CALL_PHONE permission. It then sends an async GET for the
 * saksi's attendance and fills in the name, TPS, address and phone labels. When the GET returns
 * 200, the callback shows the attendance date and time on the UI thread. The two buttons share one
 * onClick, which opens the messaging app or places a call to the saksi's number.
 */
package id.ick.qrc_korsak.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.intentfilter.androidpermissions.PermissionManager;

import id.ick.qrc_korsak.R;
import id.ick.qrc_korsak.model.Kehadiran;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HalamanDetilSaksi extends AppCompatActivity implements View.OnClickListener {
    private TextView namaSaksi;
    private TextView noTps;
    private TextView alamat;
    private TextView telepon;
    private Button kirimsms;
    private Button hubungi;
    private TextView kehadiran;
    String saksiNama, saksiTps, saksiAlamat, saksiTelepon, saksiID, tokenfix, pilihan, getAbsenUrl, waktu;
    int respons;
    /**
     * Request code passed with the CALL_PHONE permission request in callUser.
     */
    int REQUEST_PHONE_CALL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.halaman_detil_saksi);

        SharedPreferences prefs = getSharedPreferences("aplikasi", MODE_PRIVATE);
        saksiNama = prefs.getString("namasaksi-detil", "text");
        saksiTps = prefs.getString("nomorTPS-detil", "0");
        saksiAlamat = prefs.getString("alamatsaksi-detil", "text");
        saksiTelepon = prefs.getString("teleponsaksi-detil", "000");
        saksiID = prefs.getString("idsaksi-detil", "");
        // Token sent as the authenticationToken header on the attendance request.
        tokenfix = prefs.getString("guidfix", "token");
        pilihan = prefs.getString("pilkada", "FileUrl.xml");

        try {
            InputStream is = getAssets().open(pilihan);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(is);
            doc.getDocumentElement().normalize();
            // Each HalamanDetilSaksi element overwrites getAbsenUrl, so the last one in the asset
            // wins. If the asset or tag is missing, the exception is caught and getAbsenUrl stays
            // null.
            NodeList nList = doc.getElementsByTagName("HalamanDetilSaksi");
            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    getAbsenUrl = getValue("getAbsenUrl", eElement);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //untuk permission call
        PermissionManager permissionManager = PermissionManager.getInstance(this);
        // Asks for CALL_PHONE when the screen opens; the listener only shows a toast with the
        // outcome.
        permissionManager.checkPermissions(Collections.singleton(android.Manifest.permission.CALL_PHONE), new PermissionManager.PermissionRequestListener() {
            @Override
            public void onPermissionGranted() {
                Toast.makeText(HalamanDetilSaksi.this, "Permissions Granted", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPermissionDenied() {
                Toast.makeText(HalamanDetilSaksi.this, "Permissions Denied", Toast.LENGTH_SHORT).show();
            }
        });
        try {
            // The request runs asynchronously, so the labels below are set before any response
            // arrives. The callback finds txtKehadiran by itself.
            ApiAbsenSaksi(getAbsenUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        namaSaksi = (TextView) findViewById(R.id.txtNamaSaksi);
        namaSaksi.setText("Nama Saksi : " + saksiNama);
        noTps = (TextView) findViewById(R.id.txtTpsSaksi);
        noTps.setText("Nomor TPS : " + saksiTps);
        alamat = (TextView) findViewById(R.id.txtAlamat);
        alamat.setText("Alamat : " + saksiAlamat);
        telepon = (TextView) findViewById(R.id.txtTelepon);
        telepon.setText("Telepon : " + saksiTelepon);
        //BUTTON KIRIM SMS
        kirimsms = (Button) findViewById(R.id.buttonSms);
        kirimsms.setOnClickListener(this);
        //BUTTON HUBUNGI
        hubungi = (Button) findViewById(R.id.buttonTelepon);
        hubungi.setOnClickListener(this);
    }

    /**
     * Returns the value of the first child node of the first element named tag. A missing tag
     * makes item(0) null and throws NullPointerException, which the caller's catch absorbs.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        return node.getNodeValue();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSms:
                sendSMS();
                break;
            case R.id.buttonTelepon:
                callUser();
                break;
            default:
                break;
        }

    }

    /**
     * The "vnd.android-dir/mms-sms" type with the "address" extra opens a messaging app with the
     * saksi's number filled in.
     */
    private void sendSMS() {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setType("vnd.android-dir/mms-sms");
        smsIntent.putExtra("address", saksiTelepon);
        startActivity(smsIntent);
    }

    /**
     * Without CALL_PHONE granted, this path only requests the permission and returns without
     * calling. The call starts on a tap made once the permission is held.
     */
    private void callUser() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + saksiTelepon));
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_PHONE_CALL);
        } else {
            startActivity(intent);
        }
    }


    /**
     * The URL is baseUrl with saksiID appended directly, with no separator added. For example,
     * ".../absen/" plus "42" gives ".../absen/42".
     */
    public void ApiAbsenSaksi(String baseUrl) throws IOException {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(baseUrl+saksiID)
                .header("authenticationToken",tokenfix)
                .get()
                .build();

        // enqueue returns at once. Both callbacks run on an OkHttp background thread, not the UI
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException eror) {
                Log.d("rusak", eror.toString());
                call.cancel();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // The body can be read only once. The read blocks, which is acceptable on this
                // background thread. Only a 200 body is parsed.
                String jsonData = response.body().string();
                // A non-200 response gets an empty Kehadiran instead of being parsed.
                Kehadiran Absen = response.code() != 200 ? new Kehadiran() : new Gson().fromJson(jsonData, Kehadiran.class);
                // waktu is written on the background thread and read by the UI runnable below.
                waktu = Absen.waktu;

                // Views may only be touched on the main thread, so the label update is posted
                // there.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        respons = response.code();

                        if (respons == 200) {
                            kehadiran = (TextView) findViewById(R.id.txtKehadiran);
                            String jam, tanggal;
                            // The substrings assume a timestamp shaped like yyyy-MM-ddTHH:mm.
                            // Chars 11–15 give HH:mm, and chars 8–9, 5–6 and 0–3 are rearranged
                            // into dd-MM-yyyy.
                            jam = waktu.substring(11, 16);
                            tanggal = waktu.substring(8, 10)+"-"+waktu.substring(5, 7)+"-"+waktu.substring(0, 4);
                            kehadiran.setText("Waktu kehadiran: "+tanggal+"  Pukul: "+jam);
                        }
                    }
                });
            }
        });
    }

    /**
     * Without super; this screen finishes and a new HalamanListSaksi is started in its place.
     */
    @Override
    public void onBackPressed() {

        Intent intentbackSaksi = new Intent(this, HalamanListSaksi.class);
        startActivity(intentbackSaksi);
        finish();

    }
}
