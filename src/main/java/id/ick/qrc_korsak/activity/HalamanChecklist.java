/*
 * Shows a checklist of TPS numbers, one row per TPS, each with a label and a checkbox. onCreate
 * reads two values from the "aplikasi" preferences: a serialized list saved under "ceklis" and the
 * comma-separated "notps" string. When the saved list is non-empty, rows are rebuilt from it with
 * their checked states. Otherwise one unchecked row is built per notps entry. Each checkbox writes
 * into its own TpsChecklist held in the field ceklis. On back press, that list is serialized back
 * under "ceklis" and HalamanUtama is started.
 */
package id.ick.qrc_korsak.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.ick.qrc_korsak.R;
import id.ick.qrc_korsak.model.TpsChecklist;
import id.ick.qrc_korsak.utility.ObjectSerializer;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HalamanChecklist extends AppCompatActivity{
    private LinearLayout MainLL;
    /**
     * Rows loaded from the saved preference. It starts as an empty list, so if deserialization
     * throws it stays empty and the notps rows are used instead.
     */
    List<TpsChecklist> ceklist=new ArrayList<>();
    /**
     * Rows built by layout in creation order, one TpsChecklist per row on screen. This list, not
     * ceklist, is what onBackPressed saves.
     */
    List<TpsChecklist> ceklis=new ArrayList<>();
    List<String> items;
    private AppCompatButton butonSubmit;
    String noTps;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.halaman_checklist);
        SharedPreferences prefs = getSharedPreferences("aplikasi", MODE_PRIVATE);
        // Without a stored value the screen shows a single row labelled TPS 0.
        noTps = prefs.getString("notps", "0");

        try {
            // A missing "ceklis" key defaults to a serialized empty list. Deserializing it gives
            // an empty list, so the notps branch below runs and nothing fails.
            ceklist= (ArrayList<TpsChecklist>) ObjectSerializer.deserialize(
                    prefs.getString("ceklis", ObjectSerializer.serialize(new ArrayList<TpsChecklist>())));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        MainLL = (LinearLayout) findViewById(R.id.mainLayoutItung);
        // Splitting "3,7" gives two entries, "3" and "7". An empty string still gives one entry,
        // which is empty.
        items= Arrays.asList(noTps.split(","));
        // A saved non-empty list takes precedence. Rows and their checked states then come only
        // from it, and notps is not consulted.
        if (ceklist!=null && ceklist.size()>0){
            for(int i=0;i<ceklist.size();i++){
                layout(ceklist.get(i).noTps,ceklist.get(i).ceklis);
            }
        }
        else {
            for (int x = 0; x < items.size(); x++) {
                layout(items.get(x), false);
            }
        }
    }

    /**
     * Appends one row to MainLL for a TPS number, with its label and a checkbox preset to ceklis,
     * and adds a matching TpsChecklist to the field ceklis. MainLL must already be found, so this
     * can only run after the findViewById call in onCreate.
     */
    public void layout(String noTps,boolean ceklis){
        // Sizes are given in dp and converted to pixels for the screen density. At density 2.0, 40
        // dp becomes 80 px, and the int cast drops any fraction.
        int sizeCheck = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        int sizePadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        int sizeMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        //membuat layout LL untuk satu baris TPS
        LinearLayout LinLay = new LinearLayout(this);
        LinLay.setOrientation(LinearLayout.HORIZONTAL);
        LinLay.setGravity(Gravity.CENTER_HORIZONTAL);
        LinLay.setBackgroundResource(R.drawable.retangleborder);
        LinearLayout.LayoutParams LinLayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinLayParams.setMargins(sizeMargin,0,sizeMargin,sizeMargin);
        LinLay.setLayoutParams(LinLayParams);

        //membuat layout LL untuk teks
        LinearLayout LLForText = new LinearLayout(this);
        LLForText.setOrientation(LinearLayout.VERTICAL);
        LLForText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams LLForTypeBox = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LLForTypeBox.setMargins(sizeMargin,sizeMargin,sizeMargin,sizeMargin);
        LLForText.setLayoutParams(LLForTypeBox);

        LinearLayout LL_SPINNER = new LinearLayout(this);
        LL_SPINNER.setOrientation(LinearLayout.VERTICAL);
        LL_SPINNER.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams LLForSpinner = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LLForSpinner.setMargins(sizeMargin,sizeMargin,sizeMargin,sizeMargin);
        LL_SPINNER.setLayoutParams(LLForSpinner);

        TextView TypeText = new TextView(this);
        TypeText.setText("PENGUMPULAN C1 TPS "+noTps);
        TypeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        TypeText.setGravity(Gravity.LEFT);
        TypeText.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams TypeTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TypeText.setLayoutParams(TypeTextParams);
        TypeText.setPadding(sizePadding,sizePadding,sizePadding,sizePadding);

        // Wrapping the context applies the MyCheckBox style to this checkbox.
        final CheckBox checkBox = new CheckBox(new ContextThemeWrapper(this, R.style.MyCheckBox));
        checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, sizeCheck));
        checkBox.setChecked(ceklis);
        // Each row gets its own TpsChecklist, captured by the listener below. Toggling one box
        // therefore changes only that row's entry.
        final TpsChecklist tpsChecklist = new TpsChecklist();
        tpsChecklist.noTps=noTps;
        tpsChecklist.ceklis=ceklis;
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the state from the checkbox itself; the isChecked argument carries the
                // same value.
                if(checkBox.isChecked()){
                    tpsChecklist.ceklis=true;
                }
                else
                    tpsChecklist.ceklis=false;

            }
        });
        // Appending here, in call order, keeps the saved list in the same order as the rows on
        // screen.
        this.ceklis.add(tpsChecklist);
        //menambah viewnya ke layout LL
        LLForText.addView(TypeText);
        LL_SPINNER.addView(checkBox);
        LinLay.addView(LLForText);
        LinLay.addView(LL_SPINNER);
        MainLL.addView(LinLay);
    }

    @Override
    public void onBackPressed() {
        // super runs first and finishes this screen. The save and the new start below still run
        // after it.
        super.onBackPressed();
        SharedPreferences prefs = getSharedPreferences("aplikasi",MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        try {
            // The cast holds because ceklis is an ArrayList. If serialization throws, the key is
            // left unchanged and commit still runs.
            editor.putString("ceklis", ObjectSerializer.serialize((Serializable) ceklis));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // commit writes synchronously, so the saved list is in place before HalamanUtama opens.
        editor.commit();
        startActivity(new Intent(this, HalamanUtama.class));
    }
}
