/*
 * Shows a game explanation, with title and text passed in the intent, and on the continue button
 * plays a click sound and moves to the next screen. A tipo_juego of "juego_solo" leads to
 * JuegoSolo; any other value leads to JuegoDuelo, or to DueloHome when es_ultima is true. The
 * "app." extras read in onCreate are passed on unchanged, and each route finishes this activity.
 * The sound player is released in onStop and recreated in onResume, which also sends an analytics
 * screen view.
 */
package com.aldator.odontosmart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Explicacion extends AppCompatActivity {
    private TextView textTitulo;
    private Button btnContinuar;

    private String id_facebook;
    /**
     * Data extras not read here, only forwarded to the next activity.
     */
    private String jsonDataArea;
    private String jsonData;
    private String jsonDataImageUrl;
    private  String jsonDataHome;
    private String tipo_juego;
    private String titulo;
    private String explicacion;
    private TextView textExplicacion;

    private MediaPlayer mediaPlayer;


    private String mensajeUltimaPregunta = "Has  terminado de responder las pregunta del duelo.";

    /**
     * Read only for duel games; the solo route never uses them.
     */
    private String id_facebook_oponente;
    private String image_url_oponente;
    private Boolean es_ultima;
    private String string_amigos;

    private Tracker mTracker;


    /**
     * Screen name sent to the analytics tracker on every resume.
     */
    String name = "Explicación Juego Duelo/Solo";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explicacion);
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        textTitulo = findViewById(R.id.textTituloExplicacion);
        textExplicacion = findViewById(R.id.textExplicacion);
        btnContinuar = findViewById(R.id.btnContinuarExplicacion);

        mediaPlayer = MediaPlayer.create(this, R.raw.sonido_boton_general);

        // The custom font from the assets folder is applied only to the title.
        Typeface typeface = Typeface.createFromAsset(getAssets(), font_path);

        textTitulo.setTypeface(typeface);


        Intent intent = getIntent();
        id_facebook = intent.getStringExtra("app.id_facebook");
        jsonDataArea = intent.getStringExtra("app.area");
        jsonData=intent.getStringExtra("app.data");
        jsonDataImageUrl=intent.getStringExtra("app.imageUrl");
        jsonDataHome=intent.getStringExtra("app.data_home");
        tipo_juego = intent.getStringExtra("app.tipo_juego");
        titulo = intent.getStringExtra("app.titulo");
        explicacion = intent.getStringExtra("app.explicacion");
        textTitulo.setText(titulo);
        textExplicacion.setText(explicacion);

        // Precondition: the intent must carry "app.tipo_juego", since equals is called on it
        // directly.
        if(tipo_juego.equals("juego_duelo")){
            id_facebook_oponente =  intent.getStringExtra("app.id_facebook_oponente");
            image_url_oponente = intent.getStringExtra("app.image_url_oponente");
            // A missing extra counts as not the last question.
            es_ultima = intent.getBooleanExtra("app.es_ultima",false);
            string_amigos= intent.getStringExtra("app.amigos");


        }

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player is non-null here because onResume recreates it after each onStop
                // release.
                mediaPlayer.start();

                if(tipo_juego.equals("juego_solo")){
                    getJuegoSoloActivity();
                }else{
                    // es_ultima is set only by the duel branch of onCreate, which matches this
                    // branch.
                    if (!es_ultima) {
                        getJuegoDueloActivity();
                    } else {
                        getHomeDuelo();
                    }
                }
            }
        });

    }

    private  void getJuegoSoloActivity() {

        Intent intent = new Intent(this, JuegoSolo.class);
        intent.putExtra("app.area", jsonDataArea);
        intent.putExtra("app.data", jsonData);
        intent.putExtra("app.imageUrl", jsonDataImageUrl);
        intent.putExtra("app.id_facebook", id_facebook);

        startActivity(intent);
        // Finishing removes the explanation from the back stack, so Back does not return to it.
        finish();

    }


    /**
     * Dialog the user cannot cancel; its only button leads to getHomeDuelo.
     */
    private void mostrarMensajeUltimaPregunta(String mensaje){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(mensaje)
                .setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        getHomeDuelo();


                    }
                }).setTitle("¡Ups!").create();

        builder.show();

    }


    private  void getJuegoDueloActivity() {
        // Passes RESULT_OK back to a caller that started this screen for a result.
        setResult(RESULT_OK);

        Intent intent = new Intent(this, JuegoDuelo.class);
        intent.putExtra("app.area", jsonDataArea);
        intent.putExtra("app.data", jsonData);
        intent.putExtra("app.imageUrl", jsonDataImageUrl);
        intent.putExtra("app.id_facebook", id_facebook);
        intent.putExtra("app.image_url_oponente", image_url_oponente);
        intent.putExtra("app.id_facebook_oponente", id_facebook_oponente);
        intent.putExtra("app.amigos",string_amigos);
        startActivity(intent);
        finish();


    }

    private  void getHomeDuelo(){
        Intent intent = new Intent(this, DueloHome.class);

        intent.putExtra("app.id_facebook", id_facebook);
        intent.putExtra("app.imageUrl", jsonDataImageUrl);
        intent.putExtra("app.amigos",string_amigos);
        intent.putExtra("app.data", jsonData);
        // Fixed result code that tells DueloHome the duel ended normally.
        intent.putExtra("app.respuesta", "correcto_duelo");
        // If DueloHome is already in the task, the activities above it are closed and it receives
        // this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }

    /**
     * Instance initializers run before onCreate, so this value is set when onCreate reads it.
     */
    private String font_path = "fonts/Piximisa.otf";


    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Cleared so the next onResume creates a new player instead of using a released one.
            mediaPlayer = null;
        }


    }

    @Override
    protected void onResume() {
        // This runs after onCreate as well, so the player created there is released and replaced
        // on first resume.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(this, R.raw.sonido_boton_general);
        super.onResume();

        // [START screen_view_hit]
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // [END screen_view_hit]
    }


}
