/*
 * Splash screen that checks for a network after a 3-second delay. When a network is active or
 * connecting, it opens HalamanPilihPilkada and finishes. Otherwise it shows a toast and recreates
 * itself, which schedules a new check. The retry repeats every 3 seconds until a network is found.
 * The back button is ignored.
 */
package id.ick.qrc_korsak.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import id.ick.qrc_korsak.R;

public class HalamanDepan extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.halaman_depan);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, because the Handler was created there in onCreate.
                if (isOnline()) {
                    Intent halaman = new Intent(getApplicationContext(), HalamanPilihPilkada.class);
                    startActivity(halaman);
                    finish();
                } else {
                    Toast.makeText(HalamanDepan.this, "Tidak ada Koneksi Internet", Toast.LENGTH_LONG).show();
                    // Recreating runs onCreate again, which posts another delayed check and keeps
                    // the retry loop going.
                    recreate();
                }
            }
        }, 3000);
    }

    protected boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * An empty body without super means back does nothing here.
     */
    public void onBackPressed() {
    }
}
