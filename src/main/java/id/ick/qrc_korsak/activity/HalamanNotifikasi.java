/*
 * Loads saved event, station and station-number settings, reads two endpoint URLs from an XML
 * asset chosen by a preference, and posts the settings to the first endpoint to get a list of
 * Saksi records. For each Saksi returned, a GET to the second endpoint with that record's ID
 * fetches Darurat entries, and each entry becomes a bordered card in the main layout showing its
 * time, the Saksi name and its info text. Both requests run on OkHttp's background threads, where
 * bodies are read and parsed, while every view change and the progress dialog are handled through
 * runOnUiThread. Tapping a card sets that Darurat's read flag and opens the Notification screen
 * with it as an extra.
 */
package id.ick.qrc_korsak.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import id.ick.qrc_korsak.R;
import id.ick.qrc_korsak.model.Darurat;
import id.ick.qrc_korsak.model.Saksi;
import id.ick.qrc_korsak.model.SaksiList;
import id.ick.qrc_korsak.model.TpsList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
 * State is filled in onCreate and then read by the callbacks of ApiGetSaksi and ApiDaruratUrl, so
 * the URLs and token have to be set before ApiGetSaksi is called.
 */
public class HalamanNotifikasi extends AppCompatActivity {
    /**
     * Content type of the POST body built in ApiGetSaksi; the charset tells the server the Gson
     * string is UTF-8.
     */
    private static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    /**
     * Receives one card per Darurat entry; it is looked up in onCreate before any request is sent,
     * so the UI-thread callbacks can add to it.
     */
    private LinearLayout MainLL;
    /**
     * Status code of the latest response, written on the UI thread by both callbacks; with several
     * requests in flight it holds whichever arrived last.
     */
    public int respons;
    /**
     * Sent as the authenticationToken header on both requests; holds "kosong" when the preference
     * is absent.
     */
    String tokenfix;
    String idEvent;
    String idTps;
    /**
     * Comma-separated station numbers from preferences, "1,2,3" when unset.
     */
    String items;
    List<String> listNoTps;
    /**
     * Overwritten for each Saksi in the loop; card text gets the name through the final parameter
     * of ApiDaruratUrl, not from this field.
     */
    String namaSaksi;
    String idSaksi;
    List<TpsList> list = new ArrayList<>();
    /**
     * Asset file name that holds the endpoint URLs, falling back to FileUrl.xml.
     */
    String pilihan;
    /**
     * Stay null if reading the asset fails, since that exception is only printed.
     */
    private String daruratUrl, saksiUrl;
    String waktu;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.halaman_notifikasi);
        // Built here but shown only after the XML and list setup, just before the first request.
        mProgress = new ProgressDialog(this);
        mProgress.setTitle("Processing");
        mProgress.setMessage("Please wait...");
        mProgress.setCancelable(false);
        mProgress.setIndeterminate(true);
        SharedPreferences msharedPreferences = getSharedPreferences("aplikasi",MODE_PRIVATE);
        tokenfix = msharedPreferences.getString("guidfix", "kosong" );
        idEvent = msharedPreferences.getString("idevent", "kosong" );
        items = msharedPreferences.getString("notps", "1,2,3" );
        idTps = msharedPreferences.getString("idtps", "" );
        // For example "4,7" gives two entries; an empty string still gives one empty entry, so the
        // list is never empty. The result is fixed-size.
        listNoTps = Arrays.asList(items.split(","));
        pilihan = msharedPreferences.getString("pilkada","FileUrl.xml");
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            InputStream is = getAssets().open(pilihan);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(is);

            // Merges adjacent text nodes so getValue's first-child read sees the whole text.
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("HalamanNotifikasi");

            // Every HalamanNotifikasi element is visited, so if several exist the last one's URLs
            // win.
            for (int temp = 0; temp < nList.getLength(); temp++) {

                Node nNode = nList.item(temp);

                // Guards the cast to Element below.
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                    Element eElement = (Element) nNode;
                    daruratUrl = getValue("daruratUrl", eElement);
                    saksiUrl = getValue("saksiUrl", eElement);

                }
            }
        } catch (Exception e) {
            // A missing asset, parse error or missing tag ends up here, and setup still goes on to
            // send the request.
            e.printStackTrace();
        }
        // Wraps each station number in a TpsList, keeping the preference order.
        for (int i = 0; i < listNoTps.size(); i++) {
            TpsList model = new TpsList();
            model.noTps = listNoTps.get(i);
            list.add(model);
        }
        MainLL = (LinearLayout) findViewById(R.id.mainLayoutItung);
        // Request payload for ApiGetSaksi, serialized by Gson.
        SaksiList saksiList = new SaksiList();
        saksiList.idEvent = idEvent;
        saksiList.idTps = idTps;
        saksiList.listNoTps = list;
        // The dialog cannot be cancelled. Only the callbacks dismiss it.
        mProgress.show();
        try {
            // Only a synchronous IOException is caught here; network failures arrive later in
            // onFailure.
            ApiGetSaksi(saksiUrl, saksiList);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the text of the first child of the first descendant named tag; a missing tag or an
     * empty element raises a NullPointerException, which the catch in onCreate absorbs.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        return node.getNodeValue();
    }

    public void ApiGetSaksi(String url, SaksiList param) throws IOException {
        // A new OkHttpClient is built for each call; the body is the whole SaksiList as JSON.
        String json = new Gson().toJson(param);
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .header("authenticationToken", tokenfix)
                .post(body)
                .build();
        // enqueue returns at once; results come back on an OkHttp worker thread, so views are
        // touched only inside runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers connection errors and timeouts; the dialog is dismissed and a
                // no-connection toast shown on the UI thread.
                Log.d("rusak", e.toString());
                call.cancel();
                HalamanNotifikasi.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        Toast.makeText(HalamanNotifikasi.this, "Tidak ada Koneksi Internet", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on OkHttp's background thread and parsed there only when the
                // code is 200. Only the view work is posted to the UI thread.
                final String myResponse = response.body().string();
                // A non-200 code leaves daftarSaksi null; the UI block checks the code first, so
                // size is never read on that null.
                final List<Saksi> daftarSaksi = response.code() != 200 ? null : new Gson().fromJson(myResponse, new TypeToken<List<Saksi>>() {
                }.getType());
                HalamanNotifikasi.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        respons = response.code();
                        if (respons == 200) {
                            // An empty list dismisses the dialog here, since no second request
                            // will be made to do it.
                            if (daftarSaksi.size() > 0) {
                                // One ApiDaruratUrl request per Saksi, all started together; three
                                // Saksi give three concurrent GETs whose cards are appended in the
                                // order the responses arrive.
                                for (int i = 0; i < daftarSaksi.size(); i++) {
                                    idSaksi = daftarSaksi.get(i).ID_saksi;
                                    namaSaksi = daftarSaksi.get(i).namaSaksi;
                                    try {
                                        // The name is passed as a value, so each callback's cards
                                        // show the Saksi they were fetched for even after the
                                        // fields move on.
                                        ApiDaruratUrl(daruratUrl, idSaksi, namaSaksi);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                }
                            } else {
                                mProgress.dismiss();
                            }
                        } else {
                            mProgress.dismiss();
                            Toast.makeText(HalamanNotifikasi.this, "Error: " + respons, Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }
        });
    }
    /**
     * Fetches the Darurat list for one Saksi and appends a card per entry to MainLL; the ID is
     * concatenated onto url with no separator added, so daruratUrl must end where the ID begins.
     */
    public void ApiDaruratUrl( String url, String Id, final String Nama) throws  IOException{
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url+Id)
                .header("authenticationToken",tokenfix)
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString());
                call.cancel();
                HalamanNotifikasi.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        Toast.makeText(HalamanNotifikasi.this, "Tidak ada Koneksi Internet", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String myResponse = response.body().string();
                // Same guard as in ApiGetSaksi: notif is null unless the code is 200, and the UI
                // block checks the code before reading size.
                final List<Darurat> notif = response.code() != 200 ? null : new Gson().fromJson(myResponse, new TypeToken<List<Darurat>>() {}.getType());

                HalamanNotifikasi.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        respons = response.code();
                        if (respons == 200) {
                            if (notif.size() > 0) {
                                for (int i = 0; i < notif.size(); i++) {
                                    // Converts dp to pixels for the current screen; at density
                                    // 2.0, 5dp gives 10px and 10dp gives 20px.
                                    int px5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
                                    int px10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                                    // Card root with the border drawable and 10dp margins left,
                                    // right and below.
                                    LinearLayout llMain = new LinearLayout(HalamanNotifikasi.this);
                                    llMain.setOrientation(LinearLayout.VERTICAL);
                                    llMain.setGravity(Gravity.LEFT );
                                    llMain.setBackgroundResource(R.drawable.retangleborder);
                                    LinearLayout.LayoutParams paramsLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    paramsLL.setMargins(px10, 0, px10, px10);
                                    llMain.setLayoutParams(paramsLL);
                                    // Header strip on the dark primary color that holds the time
                                    // line.
                                    LinearLayout ll = new LinearLayout(HalamanNotifikasi.this);
                                    ll.setOrientation(LinearLayout.VERTICAL);
                                    ll.setGravity(Gravity.LEFT );
                                    LinearLayout.LayoutParams paramsLLHeader = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    paramsLLHeader.setMargins(px10, px10, px10, 0);
                                    ll.setBackgroundResource(R.color.colorPrimaryDark);
                                    ll.setLayoutParams(paramsLLHeader);
                                    // Row for the sender name, wrapped to its content.
                                    LinearLayout llBody = new LinearLayout(HalamanNotifikasi.this);
                                    llBody.setOrientation(LinearLayout.VERTICAL);
                                    llBody.setGravity(Gravity.LEFT );
                                    LinearLayout.LayoutParams paramsLLHeaderBody = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    paramsLLHeaderBody.setMargins(px10, 0, px10, 0);
                                    llBody.setLayoutParams(paramsLLHeaderBody);
                                    // Row for the info text, with a 10dp bottom margin closing the
                                    // card.
                                    LinearLayout llBodyInfo = new LinearLayout(HalamanNotifikasi.this);
                                    llBodyInfo.setOrientation(LinearLayout.VERTICAL);
                                    llBodyInfo.setGravity(Gravity.LEFT );
                                    LinearLayout.LayoutParams paramsLLBody = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    paramsLLBody.setMargins(px10, 0, px10, px10);
                                    llBodyInfo.setLayoutParams(paramsLLBody);
                                    TextView tv1 = new TextView(HalamanNotifikasi.this);
                                    // waktu is read by fixed positions: characters 0–3 year, 5–6
                                    // month, 8–9 day, 11–15 hour and minute, so YYYY-MM-DDxHH:MM
                                    // becomes DD-MM-YYYY HH:MM; a string shorter than 16
                                    // characters throws StringIndexOutOfBoundsException on the UI
                                    // thread.
                                    String dateStr = notif.get(i).waktu;
                                    String jam = dateStr.substring(11,16);
                                    String Tgl = dateStr.substring(8, 10) + "-" + dateStr.substring(5, 7) + "-" + dateStr.substring(0, 4);
                                    tv1.setText("Waktu Informasi : " + Tgl + " " + jam);
                                    tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                                    tv1.setGravity(Gravity.LEFT );
                                    // White text, for contrast with the dark header background.
                                    tv1.setTextColor(Color.parseColor("#ffffff"));
                                    tv1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    tv1.setPadding(px5, px5, px5, px5);
                                    TextView tv2 = new TextView(HalamanNotifikasi.this);
                                    tv2.setText("Pengirim: " + Nama );
                                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                                    tv2.setGravity(Gravity.LEFT );
                                    tv2.setTextColor(Color.parseColor("#3b4148"));
                                    tv2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    tv2.setPadding(px5, px5, px5, px5);
                                    TextView infoDarurat = new TextView(HalamanNotifikasi.this);
                                    infoDarurat.setText("Informasi: " + notif.get(i).infoDarurat);
                                    infoDarurat.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                                    infoDarurat.setGravity(Gravity.LEFT );
                                    infoDarurat.setTextColor(Color.parseColor("#3b4148"));
                                    infoDarurat.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    // No top padding, so the info sits close under the sender
                                    // line.
                                    infoDarurat.setPadding(px5, 0, px5, px5);
                                    // Children go in as header, sender, info, which is the
                                    // top-to-bottom order of the card.
                                    ll.addView(tv1);
                                    llBody.addView(tv2);
                                    llBodyInfo.addView(infoDarurat);
                                    llMain.addView(ll);
                                    llMain.addView(llBody);
                                    llMain.addView(llBodyInfo);
                                    MainLL.addView(llMain);
                                    // Tapping a card acknowledges that report, marked read.
                                    final Darurat darurat = notif.get(i);
                                    llMain.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The flag is set on the object before it is put into
                                            // the Intent.
                                            darurat.read = true;
                                            startActivity(new Intent(HalamanNotifikasi.this, Notification.class).putExtra("darurat", darurat));
                                        }
                                    });

                                }
                            }
                            // Runs after every successful response, empty list included; with
                            // several Saksi the first response hides the dialog while other
                            // requests may still be running.
                            mProgress.dismiss();
                        } else {
                            mProgress.dismiss();
                            Toast.makeText(HalamanNotifikasi.this,"Error Load Data",Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Opens HalamanUtama without calling super, so this activity is not finished and stays in
        // the back stack.
        Intent a = new Intent(HalamanNotifikasi.this, HalamanUtama.class);
        startActivity(a);

    }
}
