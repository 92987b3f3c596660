/*
 * Asks the user to confirm starting a duel and shows the confirmacion text taken from the data
 * JSON in the intent. Yes opens OponenteBusqueda with the user's Facebook id and friends string,
 * and No just closes; either way this screen ends.
 */
package com.aldator.odontosmart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class OponenteConfirmacion extends AppCompatActivity implements View.OnClickListener {
    private String id_facebook,data,stringAmigos,mensajeConfirmacion;
    private JSONObject jsonData;
    private Button btnSi,btnNo;
    private TextView textConfirmacion;
    private Tracker mTracker;

    String name = "Duelo: Confirmación duelo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oponente_confirmacion);
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        inicializarVariables();
    }

    private void inicializarVariables() {
        System.out.println("busqueda");
        btnSi = findViewById(R.id.btnConfirmacionSI);
        btnNo = findViewById(R.id.btnConfirmacionNO);
        textConfirmacion = findViewById(R.id.textConfirmacionOponente);
        btnSi.setOnClickListener(this);
        btnNo.setOnClickListener(this);
        Intent intent = getIntent();
        id_facebook = intent.getStringExtra("app.id_facebook");
        data = intent.getStringExtra("app.data");
        stringAmigos = intent.getStringExtra("app.amigos");

        try {
            // A missing confirmacion key throws a JSONException that is only printed, leaving the
            // layout's text in place.
            jsonData = new JSONObject(data);
            mensajeConfirmacion = jsonData.getString("confirmacion");
            textConfirmacion.setText(mensajeConfirmacion);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // This listener is registered only on the two buttons, so any view other than btnNo is
        // btnSi.
        if(v == btnNo){
            finish();
        }else{
            getOponenteBusqueda();
        }

    }

    private void getOponenteBusqueda() {
        // Only the id and the friends string are forwarded. The search screen gets its duel data
        // from the server, not from data.
        Intent intent = new Intent(this, OponenteBusqueda.class);
        intent.putExtra("app.id_facebook", id_facebook);
        intent.putExtra("app.amigos",stringAmigos);
        startActivity(intent);
        // Finishing takes the confirmation off the back stack, so leaving the search returns past
        // it.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
