/*
 * Shows terms-and-conditions text passed in by the caller under app.terminos and closes when its
 * button is pressed. onCreate fills the text and sets the button's font, cerrarTerminos finishes
 * the activity, and onResume reports a screen view to Google Analytics under name.
 */
package com.aldator.odontosmart;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Terminos extends AppCompatActivity {
    private TextView tvTerminos;
    private TextView textTerminos;
    private TextView textLabelTerminos;
    private Button btnAceptar;
    private String font_path_asap = "fonts/Asap-Bold.otf";
    private String font_path = "fonts/Piximisa.otf";

    private Tracker mTracker;
    /**
     * Screen name attached to every Analytics screen view this activity sends.
     */
    String name= "T\u00e9rminos y condiciones - Registro";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminos);

        //GOOGLE ANALYTICS
        AnalyticsApplication application = (AnalyticsApplication)getApplication();
        mTracker = application.getDefaultTracker();

        tvTerminos = findViewById(R.id.tvTerminos);

        Intent intent = getIntent();
        // When the extra is missing getStringExtra gives null, which TextView shows as empty text.
        String terminos = intent.getStringExtra("app.terminos");
        tvTerminos.setText(terminos);

        Typeface asap = Typeface.createFromAsset(this.getAssets(), font_path_asap);
        Typeface piximisa = Typeface.createFromAsset(this.getAssets(), font_path);
        textLabelTerminos = findViewById(R.id.textTerminos);

        btnAceptar = findViewById(R.id.btCerrarTerminos);
        btnAceptar.setTypeface(asap);
    }

    public void cerrarTerminos(View view) {
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so coming back from another screen counts as a new view.
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
