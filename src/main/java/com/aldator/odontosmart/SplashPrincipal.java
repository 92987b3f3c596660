/*
 * Launch splash that does no waiting. onCreate creates a NotificacionRecibida with the application
 * context, starts MainActivity and finishes at once. getHashKey reads the signing certificates of
 * a fixed package name and logs a Base64 SHA digest of each one.
 */
package com.aldator.odontosmart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashPrincipal extends AppCompatActivity {

    SharedPreferences preferencias;
    private String player_id;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);


            new NotificacionRecibida(getApplicationContext());
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            // Finishing keeps this splash out of the back stack, so going back from MainActivity
            // does not return here.
            finish();
    }
    private void getHashKey() {
        Log.d("hi:", "hh");
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.aldator.dentology",PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A fresh digest is made for each signature, so each logged hash covers exactly
                // one certificate.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

}
