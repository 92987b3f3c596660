/*
 * Splash step that plays the splash sound and waits two seconds on a background thread. It then
 * opens Home with the received "app.data" string and closes itself. The player is released in
 * onStop.
 */
package com.aldator.odontosmart;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class SplashJuego extends AppCompatActivity {

    private String data;
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_juego);

        Intent intent = getIntent();
        data = intent.getStringExtra("app.data");

        System.out.println("data Splash juegp " + data);

        mediaPlayer = MediaPlayer.create(SplashJuego.this, R.raw.sonido_splash);//sonido
        mediaPlayer.start();

        Thread tiempo = new Thread() {

            @Override
            public void run() {

                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.d("Exception", "Exception"+e);
                } finally {
                    getActivityNerdent();
                }
            }
        };
        tiempo.start();

    }

    private void getActivityNerdent(){
        Intent intent = new Intent(this, Home.class);
        intent.putExtra("app.data", data);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so going back from Home does not
        // return here.
        finish();

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            // Releasing here cuts the splash sound short if the screen stops before the sound
            // ends.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
