/*
 * Shows a confirmation layout, then after 5000 ms opens HalamanUtama and finishes itself, so back
 * cannot return to it.
 */
package id.ick.qrc_korsak.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import id.ick.qrc_korsak.R;

public class HalamanSplashInput extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.halaman_splash_input);

        new Handler().postDelayed(new Runnable() {

            // Using handler with postDelayed called runnable run method
            @Override
            public void run() {
                Intent i = new Intent(HalamanSplashInput.this, HalamanUtama.class);
                startActivity(i);

                // close this activity
                finish();
            }
        }, 5 * 1000); // wait for 5 seconds

    }
}
