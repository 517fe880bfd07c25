/*
 * Shown after a password change: it waits five seconds with Back disabled, then marks the session
 * logged out in the "aplikasi" preferences. It also removes the stored token, user name and
 * password hash, and reopens HalamanLogin with activities above it cleared.
 */
package id.ick.qrc_korsak.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import id.ick.qrc_korsak.R;

public class HalamanSplashUbah extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.halaman_splash_ubah);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = getSharedPreferences("aplikasi", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                editor.putBoolean("loggedin", false);
                editor.remove("guidfix");
                editor.remove("namauser");
                editor.remove("pasang");
                // commit writes synchronously, so the cleared values are saved before HalamanLogin
                // starts.
                editor.commit();
                Intent i = new Intent(HalamanSplashUbah.this, HalamanLogin.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        }, 5000L);
    }

    /**
     * Empty override, so Back cannot leave during the five-second wait and skip the logout.
     */
    @Override
    public void onBackPressed() {
        return;
    }
}
