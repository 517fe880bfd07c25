/*
 * Screen for entering vote counts at one TPS (polling station) and sending them with a photo of
 * the result sheet. onCreate reads settings from the "aplikasi" preferences, takes three endpoint
 * URLs from an asset XML file, and starts an asynchronous candidate download that adds one row,
 * each with a numeric input, per candidate. Submitting builds a Suara list from those inputs. The
 * list is posted, and only a 201 reply leads to posting a Gambar carrying the Base64 photo that
 * onActivityResult stored. A 201 from that second post opens HalamanSplashInput. allEDs and
 * IDCalon are filled together and read by the same index.
 */
package id.ick.qrc_korsak.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import id.ick.qrc_korsak.R;
import id.ick.qrc_korsak.model.Calon;
import id.ick.qrc_korsak.model.Gambar;
import id.ick.qrc_korsak.model.Saksi;
import id.ick.qrc_korsak.model.Suara;
import id.ick.qrc_korsak.utility.Path;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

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

public class HalamanPenghitungan extends AppCompatActivity implements View.OnClickListener{

    //deklarsi variable
    int PICK_IMAGE_REQUEST = 111;
    /**
     * Request code matched in onRequestPermissionsResult to recognise the storage permission
     * reply.
     */
    private static final int STORAGE_PERMISSION_CODE = 123;
    /**
     * Content type used for both POST bodies, which are Gson JSON.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Container for the candidate rows; it is assigned at the end of onCreate and filled only
     * inside the candidate download's UI-thread callback.
     */
    LinearLayout MainLL;
    private AppCompatButton submitdata, uploadc1;
    /**
     * Holds one vote input per candidate in download order; index i pairs with IDCalon at index i.
     */
    List<EditText> allEDs = new ArrayList<EditText>();
    List<String> IDCalon = new ArrayList<String>();
    /**
     * Reused for every submit; it is cleared before each matching witness's rows are added.
     */
    List<Suara> suaraList = new ArrayList<>();
    /**
     * Last HTTP status code seen by any of the three request callbacks.
     */
    int respons;
    String suaracalon1,suaracalon2,suaracalon3;
    ImageView image;
    private ProgressDialog mProgress;
    Bitmap bitmap;
    EditText namaC1;
    String namapoto, path;
    private EditText nomorTps, suarasah, suaratidaksah;
    String jumlahsuarasah, jumlahsuaratidaksah;
    /**
     * nampungpoto holds the Base64 JPEG from onActivityResult, tokenfix is sent as the
     * authenticationToken header, and idEvent is appended to the candidate URL.
     */
    String nampungpoto, noTps, tokenfix, idEvent;
    String postGambarUrl;
    /**
     * Witness id taken from the last IDSaksi entry whose noTps matched, later copied into the
     * Gambar post.
     */
    String idSaksi;
    String idTps;
    /**
     * Replaced in onCreate by the "idsaksi" intent extra, which can be null; onClick handles that
     * case separately.
     */
    List<Saksi> IDSaksi = new ArrayList<>();
    /**
     * TPS numbers this user may submit for, split from the "notps" preference.
     */
    List<String> listNoTps;
    String items,pilihan,calonUrl,postSuaraUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.halaman_penghitungan);

        //method request akses storage
        requestStoragePermission();

        mProgress = new ProgressDialog(HalamanPenghitungan.this);
        mProgress.setTitle("Processing");
        mProgress.setMessage("Please wait...");
        mProgress.setCancelable(false);
        mProgress.setIndeterminate(true);

        // Defaults apply when a key is absent: token and event become "kosong", the TPS id becomes
        // "1" and the asset file becomes "FileUrl.xml".
        SharedPreferences prefs = this.getSharedPreferences("aplikasi", Context.MODE_PRIVATE);
        tokenfix = prefs.getString("guidfix", "kosong");
        idEvent = prefs.getString("idevent", "kosong");
        idTps = prefs.getString("idtps", "1");
        pilihan = prefs.getString("pilkada", "FileUrl.xml");

        items = prefs.getString("notps", "1,2,3");
        // Splits on commas and compares exact strings later, so "1,2,3" gives ["1","2","3"] and an
        // input of "2" matches while " 2" would not.
        listNoTps = Arrays.asList(items.split("\\,"));

        try {
            //inisialisasi panggil file xml dari assets
            InputStream is = getAssets().open(pilihan);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            // Normalising merges adjacent text nodes, so getValue's first child node holds the
            // whole text of a tag.
            doc.getDocumentElement().normalize();

            // If several HalamanPenghitungan elements exist, each one overwrites the URLs, so the
            // last one wins; if none exist the URLs stay null.
            NodeList nodeList = doc.getElementsByTagName("HalamanPenghitungan");

            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element elem = (Element) node;

                    //Mengambil address dari xml
                    calonUrl = getValue("calonUrl", elem); //inisialisasi url calon dari file xml assets
                    postSuaraUrl = getValue("postSuaraUrl", elem);
                    postGambarUrl = getValue("postGambarUrl", elem);
                }
            }
        } catch (Exception exception) {
            // Any parse or I/O failure is only printed, leaving calonUrl, postSuaraUrl and
            // postGambarUrl as they were.
            exception.printStackTrace();
        }

        // Unchecked cast of the serialized witness list; a missing extra yields null.
        IDSaksi = (List<Saksi>) getIntent().getSerializableExtra("idsaksi");

        //aksi progress dialog
        mProgress.show();
        Runnable progressRunnable = new Runnable() {
            @Override
            public void run() {
                mProgress.cancel();
            }
        };
        Handler pdCanceller = new Handler();
        pdCanceller.postDelayed(progressRunnable, 10000);
        try {
            // enqueue returns at once, and the callback reaches the views through runOnUiThread,
            // which cannot run before onCreate returns, so MainLL assigned below is set by then.
            ApiSetCalon(calonUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }

        suaratidaksah = (EditText) findViewById(R.id.input5);
        namaC1 = (EditText) findViewById(R.id.output1);
        image = (ImageView) findViewById(R.id.imageC1);
        nomorTps = (EditText) findViewById(R.id.inputNoTps);
        uploadc1 = (AppCompatButton) findViewById(R.id.btnInputC1);
        uploadc1.setOnClickListener(this);
        submitdata = (AppCompatButton) findViewById(R.id.btnSubmit);
        submitdata.setOnClickListener(this);

        MainLL = (LinearLayout) findViewById(R.id.mainLayoutItung);
    }

    //fungsi mengambil nilai tag dari data xml
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        return node.getNodeValue();
    }

    //fungsi ketika button ditekan
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnInputC1:
                //membuka galery
                Intent galleryIntent = new Intent();
                galleryIntent.setType("image/*");
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                Intent chooserIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                chooserIntent.setType("image/*");
                Intent chooser = Intent.createChooser(galleryIntent, "Select Image");
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{chooserIntent});
                startActivityForResult(chooser, PICK_IMAGE_REQUEST);

                break;
            case R.id.btnSubmit:
                mProgress.show();
                //deklarasi EditText dengan identitas EditText pada xml
                suaratidaksah = (EditText) findViewById(R.id.input5);
                // Inputs are trimmed so stray spaces do not break the TPS lookup or the integer
                // parsing.
                jumlahsuaratidaksah = suaratidaksah.getText().toString().trim();
                nomorTps = (EditText) findViewById(R.id.inputNoTps);
                noTps = nomorTps.getText().toString().trim();

                // The entered TPS number must be one listed in the "notps" preference before
                // anything is built or sent.
                if (listNoTps.contains(noTps)) {
                    // Arrays sized from the two parallel lists; with three candidates both have
                    // length 3.
                    String[] sEditTextValues = new String[allEDs.size()];
                    String[] calonid = new String[IDCalon.size()];
                    if(IDSaksi != null) {
                        boolean adaSaksi = false;
                        for (int a = 0; a < IDSaksi.size(); a++) {
                            // A Suara list is built afresh and posted for each Saksi whose noTps
                            // equals the input. idSaksi is then the one later sent with the image.
                            if (IDSaksi.get(a).noTps.equals(noTps)) {
                                adaSaksi = true;
                                idSaksi = IDSaksi.get(a).ID_saksi;
                                suaraList.clear();

                                // Iterates over the inputs and reads IDCalon at the same index,
                                // relying on both lists having been filled together in the
                                // candidate callback.
                                for (int i = 0; i < allEDs.size(); i++) {
                                    //calon id cocok dengan suara
                                    calonid[i] = IDCalon.get(i);
                                    sEditTextValues[i] = allEDs.get(i).getText().toString();

                                    int jmlSuara;
                                    // An empty input counts as zero votes; "150" becomes 150, and
                                    // the numeric input type keeps the text to digits.
                                    if (sEditTextValues[i].equals("")) {
                                        jmlSuara = 0;
                                    } else {
                                        jmlSuara = Integer.parseInt(sEditTextValues[i]);
                                    }

                                    Suara suara = new Suara();
                                    suara.idCalon = calonid[i];
                                    suara.jmlSuara = jmlSuara;
                                    suara.idSuara = UUID.randomUUID().toString();
                                    // true marks a vote for a candidate; the invalid-vote row
                                    // below uses false and has no candidate id.
                                    suara.jenisSuara = true;
                                    suara.idEvent = idEvent;
                                    suara.idTps = idTps;
                                    // Every row gets the entered TPS number.
                                    suara.noTps = Integer.parseInt(noTps);


                                    suaraList.add(suara);
                                }
                                //suara tidak sah
                                Suara suara = new Suara();
                                suara.jmlSuara = jumlahsuaratidaksah.equals("") ? 0 : Integer.parseInt(jumlahsuaratidaksah);
                                suara.idSuara = UUID.randomUUID().toString();
                                suara.jenisSuara = false;
                                suara.idEvent = idEvent;
                                suara.idTps = idTps;
                                suara.noTps = Integer.valueOf(noTps);

                                suaraList.add(suara);

                                try {
                                    // The post is asynchronous; the Gambar post and the screen
                                    // change happen in its callback.
                                    ApiPostSuara(postSuaraUrl, suaraList);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // Cancels the dialog after 10000 ms even if no reply has arrived.
                                Runnable progressRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgress.cancel();
                                    }
                                };
                                Handler pdCanceller = new Handler();
                                pdCanceller.postDelayed(progressRunnable, 10000);
                            }
                        }
                        // No witness in the list has the entered TPS number, so nothing was posted
                        // and the dialog is closed here.
                        if (!adaSaksi) {
                            mProgress.dismiss();
                            Toast.makeText(this, "Korsak tidak membawahi saksi di TPS tersebut, isikan kembali No TPS yang sesuai", Toast.LENGTH_LONG).show();
                        }
                    }else {
                        mProgress.dismiss();
                        // With no witness list at all the screen is finished and relaunched with
                        // the same intent before the message is shown.
                        finish();
                        startActivity(getIntent());
                        Toast.makeText(this, "Korsak tidak membawahi saksi di TPS tersebut, isikan kembali No TPS yang sesuai", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Reached when the entered number is not among the allowed TPS numbers.
                    mProgress.dismiss();
                    Toast.makeText(this, "TPS TIDAK DITEMUKAN", Toast.LENGTH_LONG).show();
                }


            default:
                break;

        }
    }

    /**
     * method untuk mengambil data calon.
     *
     * @param calonUrl yg merupakan parameter yang digunakan di api calon
     * @throws IOException
     */
    public void ApiSetCalon(String calonUrl) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(calonUrl + idEvent)
                .header("authenticationToken", tokenfix)
                .get()
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure is only logged; the dialog is then closed only by the 10000 ms canceller
                // started in onCreate.
                Log.d("rusak", e.toString());
                call.cancel();

            }

            @Override
            //method ketika request berhasil
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on an OkHttp worker thread. The body is read here and parsed with Gson
                // when the code is 200, and the views are only touched inside runOnUiThread.
                final String myRespons = response.body().string();

                // The body is parsed only on 200, and the null kept otherwise is never read
                // because the UI code checks the same status first.
                final List<Calon> calonList = response.code() != 200 ? null : new Gson().fromJson(myRespons, new TypeToken<List<Calon>>() {
                }.getType());


                HalamanPenghitungan.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //ketika respon berhasil 200 OK
                        respons = response.code();
                        if (respons == 200) {

                            // An empty list adds no rows and skips the dismiss below, leaving the
                            // dialog to the 10000 ms canceller.
                            if (calonList.size() > 0){
                                for (int i = 0; i < calonList.size(); i++) {

                                    //membuat dinamik layout

                                    //ukuran komponen layout calon
                                    int LV = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                            75, getResources().getDisplayMetrics()));
                                    int HV = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                            60, getResources().getDisplayMetrics()));
                                    int foto = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                            60, getResources().getDisplayMetrics()));
                                    int namaUkuranL = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                            154, getResources().getDisplayMetrics()));
                                    int margin5dp = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                            5, getResources().getDisplayMetrics()));
                                    int margin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                            10, getResources().getDisplayMetrics()));
                                    int autoKolomUkuranH = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                            75, getResources().getDisplayMetrics()));

                                    //inisialisasi layout
                                    LinearLayout MainLayout = new LinearLayout(HalamanPenghitungan.this);
                                    MainLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    MainLayout.setGravity(Gravity.CENTER);
                                    //mengatur mainlayout
                                    MainLayout.setBackgroundResource(R.drawable.retangleborder);
                                    LinearLayout.LayoutParams RowlayoutParams =
                                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                    LinearLayout.LayoutParams.MATCH_PARENT);
                                    RowlayoutParams.setMargins(margin, 0, margin, margin);
                                    MainLayout.setLayoutParams(RowlayoutParams);

                                    //fotocalon
                                    LinearLayout TampungFoto = new LinearLayout(HalamanPenghitungan.this);
                                    TampungFoto.setBackgroundColor(Color.WHITE);
                                    TampungFoto.setOrientation(LinearLayout.VERTICAL);
                                    TampungFoto.setGravity(Gravity.CENTER);
                                    LinearLayout.LayoutParams LFoto =
                                            new LinearLayout.LayoutParams(foto, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    LFoto.setMargins(margin5dp, margin, margin5dp, margin);
                                    TampungFoto.setLayoutParams(LFoto);

                                    String fotocalon = calonList.get(i).fotoCalon;
                                    // decodeByteArray returns null when the bytes are not an
                                    // image; an empty string is caught by the check below and gets
                                    // the placeholder instead.
                                    byte[] imageBytes= Base64.decode(fotocalon,Base64.DEFAULT);
                                    Bitmap decodedImage= BitmapFactory.decodeByteArray(imageBytes,0,imageBytes.length);

                                    //set fotocalon ke imageview
                                    ImageView imgfoto = new ImageView(HalamanPenghitungan.this);
                                    imgfoto.setLayoutParams(new LinearLayout.LayoutParams(LV, HV));
                                    //mengecek fotocalon jika ada
                                    if (!"".equals(fotocalon)){
                                        imgfoto.setImageBitmap(decodedImage);
                                    }else{
                                        imgfoto.setImageResource(R.drawable.people);
                                    }

                                    //Namacalon
                                    LinearLayout TampungNama = new LinearLayout(HalamanPenghitungan.this);
                                    TampungNama.setOrientation(LinearLayout.VERTICAL);
                                    TampungNama.setGravity(Gravity.CENTER_VERTICAL);
                                    LinearLayout.LayoutParams Lnama =
                                            new LinearLayout.LayoutParams(namaUkuranL, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    Lnama.setMargins(margin5dp, margin, margin5dp, margin);
                                    TampungNama.setLayoutParams(Lnama);

                                    TextView listName = new TextView(HalamanPenghitungan.this);
                                    listName.setText(calonList.get(i).namaCalon);
                                    listName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                                    listName.setGravity(Gravity.LEFT);
                                    listName.setTextColor(Color.BLACK);
                                    LinearLayout.LayoutParams RL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    listName.setLayoutParams(RL);
                                    listName.setPadding(margin,0,0,margin5dp);

                                    //EditText calon
                                    LinearLayout Polosan = new LinearLayout(HalamanPenghitungan.this);
                                    Polosan.setOrientation(LinearLayout.VERTICAL);
                                    Polosan.setGravity(Gravity.CENTER);
                                    LinearLayout.LayoutParams Pol = new LinearLayout.LayoutParams(autoKolomUkuranH, LinearLayout.LayoutParams.MATCH_PARENT);
                                    Pol.setMargins(margin, margin, margin, margin);
                                    Polosan.setLayoutParams(Pol);
                                    EditText c0 = new EditText(HalamanPenghitungan.this);
                                    c0.setHint("00000");
                                    c0.setTextSize(18f);
                                    c0.setGravity(Gravity.CENTER);
                                    c0.setBackgroundResource(R.drawable.edittext);
                                    c0.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    c0.setPadding(margin5dp, margin5dp, margin5dp, margin5dp);
                                    c0.setSingleLine();
                                    c0.setTextColor(Color.BLACK);
                                    LinearLayout.LayoutParams Lc0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    Lc0.setMargins(0, margin, 0, margin);
                                    c0.setLayoutParams(Lc0);
                                    // View ids start at 11, so the first candidate's input is 11
                                    // and the third is 13.
                                    c0.setId(11 + i);


                                    //main lager set ke mainlinear

                                    Polosan.addView(c0);
                                    TampungNama.addView(listName);
                                    TampungFoto.addView(imgfoto);
                                    MainLayout.addView(TampungFoto);
                                    MainLayout.addView(TampungNama);
                                    MainLayout.addView(Polosan);
                                    MainLL.addView(MainLayout);

                                    // Both lists are appended in the same iteration, which keeps
                                    // the input at index i paired with candidate id i for submit.
                                    allEDs.add(c0);
                                    IDCalon.add(calonList.get(i).idCalon);
                                }
                                mProgress.dismiss();
                            }
                            //jika respon gagal
                        } else {
                            // Any status other than 200 shows an error and adds no rows.
                            Toast.makeText(HalamanPenghitungan.this, "Error Load Data", Toast.LENGTH_LONG).show();
                        }
                    }

                });

            }
        });
    }

    /**
     * method untuk mengirim data suara.
     *
     * @param suaraList  yg merupakan parameter yang digunakan dalam hal menentukan bentuk (body) pada api post suara.
     * @param postSuaraUrl yang merupakan address dari api untuk post suara (address = path)
     * @throws IOException
     */
    public void ApiPostSuara(String postSuaraUrl, List<Suara> suaraList) throws IOException {
        final String jsonBody = new Gson().toJson(suaraList);
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, jsonBody);
        Request request = new Request.Builder()
                .url(postSuaraUrl)
                .header("authenticationToken", tokenfix)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failure is only logged; the dialog then waits for the 10000 ms canceller
                // started by submit.
                Log.d("rusak", e.toString());
                call.cancel();

            }

            @Override
            //method ketika request berhasil
            public void onResponse(Call call, Response response) throws IOException {

                HalamanPenghitungan.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //ketika respon berhasil 201 Created
                        respons = response.code();
                        if (respons == 201) {
                            Gambar gambar = new Gambar();
                            // idSaksi holds the witness of the last matching entry from submit.
                            gambar.idSaksi = idSaksi;
                            gambar.idEvent = idEvent;
                            gambar.idGambar = UUID.randomUUID().toString();
                            // The Base64 photo from onActivityResult; it keeps whatever value the
                            // last successful pick left.
                            gambar.foto = nampungpoto;

                            try {
                                ApiPostGambar(postGambarUrl, gambar);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            //jika respon gagal
                        } else {
                            mProgress.dismiss();
                            Toast.makeText(HalamanPenghitungan.this, "ERROR SUARA", Toast.LENGTH_LONG).show();
                        }
                    }

                });

            }
        });
    }

    /**
     * method untuk mengirim data gambar.
     *
     * @param gambar  yg merupakan parameter yang digunakan dalam hal menentukan bentuk (body) pada api post gambar.
     * @param postGambarUrl yang merupakan address dari api untuk post gambar (address = path)
     * @throws IOException
     */
    public void ApiPostGambar(String postGambarUrl, Gambar gambar) throws IOException {
        final String jsonBody = new Gson().toJson(gambar);
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, jsonBody);
        Request request = new Request.Builder()
                .url(postGambarUrl)
                .header("authenticationToken", tokenfix)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString());
                call.cancel();

            }

            @Override
            //method ketika request berhasil
            public void onResponse(Call call, Response response) throws IOException {

                HalamanPenghitungan.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //ketika respon berhasil 201 Created
                        respons = response.code();
                        if (respons == 201) {
                            Intent intent = new Intent(HalamanPenghitungan.this, HalamanSplashInput.class);
                            // This screen is not finished here, and the dialog is left to the
                            // 10000 ms canceller.
                            startActivity(intent);
                            //jika respon gagal
                        } else {
                            mProgress.dismiss();
                            Toast.makeText(HalamanPenghitungan.this, "ERROR SUARA", Toast.LENGTH_LONG).show();
                        }
                    }

                });

            }
        });
    }


    //fungsi meminta izin akses storage
    private void requestStoragePermission() {

        // Nothing is requested when read access is already granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return;

        // The rationale branch is empty, so the request below runs whether or not a rationale
        // would be shown.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

        }
        //And finally ask for the permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }

    //This method will be called when the user will tap on allow or deny
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        //Checking the request code of our request
        if (requestCode == STORAGE_PERMISSION_CODE) {

            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Displaying a toast
                Toast.makeText(this, "Permission granted now you can read the storage", Toast.LENGTH_LONG).show();
            } else {
                //Displaying another toast if permission is not granted
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    //fungsi menerima gambar yang dipilih dari galeri
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data or its URI is null when the user leaves the picker without choosing.
        if (data != null && data.getData() != null) {
            if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK
                    && data != null && data.getData() != null) {
                Uri filePath = data.getData();
                try {
                    // Loads the full image; any failure clears bitmap so the null check below
                    // stops processing.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                    image.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    bitmap = null;
                }
            }
            // Returning here leaves nampungpoto unchanged from any earlier pick.
            if (bitmap == null) {
                Toast.makeText(HalamanPenghitungan.this, "Not Image File", Toast.LENGTH_LONG).show();
                return;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes as JPEG at quality 70, and Base64.DEFAULT inserts line breaks into the
            // resulting string.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            byte[] imageinbyte = baos.toByteArray();
            nampungpoto = Base64.encodeToString(imageinbyte, Base64.DEFAULT);
            path = Path.getPath(getApplicationContext(), data.getData());
            if (path != null) {
                // Keeps only the text after the last slash, so "/x/y/c1.jpg" shows as "c1.jpg".
                namapoto = path.substring(path.lastIndexOf("/") + 1);
                namaC1.setText(namapoto);
            } else {
                // The photo is already encoded at this point; only the displayed file name is
                // missing.
                Toast.makeText(HalamanPenghitungan.this, "Not Image File", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(HalamanPenghitungan.this, "Tidak Ada Gambar yang dipilih", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(HalamanPenghitungan.this, HalamanUtama.class));
    }


}
