/*
 * Lets the user pick a region from a spinner and stores the matching asset XML file name under
 * "pilkada" in the "aplikasi" preferences, the name HalamanPenghitungan later opens for its
 * endpoint URLs. When a value is already stored, the picker is skipped and HalamanLogin opens
 * directly.
 */
package id.ick.qrc_korsak.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import id.ick.qrc_korsak.R;

import java.util.ArrayList;
import java.util.List;

public class HalamanPilihPilkada extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    String pilihan ,pilkada;
    private AppCompatButton buttonLogin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.halaman_pilih_pilkada);
        SharedPreferences prefs = this.getSharedPreferences("aplikasi", Context.MODE_PRIVATE);
        // A single space is the marker for no stored choice; matches(" ") is true only for exactly
        // that string.
        pilihan = prefs.getString("pilkada", " ");

        if(pilihan.matches(" ")) {
            Spinner spinner = (Spinner) findViewById(R.id.spinner);
            spinner.setOnItemSelectedListener(this);
            List<String> categories = new ArrayList<String>();
            categories.add("BENGKULU");
            categories.add("CIAMIS");
            categories.add("KUNINGAN");
            categories.add("PINRANG");
            categories.add("SERANG");
            categories.add("ALAMANDA");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, categories);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);

            //login
            buttonLogin = (AppCompatButton) findViewById(R.id.buttonCek);
            buttonLogin.setOnClickListener(this);
        }else {
            // This screen is not finished, so it stays on the back stack beneath login.
            startActivity(new Intent(HalamanPilihPilkada.this, HalamanLogin.class));
        }
    }



    @Override
    public void onItemSelected(AdapterView<?> parent,final View view, int position, long id) {
        // On selecting a spinner item
        pilihan = parent.getItemAtPosition(position).toString();

        }

    @Override
    public void onClick(View view) {

            // Labels compare case-insensitively; ALAMANDA maps to "FileUrl.xml", the same file
            // HalamanPenghitungan uses when no choice is stored.
            if (pilihan.equalsIgnoreCase("KUNINGAN")) {
                pilkada = "URLKUNINGAN.xml";
                setPilihan();

            } else if (pilihan.equalsIgnoreCase("BENGKULU")) {
                pilkada = "URLBENGKULU.xml";
                setPilihan();

            } else if (pilihan.equalsIgnoreCase("PINRANG")) {
                pilkada = "URLPINRANG.xml";
                setPilihan();

            }else if (pilihan.equalsIgnoreCase("CIAMIS")) {
                pilkada = "URLCIAMIS.xml";
                setPilihan();

            } else if (pilihan.equalsIgnoreCase("SERANG")) {
                pilkada = "URLSERANG.xml";
                setPilihan();
            } else if (pilihan.equalsIgnoreCase("ALAMANDA")) {
                pilkada = "FileUrl.xml";
                setPilihan();
            } else {
                // A label with no mapping saves nothing and stays on this screen.
                Toast.makeText(this, "PILKADA TIDAK TERSEDIA", Toast.LENGTH_LONG).show();
            }
    }

    public void setPilihan() {
        //mmeyimpan kedalam preference
        SharedPreferences sp = this.getSharedPreferences("aplikasi", MODE_PRIVATE);
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putString("pilkada", pilkada);
        // commit writes synchronously, so the value is stored before login starts.
        Ed.commit();
        startActivity(new Intent(HalamanPilihPilkada.this, HalamanLogin.class));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen instead of the previous screen.
        Intent a = new Intent(Intent.ACTION_MAIN);
        a.addCategory(Intent.CATEGORY_HOME);
        a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(a);
    }
}
