/*
 * Shows a brief opponent-found notice over Oponente and closes itself after three seconds, or
 * earlier when its layout is touched.
 */
package com.aldator.odontosmart;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class OponenteEncontrado extends AppCompatActivity {

    private LinearLayout layout;
    private Tracker mTracker;

    /**
     * Screen name sent to the analytics tracker each time onResume runs.
     */
    String name = "Duelo: Oponente encontrado";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView(R.layout.activity_oponente_encontrado);
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        inicializarVariables();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void inicializarVariables(){
        layout = findViewById(R.id.LinearLayoutOponenteEncontrado);
        // The wait runs on its own thread so the UI thread is not blocked. finish sits in finally,
        // so an interrupted sleep also closes the screen.
        Thread timerThread = new Thread() {
            public void run() {
                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.d("Exception","Exception" + e);
                } finally {
                    finish();
                }
            }
        };

        timerThread.start();

        layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                finish();
                // Returning false leaves the touch unconsumed, but finish has already been called
                // on the first event delivered, such as the initial press.
                return false;
            }
        });
    }


}
