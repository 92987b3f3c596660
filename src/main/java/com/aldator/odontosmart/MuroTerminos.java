/*
 * Shows the terms text that MuroHome passes under "app.data_terminos" in textTerminos, closes when
 * imgBack is tapped, and logs a screen view to the analytics tracker on every resume.
 */
package com.aldator.odontosmart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MuroTerminos extends AppCompatActivity {

    static Boolean toggle=false;

    private ImageView imgBack;
    private Tracker mTracker;
    private String data;
    private TextView textTerminos;

    String name = "Términos y condiciones - Clasificados";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muro_terminos);
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        Intent i = getIntent();
        // May be null when the sender had no terms text; setText then shows nothing.
        data=i.getStringExtra("app.data_terminos");

        imgBack=findViewById(R.id.imgBackTerminosMuro);
        textTerminos=findViewById(R.id.textTerminosMuro);
        textTerminos.setText(data);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName(name);
        // Sent on each resume, so returning to this screen counts as another view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }
}
