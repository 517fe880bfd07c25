/*
 * Lists the saksi assigned to the user's TPS numbers and opens a detail screen for any one of
 * them. onCreate shows a blocking progress dialog and reads the token, event id, TPS id and
 * comma-separated TPS numbers from preferences. It also reads saksiUrl from the XML asset named by
 * "pilkada". It then POSTs these as a JSON SaksiList. On a 200 response, one row is built per
 * saksi, and each row's DETAIL button stores that saksi under the "-detil" keys before starting
 * HalamanDetilSaksi. Any other status dismisses the dialog and shows an error toast.
 */
package id.ick.qrc_korsak.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import id.ick.qrc_korsak.R;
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

public class HalamanListSaksi extends AppCompatActivity {
    /**
     * Content type for the JSON request body built in ApiGetSaksi.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private LinearLayout MainLL;
    private String saksiUrl;
    String tokenfix, idEvent, idTps, items, pilihan;
    /**
     * Fixed-size list from Arrays.asList over the split TPS string; it is only read, never
     * resized.
     */
    List<String> listNoTps;
    /**
     * Request payload entries, one TpsList per TPS number, in the order they appear in the
     * preference.
     */
    List<TpsList> list= new ArrayList<>();
    public int respons;
    /**
     * Closed by a 10-second timer, or earlier by the response handler. The timer is the only close
     * on a network failure or an empty 200 list.
     */
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.halaman_list_saksi);

        mProgress = new ProgressDialog(this);
        mProgress.setTitle("Processing");
        mProgress.setMessage("Please wait...");
        mProgress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        mProgress.setIndeterminate(true);
        mProgress.show();

        Runnable r = new Runnable() {
            public void run() {
                mProgress.cancel();
            }
        };

        Handler h = new Handler();
        // Posted to this thread's Handler, so the dialog is cancelled even if no response arrives
        // within 10 seconds.
        h.postDelayed(r, 10000); // will be delayed for 10 seconds

        SharedPreferences prefs = getSharedPreferences("aplikasi", MODE_PRIVATE);
        tokenfix = prefs.getString("guidfix", "kosong");
        idEvent = prefs.getString("idevent","kosong");
        // With no stored value, the request asks for TPS 1, 2 and 3.
        items = prefs.getString("notps","1,2,3");
        idTps = prefs.getString("idtps","");
        listNoTps= Arrays.asList(items.split(","));
        pilihan = prefs.getString("pilkada", "FileUrl.xml");

        try {
            InputStream is = getAssets().open(pilihan);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(is);
            doc.getDocumentElement().normalize();
            // The last HalamanListSaksi element wins. On any parse failure the exception is caught
            // and saksiUrl stays null.
            NodeList nList = doc.getElementsByTagName("HalamanListSaksi");
            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    saksiUrl = getValue("saksiUrl", eElement);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for(int i=0;i<listNoTps.size();i++){
            TpsList tps=new TpsList();
            tps.noTps=listNoTps.get(i);
            list.add(tps);
        }

        MainLL = (LinearLayout) findViewById(R.id.mainLayoutItung);

        // Gson serializes this by field name, so idEvent, idTps and listNoTps become the JSON keys
        // the server receives.
        SaksiList saksiList=new SaksiList();

        saksiList.idEvent=idEvent;
        saksiList.idTps=idTps;
        saksiList.listNoTps=list;

        try {
            ApiGetSaksi(saksiUrl,saksiList);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as in HalamanDetilSaksi: the value of the first child of the first tag element.
     * It throws NullPointerException when the tag is absent.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);

        return node.getNodeValue();
    }

    /**
     * Serializes saksiList with Gson and sends it as a POST with the token header. The result is
     * handled asynchronously in the callback below.
     */
    public void ApiGetSaksi(String baseUrl,SaksiList saksiList) throws IOException {

        String json = new Gson().toJson(saksiList);
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(baseUrl)
                .header("authenticationToken", tokenfix)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException eror) {
                // A failed request only logs here. The progress dialog is left for the 10-second
                // timer to close.
                Log.d("rusak", eror.toString());
                call.cancel();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body can be read only once, and this read blocks on the OkHttp background
                // thread.
                String jsonData = response.body().string();

                // The TypeToken carries the generic type that erasure removes. This lets Gson
                // build Saksi objects rather than generic maps. Only a 200 body is parsed.
                final List<Saksi> daftarSaksi = response.code() != 200 ? null : new Gson().fromJson(jsonData, new TypeToken<List<Saksi>>(){}.getType());


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The status is read again here so the UI thread decides between the
                        // row-building and error branches.
                        respons = response.code();


                        if (respons == 200) {
                            // An empty list builds no rows and skips the dismiss below, leaving
                            // the dialog to the timer.
                            if (daftarSaksi.size()>0){
                                for(int i = 0; i < daftarSaksi.size(); i++) {
                                    // The text column is a fixed 240 dp wide; at density 2.0 that
                                    // is 480 px, keeping the DETAIL buttons aligned.
                                    int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getResources().getDisplayMetrics());
                                    int paddingTB = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
                                    int paddingLR = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                                    //membuat layout LL untuk satu baris saksi
                                    LinearLayout LinLay = new LinearLayout(HalamanListSaksi.this);
                                    LinLay.setOrientation(LinearLayout.HORIZONTAL);
                                    LinLay.setGravity(Gravity.CENTER);
                                    LinLay.setBackgroundResource(R.drawable.retangleborder);
                                    LinearLayout.LayoutParams LinLayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                    LinLayParams.setMargins(paddingLR, 0, paddingLR, paddingLR);
                                    LinLay.setLayoutParams(LinLayParams);

                                    //membuat layout LL untuk teks
                                    LinearLayout LLForText = new LinearLayout(HalamanListSaksi.this);
                                    LLForText.setOrientation(LinearLayout.VERTICAL);
                                    LLForText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                                    LinearLayout.LayoutParams LLForTypeBox = new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.MATCH_PARENT);
                                    LLForTypeBox.setMargins(paddingLR, paddingLR, paddingLR, paddingLR);
                                    LLForText.setLayoutParams(LLForTypeBox);

                                    LinearLayout LL_SPINNER = new LinearLayout(HalamanListSaksi.this);
                                    LL_SPINNER.setOrientation(LinearLayout.VERTICAL);
                                    LL_SPINNER.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                                    LinearLayout.LayoutParams LLForSpinner = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    LLForSpinner.setMargins(paddingLR,paddingLR,paddingLR,paddingLR);
                                    LL_SPINNER.setLayoutParams(LLForSpinner);

                                    TextView TypeText = new TextView(HalamanListSaksi.this);
                                    // Each label shows the saksi's name followed by " / TPS " and
                                    // the TPS number.
                                    TypeText.setText(daftarSaksi.get(i).namaSaksi+" / TPS "+daftarSaksi.get(i).noTps);
                                    TypeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                                    TypeText.setGravity(Gravity.LEFT);
                                    TypeText.setTextColor(Color.BLACK);
                                    LinearLayout.LayoutParams TypeTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    TypeText.setLayoutParams(TypeTextParams);
                                    TypeText.setPadding(paddingTB, paddingTB, paddingTB, paddingTB);

                                    Button button = new Button(HalamanListSaksi.this);
                                    button.setBackgroundResource(R.color.btn_login);
                                    button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    button.setText("DETAIL");
                                    button.setTextColor(Color.WHITE);
                                    // A final copy of the index lets the anonymous listener use
                                    // it. The listener reads daftarSaksi at click time by this
                                    // index.
                                    final int finalI = i;
                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            String idSaksi=daftarSaksi.get(finalI).ID_saksi;
                                            String namaSaksi=daftarSaksi.get(finalI).namaSaksi;
                                            String noTps=daftarSaksi.get(finalI).noTps;
                                            String alamat=daftarSaksi.get(finalI).alamat;
                                            String telepon=daftarSaksi.get(finalI).telepon;

                                            // These "-detil" keys are exactly the ones
                                            // HalamanDetilSaksi reads in its onCreate.
                                            SharedPreferences prefs = getSharedPreferences("aplikasi",MODE_PRIVATE);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putString("namasaksi-detil",namaSaksi);
                                            editor.putString("nomorTPS-detil",noTps);
                                            editor.putString("alamatsaksi-detil",alamat);
                                            editor.putString("teleponsaksi-detil",telepon);
                                            editor.putString("idsaksi-detil",idSaksi);
                                            // commit writes synchronously, so the keys are stored
                                            // before the detail screen starts and reads them.
                                            editor.commit();

                                            Intent intent=new Intent(HalamanListSaksi.this,HalamanDetilSaksi.class);
                                            // This screen is not finished and stays on the back
                                            // stack. Back from the detail screen starts a new list
                                            // screen rather than returning here.
                                            startActivity(intent);

                                        }
                                    });

                                    //menambah viewnya ke layout LL
                                    LLForText.addView(TypeText);
                                    LL_SPINNER.addView(button);
                                    LinLay.addView(LLForText);
                                    LinLay.addView(LL_SPINNER);
                                    MainLL.addView(LinLay);

                                }
                                // Dismissed only after every row has been added to MainLL.
                                mProgress.dismiss();
                            }
                        } else {
                            mProgress.dismiss();
                            Toast.makeText(HalamanListSaksi.this, "Error: Username tidak memiliki event apapun", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Without super or finish, this screen remains on the back stack under the new
        // HalamanUtama.
        Intent intentbackRekap = new Intent(this, HalamanUtama.class);
        startActivity(intentbackRekap);

    }
}
