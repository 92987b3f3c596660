/*
 * Confirmation screen for leaving a game. It reads the home data, game type and calling screen
 * from the launching intent and sets the title's asset font. Yes and no buttons each play a click
 * sound. For a duel game, yes builds a Home intent carrying the home data and either returns it as
 * the result or starts it; no just closes the screen. The sound player is released in onStop and
 * rebuilt in onResume.
 */
package com.aldator.odontosmart;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SalirJuego extends AppCompatActivity {


    private String data_home; // string recibido en la actividad para ir a home
    private TextView textTitulo;
    private Button btnSi, btnNo;
    private MediaPlayer mediaPlayer;
    private String font_path= "fonts/Piximisa.otf"; //Ruta de la fuente
    private String activityParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salir_juego);


        final String tipo_juego; //  tipo de juego, p. ej. juego_duelo
        btnSi=findViewById(R.id.btnSalirJuegoSI);
        btnNo=findViewById(R.id.btnSalirJuegoNO);
        textTitulo=findViewById(R.id.textTituloSalirJuego);

        mediaPlayer = MediaPlayer.create(SalirJuego.this, R.raw.sonido_boton_general);//sonido


        Typeface tf = Typeface.createFromAsset(getAssets(), font_path);
        textTitulo.setTypeface(tf);

        Intent intent = getIntent();

        // This "app.data" string is passed on unchanged to Home in getHomeActivity.
        data_home = intent.getStringExtra("app.data");
        tipo_juego = intent.getStringExtra("app.tipo_juego");
        activityParent = intent.getStringExtra("app.actividad");

        btnSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarSonido();
                if (tipo_juego.equals("juego_duelo")){
                    getHomeActivity();
                }


            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarSonido();
                finish();
            }
        });


    }


    private void iniciarSonido(){

        mediaPlayer.start();

    }

    private void getHomeActivity(){

        Intent intent = new Intent(this, Home.class);

        intent.putExtra("app.data", data_home);
        // Esta linea indica que cierra todas las demás actividades que se tienen en el stack
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // When the caller is the duel screen, the Home intent is handed back as this screen's
        // result data with RESULT_OK and is not started here; in every other case Home is started
        // directly.
        if(activityParent.equals("juegoDuelo")){
            setResult(RESULT_OK,  intent);

        } else {
            startActivity(intent);
        }

        finish();

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so the player made there is released before a
        // new one replaces it. After onStop has set it to null, this recreation is what lets
        // iniciarSonido start it again.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(SalirJuego.this, R.raw.sonido_boton_general);
        super.onResume();
    }
}
