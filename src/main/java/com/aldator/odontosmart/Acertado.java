/*
 * Shows the outcome of one answered question and routes the player onward, for both solo play
 * ("juego_solo") and any other game type, which the code treats as a duel. onCreate reads
 * everything from the launching Intent into fields, picks the title, sound and character image
 * from the answer, and wires three buttons. The buttons, like the back key, call the get* methods,
 * which rebuild Intents from those same fields. What they send depends on tipo_juego and, in duel
 * mode, on es_ultima. The button sound player is released in onStop and recreated in onResume, so
 * it exists only while the activity is visible.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class Acertado extends AppCompatActivity {

    private Button btnContinuar;

    private Button btnExplicacion;

    private Button btnCerrar;

    private LinearLayout contenedor;


    /**
     * mediaPlayer plays the click sound of every button; mediaPlayerAcertado plays the result
     * sound once in onCreate. Both are released and nulled in onStop.
     */
    private MediaPlayer mediaPlayer,mediaPlayerAcertado;

    private TextView textTitulo;
    private TextView textMensaje;
    private ImageView imgAcertado;

    private String font_path  = "fonts/Piximisa.otf";

    private String id_facebook;

    /**
     * Raw JSON of the current game state. It is forwarded unchanged to the next question or duel
     * home, and merged into the home data when leaving.
     */
    private String jsonData;
    private JSONObject areaActual;
    private String jsonDataArea;
    private String jsonDataImageUrl;
    private String jsonDataHome;
    private String tipo_juego;

    private String id_facebook_oponente;
    private String image_url_oponente;

    private String nombre_explicacion;
    private String explicacion;

    /**
     * Only set in duel mode and defaults to false when the extra is absent. Decides whether
     * Continue goes to the next duel question or to the duel home.
     */
    private Boolean es_ultima;
    private String mensajeUltimaPregunta = "Has  terminado de responder las pregunta del duelo.";

    private String string_amigos;

    private String mensaje;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acertado);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        textTitulo = findViewById(R.id.textTituloAcertado);
        btnContinuar = findViewById(R.id.btnContinuarAcertado);
        btnExplicacion = findViewById(R.id.btnExplicacionAcertado);
        btnCerrar = findViewById(R.id.btnCerrarAcertado);
        contenedor = findViewById(R.id.layoutAcertado);
        imgAcertado = findViewById(R.id.imgPersonajeAcertado);
        textMensaje = findViewById(R.id.textMensajeAcertado);
        mediaPlayer = MediaPlayer.create(this, R.raw.sonido_boton_general);

        // Change font
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), font_path);
        textTitulo.setTypeface(myTypeface);
        textMensaje.setTypeface(myTypeface);

        Intent intent = getIntent();

        // "si" means correct, "no" means wrong, and any other non-null value is shown as a
        // timeout. When null, no title, sound or image is set.
        String respuesta = intent.getStringExtra("app.acertado");
        id_facebook = intent.getStringExtra("app.id_facebook");

        jsonData = intent.getStringExtra("app.data");
        System.out.println("acertado"+jsonData);
        jsonDataImageUrl = intent.getStringExtra("app.imageUrl");
        jsonDataHome = intent.getStringExtra("app.data_home");
        tipo_juego = intent.getStringExtra("app.tipo_juego");

        nombre_explicacion = intent.getStringExtra("app.nombre_explicacion");
        explicacion = intent.getStringExtra("app.explicacion");

        // tipo_juego must be present in the Intent, because this and every later branch call
        // equals on it. The area and the "mensaje" text are read only in solo mode. The opponent,
        // friends and last-question extras are read only otherwise.
        if(tipo_juego.equals("juego_solo")){
            jsonDataArea = intent.getStringExtra("app.area");
            JSONObject jsonRespuesta;
            try {
                jsonRespuesta = new JSONObject(jsonData);
                // A JSONException here is only printed, leaving mensaje null so the message view
                // shows no text.
                mensaje = jsonRespuesta.getString("mensaje");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            id_facebook_oponente = intent.getStringExtra("app.id_facebook_oponente");
            image_url_oponente = intent.getStringExtra("app.image_url_oponente");
            es_ultima = intent.getBooleanExtra("app.es_ultima", false);
            string_amigos = intent.getStringExtra("app.amigos");
        }

        if(respuesta != null){
            // In duel mode mensaje is never assigned, so the message text is set to null there.
            textMensaje.setText(mensaje);
            if(respuesta.equals("si")){
                mediaPlayerAcertado = MediaPlayer.create(this, R.raw.sonido_acertaste);
                mediaPlayerAcertado.start();
                textTitulo.setText("¡Estás en lo correcto!");
                imgAcertado.setImageResource(R.drawable.personaje_acertaste);
            }else if(respuesta.equals("no")){
                mediaPlayerAcertado = MediaPlayer.create(this, R.raw.sonido__no_acertaste);
                mediaPlayerAcertado.start();
                textTitulo.setText("No acertaste");
                imgAcertado.setImageResource(R.drawable.personaje_no_acertaste);
            }else{
                mediaPlayerAcertado = MediaPlayer.create(this, R.raw.sonido__no_acertaste);
                mediaPlayerAcertado.start();
                textTitulo.setText("Tiempo agotado");
                // Alpha 0 only hides the explanation button visually; it stays in the layout and
                // still receives clicks.
                btnExplicacion.setAlpha(0);
                imgAcertado.setImageResource(R.drawable.personaje_no_acertaste);
            }
        }

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarSonidoGeneral();
                if(tipo_juego.equals("juego_solo")){
                    getJuegoSoloActivity();
                }else{
                    // Unboxes es_ultima, which is always assigned in this branch from
                    // getBooleanExtra.
                    if(!es_ultima){
                        getJuegoDueloActivity();
                    }else{
                        getHomeDuelo();
                    }
                }

            }
        });

        btnExplicacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarSonidoGeneral();
                getExplicacionActivity();
            }
        });

        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarSonidoGeneral();
                if(tipo_juego.equals("juego_solo")){
                    getHomeActivity();
                }else{
                    getSalirJuegoActivity();
                }
            }
        });
    }

    /**
     * Assumes mediaPlayer is non-null. That holds while the activity is between onResume and
     * onStop.
     */
    private void iniciarSonidoGeneral() {
        mediaPlayer.start();
    }

    /**
     * Releasing and recreating here is needed because onStop releases and nulls mediaPlayer.
     * Without it the click sound would fail after the activity returns to the foreground. It also
     * restores the container hidden by getSalirJuegoActivity and reports the same analytics screen
     * name in both game modes on every resume.
     */
    protected void onResume(){
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(this, R.raw.sonido_boton_general);
        super.onResume();
        contenedor.setVisibility(View.VISIBLE);

        // Analytics
        mTracker.setScreenName("Juego Solo: Acertaste");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Shows a dialog that cannot be cancelled by back or outside touch. Its single button closes
     * it and opens the duel home.
     */
    private void mostrarMensajeUltimaPregunta(String mensajeUltimaPregunta) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(mensajeUltimaPregunta)
                .setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getHomeDuelo();
                    }
                })
                .setTitle("Duelo terminado")
                .create();
        alertDialog.show();
    }

    /**
     * Merges id_facebook plus "explicaciones" and "posicion" from jsonData into a copy of the home
     * JSON and opens the exit screen. This activity is not finished; instead its container is
     * hidden, and onResume shows it again if the user comes back. If jsonDataHome fails to parse,
     * objectHome stays null before toString is called.
     */
    private void getSalirJuegoActivity() {

        Intent intent = new Intent(this, SalirJuego.class);
        JSONObject objectHome =null;

        try {
            objectHome = new JSONObject(jsonDataHome);
            JSONObject objectData = new JSONObject(jsonData);
            objectHome.put("id_facebook",id_facebook);
            objectHome.put("explicaciones",objectData.getJSONArray("explicaciones"));
            objectHome.put("posicion",objectData.getString("posicion"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        intent.putExtra("app.data",objectHome.toString());
        intent.putExtra("app.tipo_juego",tipo_juego);
        intent.putExtra("app.actividad","acertado");

        startActivity(intent);
        contenedor.setVisibility(View.GONE);

    }

    /**
     * Marks this screen OK and replaces it with a fresh solo question screen fed the same area,
     * game data, image and id.
     */
    private void getJuegoSoloActivity() {
        setResult(RESULT_OK);
        Intent intent = new Intent(this, JuegoSolo.class);
        intent.putExtra("app.area",jsonDataArea);
        intent.putExtra("app.data", jsonData);
        intent.putExtra("app.imageUrl", jsonDataImageUrl);
        intent.putExtra("app.id_facebook", id_facebook);

        startActivity(intent);
        finish();
    }

    /**
     * Same hand-off for duels, plus opponent and friends data. jsonDataArea is only read in solo
     * mode, so it is sent as null here.
     */
    private void getJuegoDueloActivity() {
        setResult(RESULT_OK);
        Intent intent = new Intent(this, JuegoDuelo.class);
        intent.putExtra("app.area",jsonDataArea);
        intent.putExtra("app.data", jsonData);
        intent.putExtra("app.imageUrl", jsonDataImageUrl);
        intent.putExtra("app.id_facebook", id_facebook);
        intent.putExtra("app.image_url_oponente", image_url_oponente);
        intent.putExtra("app.id_facebook_oponente", id_facebook_oponente);
        intent.putExtra("app.amigos",string_amigos);

        startActivity(intent);
        finish();
    }

    /**
     * Sends both solo and duel extras whatever the mode; fields not read for the current mode
     * travel as null. The activity is not finished, so it stays underneath the explanation screen.
     */
    private void getExplicacionActivity() {
        Intent intent = new Intent(this,Explicacion.class);


        intent.putExtra("app.titulo", nombre_explicacion);
        intent.putExtra("app.explicacion", explicacion);
        intent.putExtra("app.area", jsonDataArea);
        intent.putExtra("app.data", jsonData);
        intent.putExtra("app.imageUrl", jsonDataImageUrl);
        intent.putExtra("app.id_facebook", id_facebook);
        intent.putExtra("app.tipo_juego", tipo_juego);
        intent.putExtra("app.image_url_oponente", image_url_oponente);
        intent.putExtra("app.id_facebook_oponente", id_facebook_oponente);
        intent.putExtra("app.amigos",string_amigos);
        intent.putExtra("app.es_ultima",es_ultima);

        startActivity(intent);
    }

    /**
     * Replaces the default back behaviour entirely, since super is not called. Back goes home in
     * solo mode and to the exit screen in duels, as the Close button does.
     */
    public void onBackPressed() {
        setResult(RESULT_OK);
        if(tipo_juego.equals("juego_solo")){
            getHomeActivity();
        }else {
            getSalirJuegoActivity();
        }
    }

    /**
     * Uses the same merge as getSalirJuegoActivity, but the data extra is attached only if every
     * JSON step succeeds. FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing Home
     * instance before it is shown.
     */
    private void getHomeActivity() {
        Intent intent = new Intent(this, Home.class);

        try {
            JSONObject objectHome = new JSONObject(jsonDataHome);
            JSONObject objectData = new JSONObject(jsonData);
            objectHome.put("id_facebook",id_facebook);
            objectHome.put("explicaciones",objectData.getJSONArray("explicaciones"));
            objectHome.put("posicion",objectData.getString("posicion"));
            intent.putExtra("app.data", objectHome.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void getHomeDuelo() {

        Intent intent = new Intent(this,DueloHome.class);
        intent.putExtra("app.id_facebook", id_facebook);
        intent.putExtra("app.imageUrl", jsonDataImageUrl);
        intent.putExtra("app.amigos",string_amigos);
        intent.putExtra("app.data", jsonData);
        // A fixed "correcto_duelo" marker is sent regardless of whether the last answer was right.
        intent.putExtra("app.respuesta", "correcto_duelo");

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mediaPlayerAcertado != null) {
            mediaPlayerAcertado.release();
            mediaPlayerAcertado = null;
        }
    }
}
