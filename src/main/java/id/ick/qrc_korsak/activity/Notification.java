/*
 * Sends one emergency report to the server as soon as this screen opens, then moves on to
 * HalamanNotifikasi if the server accepts it. onCreate reads a token and an asset file name from
 * the "aplikasi" preferences. It parses that XML asset to find postDaruratUrl and passes it, with
 * the Darurat from the intent, to ApiDarurat. ApiDarurat sends the object as a JSON PUT on an
 * OkHttp background thread and posts all UI work back with runOnUiThread.
 */
package id.ick.qrc_korsak.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import id.ick.qrc_korsak.model.Darurat;

import java.io.IOException;
import java.io.InputStream;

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

public class Notification extends AppCompatActivity {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * postDaruratUrl is set in onCreate from the asset and must be filled before ApiDarurat runs;
     * tokenfix is sent as the authenticationToken header.
     */
    String postDaruratUrl, tokenfix, pilihan;
    /**
     * Last HTTP status code received, written only on the UI thread.
     */
    int respons;
    /**
     * Empty body, so the back button does nothing here; the screen only closes itself after a 200
     * reply.
     */
    @Override
    public void onBackPressed() {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences sharedPreferences =getSharedPreferences("aplikasi",MODE_PRIVATE);
        tokenfix = sharedPreferences.getString("guidfix","Tidak Ada Guid");
        // pilihan is an asset file name, falling back to FileUrl.xml when the preference was never
        // written.
        pilihan = sharedPreferences.getString("pilkada","FileUrl.xml");
        try {
            AssetManager assetManager = getAssets();
            InputStream input = assetManager.open(pilihan);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(input);
            document.getDocumentElement().normalize();
            NodeList nodeList = document.getElementsByTagName("Notification");
            // Each Notification element overwrites postDaruratUrl, so the last one in the document
            // wins.
            for (int i = 0; i < nodeList.getLength(); i++) {

                Node node = nodeList.item(i);

                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element elem = (Element) node;
                    postDaruratUrl = getValue("postDaruratUrl",elem);

                }

            }

        }catch (Exception e) {
            e.printStackTrace();
        }
        // The caller must put the report under "darurat" as a Serializable extra, which Darurat
        // implements.
        Darurat darurat = (Darurat) getIntent().getSerializableExtra("darurat");
        try {
            ApiDarurat(postDaruratUrl,darurat);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the text of the first tag element under element; for example,
     * <postDaruratUrl>x</postDaruratUrl> gives "x". A missing tag throws NullPointerException,
     * which onCreate's catch absorbs.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        return node.getNodeValue();
    }
    /**
     * Returns at once: enqueue hands the request to OkHttp, and the outcome arrives later in the
     * callback.
     */
    public void ApiDarurat(String url, Darurat darurat) throws IOException {
        Gson gson = new Gson();
        String jsonJadi = gson.toJson(darurat);

        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(JSON, jsonJadi);
        Request request = new Request.Builder()
                .url(url)
                .header("authenticationToken", tokenfix)
                .put(body)
                .build();
        // Both callbacks run on an OkHttp worker thread, so the Toast and activity calls are
        // wrapped in runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures are logged and shown, and the screen stays open.
                Log.d("rusak", e.toString());
                call.cancel();
                Notification.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Notification.this, "Tidak ada Koneksi Internet", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is never read, so it is closed at once; the status code stays on the
                // Response object and is still readable afterwards.
                response.close();
                Notification.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        respons = response.code();
                        if (respons ==200) {
                            // This Handler is built inside the UI-thread runnable, so it is bound
                            // to the main looper and runs the switch 2000 ms later.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(getApplicationContext(),HalamanNotifikasi.class);
                                    startActivity(intent);
                                    // finish() removes this screen, so back from HalamanNotifikasi
                                    // won't return to a report that was already sent.
                                    finish();
                                }
                            },2000);

                        }
                        else {
                            Toast.makeText(Notification.this, "Eror:"+ respons, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
