/*
 * Runs one question of a two-player quiz round from the JSON string passed in the intent: it shows
 * the question, four options, both players' scores and pictures, and counts down the time limit.
 * Two timers run together: a per-second one drives the visible seconds and ends the turn, and a
 * per-millisecond one drives the circular bar and records elapsed answer time. A tap on an option,
 * or the timer running out, disables the options and posts the result with Volley. A "correcto"
 * reply updates state and, one second later, opens Acertado. Helps spend from the muelitas balance
 * to add time or hide two wrong options, and fields filled by the click handlers (acertado,
 * esCorrecta, index_escogida, ayuda_usada, milisegundos_respuesta) are read when the request is
 * built.
 */
package com.aldator.odontosmart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so onClick tells the source apart by comparing the view
 * reference with the option and help views.
 */
public class JuegoDuelo extends AppCompatActivity implements View.OnClickListener {

    /**
     * tiempo is the current time limit in seconds kept as text; it is parsed with Integer.parseInt
     * wherever a limit is needed and is overwritten by the time help before the timers restart.
     */
    private String tiempo, id_facebook, imageUrl, usuarioApp, claveApp, host, id_facebook_amigo, image_url_oponente;
    private HelperApp helper;
    private TextView text_puntos_usuario, text_puntos_amigo, text_pregunta, text_opcion_1,
            text_opcion_2, text_opcion_3, text_opcion_4, text_tiempo, text_muelitas;
    private ImageView imgAyudaTiempo, imgAyudaPregunta, imgAyuda5050;
    private JSONObject json_data, usuario_data, amigo_data, pregunta_actual;
    private JSONArray preguntas;


    /**
     * The help costs and the bonus seconds come from the first entry of "ayudas"; correcta is the
     * 1-based number of the right option, compared against the 1 to 4 passed by the option taps.
     */
    private int puntos_ayuda_1, tiempo_ayuda_1,
            puntos_ayuda_3, correcta, muelitas;
    private String id_pregunta, id_reto, nombre_explicacion, explicacion, string_amigos, string_data;
    private RequestQueue requestQueue;
    private final String mensajeMuelitasInsuficientes = "No tienes sufiecientes medallas!";
    /**
     * acertado starts as "no", becomes "si" on a right answer or "agotado" when time runs out; it
     * is sent to Acertado and decides whether the new scores are shown.
     */
    private String acertado;
    private MediaPlayer mediaPlayer;
    private CountDownTimer cuentaRegresiva, cuentaRegresivaServidor;
    private CountDownTimer progressBarRegresivo;
    private ProgressBar circleProgressBar;
    private ProgressDialog loader;
    private Tracker mTracker;
    private Boolean esCorrecta=false;
    /**
     * ayuda_usada is sent as 0 when no help was used, 1 for the time help and 3 for the
     * fifty-fifty; index_escogida stays 0 when the turn ends by timeout because only
     * seleccionarRespuesta sets it.
     */
    private int ayuda_usada=0, muelas_gastadas=0,index_escogida=0, milisegundos_respuesta;
    /**
     * Set after the first option tap, so the answer is styled only once.
     */
    private boolean seleccionada=false;
    final int colorCorrecto = R.color.color_respuesta_correcta;
    final int colorIncorrecto = R.color.color_respuesta_incorrecta;
    /**
     * running turns false once Acertado returns RESULT_OK, and every delayed callback (loader,
     * delayed launch, error dialog) checks it before touching the UI; es_ultima selects the
     * endpoint used to save the answer.
     */
    private boolean running=true, es_ultima;

    String name = "Juego solo: Pregunta";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_juego_duelo);
        Util.darkenStatusBar(this, R.color.colorPrimaryCustom);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // Order matters: validarAyudas reads the balance and costs, and cronometro parses tiempo,
        // both of which inicializarVariables fills first.
        inicializarVariables();
        validarAyudas();
        animarRespuestasInicio();
        cronometro();
    }

    private void inicializarVariables() {
        helper = new HelperApp();
        host = helper.getHost();
        usuarioApp = helper.getUsuarioPost();
        claveApp = helper.getClaveAppPost();

        Intent intent = getIntent();
        id_facebook = intent.getStringExtra("app.id_facebook");
        id_facebook_amigo = intent.getStringExtra("app.id_facebook_oponente");
        imageUrl = intent.getStringExtra("app.imageUrl");
        image_url_oponente = intent.getStringExtra("app.image_url_oponente");
        string_data = intent.getStringExtra("app.data");
        string_amigos = intent.getStringExtra("app.amigos");

        text_puntos_usuario = findViewById(R.id.textPuntosJuegoDuelo);
        text_puntos_amigo = findViewById(R.id.textPuntosAmigoJD);
        text_muelitas = findViewById(R.id.textMuelitasDuelo);
        text_tiempo = findViewById(R.id.textTiempoJuegoDuelo);
        text_pregunta = findViewById(R.id.textPreguntaDuelo);
        text_opcion_1 = findViewById(R.id.textOpcion1Duelo);
        text_opcion_2 = findViewById(R.id.textOpcion2Duelo);
        text_opcion_3 = findViewById(R.id.textOpcion3Duelo);
        text_opcion_4 = findViewById(R.id.textOpcion4Duelo);
        imgAyudaTiempo = findViewById(R.id.imgAyudaTiempoDuelo);
        imgAyuda5050 = findViewById(R.id.imgAyuda5050Duelo);
        imgAyudaPregunta = findViewById(R.id.imgAyudaPreguntaDuelo);


        // Helps start dimmed and not clickable, and nothing in this class makes them clickable
        // again.
        imgAyudaPregunta.setAlpha((float) 0.5);
        imgAyudaTiempo.setAlpha((float) 0.5);
        imgAyuda5050.setAlpha((float) 0.5);

        imgAyudaTiempo.setClickable(false);
        imgAyudaPregunta.setClickable(false);
        imgAyuda5050.setClickable(false);

        text_opcion_1.setOnClickListener(this);
        text_opcion_2.setOnClickListener(this);
        text_opcion_3.setOnClickListener(this);
        text_opcion_4.setOnClickListener(this);

        mediaPlayer = MediaPlayer.create(this, R.raw.sonido_boton_general);

        // If any key is missing, parsing stops at that point and the later fields keep their
        // defaults; a null tiempo then makes the parseInt below throw NumberFormatException.
        try {
            json_data = new JSONObject(string_data);
            usuario_data = json_data.getJSONArray("usuario").getJSONObject(0);
            amigo_data = json_data.getJSONArray("amigo").getJSONObject(0);

            tiempo = json_data.getString("tiempo");

            preguntas = json_data.getJSONArray("preguntas");
            id_reto = json_data.getString("id_reto");
            es_ultima = json_data.getBoolean("ultima");
            // Only the first entry of "preguntas" is shown.
            pregunta_actual = preguntas.getJSONObject(0);
            text_pregunta.setText(pregunta_actual.getString("pregunta"));
            text_opcion_1.setText(pregunta_actual.getString("opcion_1"));
            text_opcion_2.setText(pregunta_actual.getString("opcion_2"));
            text_opcion_3.setText(pregunta_actual.getString("opcion_3"));
            text_opcion_4.setText(pregunta_actual.getString("opcion_4"));
            nombre_explicacion = pregunta_actual.getString("nombre_explicacion");
            explicacion= pregunta_actual.getString("explicacion");
            id_pregunta = pregunta_actual.getString("id_pregunta");
            correcta = pregunta_actual.getInt("correcta");
            text_puntos_usuario.setText(usuario_data.getString("puntos"));
            text_puntos_amigo.setText(amigo_data.getString("puntos"));
            text_muelitas.setText(usuario_data.getString("muelitas"));
            text_tiempo.setText(tiempo);
            muelitas = usuario_data.getInt("muelitas");


            JSONArray array_ayudas = json_data.getJSONArray("ayudas");
            puntos_ayuda_1 = array_ayudas.getJSONObject(0).getInt("puntos_ayuda_1");
            puntos_ayuda_3 = array_ayudas.getJSONObject(0).getInt("puntos_ayuda_3");
            tiempo_ayuda_1 = array_ayudas.getJSONObject(0).getInt("tiempo_ayuda_1");
            // The spinner cannot be cancelled by the user; it is shown by the delayed timer or by
            // the retry button and hidden when the request answers.
            loader = new ProgressDialog(JuegoDuelo.this);
            loader.setMessage("Cargando...");
            loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loader.setIndeterminate(true);
            loader.setCancelable(false);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        acertado = "no";
        circleProgressBar = findViewById(R.id.circularProgressbarDuelo);

        //Time to milis seconds
        int milisegundos = (int) TimeUnit.SECONDS.toMillis(Integer.parseInt(tiempo));
        circleProgressBar.setMax(milisegundos);
        circleProgressBar.setProgress(milisegundos);

        ImageView imgPerfil = findViewById(R.id.imgPerfilJuegoDuelo);

        // One rounded-corner transformation (45 dp radius, not oval) is shared by both profile
        // pictures.
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(45)
                .oval(false)
                .build();

        Picasso.with(this)
                .load(imageUrl)
                .fit()
                .placeholder(R.drawable.progress_animation_circle)
                .transform(transformation)
                .into(imgPerfil);


        ImageView imgPerfilDer = findViewById(R.id.imgPerfilDerJuegoDuelo);

        Picasso.with(this)
                .load(image_url_oponente)
                .fit()
                .placeholder(R.drawable.progress_animation_circle)
                .transform(transformation)
                .into(imgPerfilDer);

    }

    /**
     * Lowers the alpha of any help the balance cannot pay for; for example muelitas 3 with
     * puntos_ayuda_1 5 dims the time icon, and a zero balance dims all three.
     */
    private void validarAyudas() {
        if(muelitas == 0){
            imgAyudaTiempo.setAlpha((float) 0.5);
            imgAyudaPregunta.setAlpha((float) 0.5);
            imgAyuda5050.setAlpha((float) 0.5);
        }
        if(muelitas<puntos_ayuda_1){
            imgAyudaTiempo.setAlpha((float) 0.5);
        }
        if(muelitas<puntos_ayuda_3){
            imgAyuda5050.setAlpha((float) 0.5);
        }
    }

    /**
     * Each option is placed at x = -2000 and moved 2000 back to its spot over 800 ms, with 200 ms
     * of extra delay per option so they enter one after another.
     */
    private void animarRespuestasInicio() {
        text_opcion_1.setX(-2000);
        text_opcion_1.animate().translationXBy(2000).setDuration(800).start();
        text_opcion_2.setX(-2000);
        text_opcion_2.animate().translationXBy(2000).setDuration(800).setStartDelay(200).start();
        text_opcion_3.setX(-2000);
        text_opcion_3.animate().translationXBy(2000).setDuration(800).setStartDelay(400).start();
        text_opcion_4.setX(-2000);
        text_opcion_4.animate().translationXBy(2000).setDuration(800).setStartDelay(600).start();
    }

    /**
     * Both timers are built from the same tiempo, so calling this again after the limit changes
     * restarts them together.
     */
    private void cronometro(){
        int milisegundos = (int) TimeUnit.SECONDS.toMillis(Integer.parseInt(tiempo));
        cuentaRegresiva = new CountDownTimer(milisegundos, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division shows whole seconds, so 14999 ms left displays 14; the time
                // help later parses this text back as the seconds remaining.
                text_tiempo.setText((millisUntilFinished / 1000)+"");
            }
            public void onFinish() {
                text_tiempo.setText("0");
                // Timing out disables the options and posts with esCorrecta still false and
                // index_escogida still 0.
                acertado = "agotado";
                setRespuestasDisabled();
                asignarRespuestaServidor();
            }
        }.start();

        final int milisegundos_totales = (int) TimeUnit.SECONDS.toMillis(Integer.parseInt(tiempo));
        // A 1 ms interval asks for as many ticks as the main thread can deliver, keeping the bar
        // smooth and the elapsed time fine-grained.
        progressBarRegresivo = new CountDownTimer(milisegundos_totales, 1) {
            public void onTick(long millisUntilFinished) {
                // The remaining milliseconds never exceed the starting total, which already fits
                // in an int, so this parse succeeds; with a total of 20000 and 12500 left, 7500 is
                // stored as the answer time.
                int progress = Integer.parseInt(String.valueOf(millisUntilFinished));
                milisegundos_respuesta = milisegundos_totales - progress;
                circleProgressBar.setProgress(progress);
            }
            public void onFinish() {
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        if (v == imgAyudaTiempo){
            mediaPlayer.start();
            if(muelitas == 0){
                mostrarMensaje(mensajeMuelitasInsuficientes);
            }else if(muelitas < puntos_ayuda_1){
                mostrarMensaje(mensajeMuelitasInsuficientes);
            }else if(muelitas >= puntos_ayuda_1){
                ayuda_usada = 1;
                setAyudasDisabled();
                setAyudasAlpha();
                muelitas = muelitas - puntos_ayuda_1;
                muelas_gastadas = puntos_ayuda_1;
                text_muelitas.setText(""+muelitas);

                // Both timers are cancelled before cronometro builds new ones, so only one pair
                // runs afterwards.
                cuentaRegresiva.cancel();
                progressBarRegresivo.cancel();
                //Add time
                int tiempo_maximo = Integer.parseInt(tiempo);
                int tiempo_nuevo = Integer.parseInt(text_tiempo.getText().toString());
                tiempo_nuevo = tiempo_nuevo+tiempo_ayuda_1;
                if(tiempo_nuevo > tiempo_maximo){
                    tiempo_nuevo = tiempo_maximo;
                }
                int mls = (int) TimeUnit.SECONDS.toMillis(tiempo_nuevo);
                // The bar is reset to full at the new limit, and the elapsed time sent to the
                // server is measured from this restart.
                circleProgressBar.setMax(mls);
                circleProgressBar.setProgress(mls);
                // Storing the new limit here is what makes cronometro, and any later use of the
                // help, work from it.
                tiempo = String.valueOf(tiempo_nuevo);

                animarMuelitas();

                cronometro();
            }
        }else if(v == imgAyuda5050){
            mediaPlayer.start();
            if(muelitas == 0){
                mostrarMensaje(mensajeMuelitasInsuficientes);
            }else if(muelitas < puntos_ayuda_3){
                mostrarMensaje(mensajeMuelitasInsuficientes);
            }else if(muelitas >= puntos_ayuda_3){
                ayuda_usada = 3;
                // Hides two wrong options before the helps are disabled and the cost is taken off
                // the balance.
                ocultarRespuestas5050();
                setAyudasDisabled();
                setAyudasAlpha();
                muelitas = muelitas - puntos_ayuda_3;
                muelas_gastadas = puntos_ayuda_3;
                text_muelitas.setText(""+muelitas);

                animarMuelitas();
            }
        }
        // Option taps are checked in a separate chain from the helps, so a help tap never reaches
        // seleccionarRespuesta.
        if(v==text_opcion_1){
            seleccionarRespuesta(text_opcion_1, 1);
        }else if(v == text_opcion_2){
            seleccionarRespuesta(text_opcion_2, 2);
        }else if(v == text_opcion_3){
            seleccionarRespuesta(text_opcion_3, 3);
        }else if(v == text_opcion_4){
            seleccionarRespuesta(text_opcion_4, 4);
        }
    }

    /**
     * Plain dismissible notice with a single close button.
     */
    private void mostrarMensaje(String msg) {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setMessage(msg)
                .setNegativeButton("Salir", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setTitle("¡Ups!").create();
        dialogo1.show();
    }
    /**
     * Cannot be cancelled, so its only button is the way out; it shows the spinner and posts the
     * same answer again from the current fields.
     */
    private void mostrarMensajeReintentar(String msg) {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setCancelable(false);
        dialogo1.setMessage(msg)
                .setNegativeButton("Reintentar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        loader.show();
                        asignarRespuestaServidor();
                        dialog.dismiss();
                    }
                }).setTitle("¡Ups!").create();
        dialogo1.show();
    }

    /**
     * Makes the help icons stop receiving clicks.
     */
    private void setAyudasDisabled() {
        imgAyudaTiempo.setClickable(false);
        imgAyudaPregunta.setClickable(false);
        imgAyuda5050.setClickable(false);
    }
    private void setAyudasAlpha() {
        imgAyudaTiempo.setAlpha((float) 0.5);
        imgAyudaPregunta.setAlpha((float) 0.5);
        imgAyuda5050.setAlpha((float) 0.5);
    }
    private void setRespuestasDisabled() {
        text_opcion_1.setClickable(false);
        text_opcion_2.setClickable(false);
        text_opcion_3.setClickable(false);
        text_opcion_4.setClickable(false);
    }

    /**
     * Blinks the balance text from transparent to opaque in 50 ms steps, run three times with
     * reverse mode, after a help is paid for.
     */
    private void animarMuelitas() {
        AlphaAnimation animation = new AlphaAnimation((float) 0.0, 1);
        animation.setDuration(50);
        animation.setRepeatCount(2);
        animation.setRepeatMode(Animation.REVERSE);
        animation.willChangeBounds();
        text_muelitas.startAnimation(animation);
    }

    /**
     * Collects the three wrong options (any correcta other than 1, 2 or 3 is handled as 4), hides
     * one chosen at random, then draws again until a different index comes up and hides that one
     * too.
     */
    private void ocultarRespuestas5050() {
        TextView[] textViews = new TextView[3];
        Random rn = new Random();
        int indice_oculto, indice;
        Boolean cerrado = false;
        if(correcta == 1){
            textViews[0] = text_opcion_2;
            textViews[1] = text_opcion_3;
            textViews[2] = text_opcion_4;
        }else if(correcta == 2){
            textViews[0] = text_opcion_1;
            textViews[1] = text_opcion_3;
            textViews[2] = text_opcion_4;
        }else if(correcta == 3){
            textViews[0] = text_opcion_1;
            textViews[1] = text_opcion_2;
            textViews[2] = text_opcion_4;
        }else{
            textViews[0] = text_opcion_1;
            textViews[1] = text_opcion_2;
            textViews[2] = text_opcion_3;
        }
        indice_oculto = rn.nextInt(3);
        ocultarOpcion(textViews[indice_oculto], 5200);
        // Each hidden option slides 5200 px right and fades to transparent after 200 ms.
        textViews[indice_oculto].animate().alpha(0.0f).setStartDelay(200).start();
        // Hide a second wrong option, different from the first one
        while (cerrado==false){
            // Each draw differs from the first index with chance 2/3, so the loop ends quickly.
            indice = rn.nextInt(3);
            if(indice_oculto != indice){
                ocultarOpcion(textViews[indice], 5200);
                textViews[indice].animate().alpha(0.0f).setStartDelay(200).start();
                cerrado = true;
                break;
            }
        }
    }

    /**
     * Slides the view sideways by the given pixels from where it is now, moving it out of sight
     * for large values.
     */
    private void ocultarOpcion(TextView textView, int distancia) {
        textView.animate().translationXBy(distancia).start();
    }

    /**
     * The styling runs only on the first tap, while cancelling the timers, disabling the views and
     * posting the answer run on every call.
     */
    private void seleccionarRespuesta(TextView opcion, int numero) {
        if(seleccionada==false) {
            if (numero == correcta) {
                esCorrecta = true;
                opcion.setBackgroundResource(R.color.color_respuesta_correcta);
                opcion.setTextColor(Color.WHITE);
                acertado = "si";
                animarRespuesta(opcion, true);
                ocultarRespuestasIncorrectas(numero);
            } else {
                opcion.setBackgroundResource(R.color.color_respuesta_incorrecta);
                opcion.setTextColor(Color.WHITE);
                animarRespuesta(opcion, false);
                ocultarRespuestasIncorrectas(numero);
            }
        }
        cuentaRegresiva.cancel();
        progressBarRegresivo.cancel();
        // Recorded before the request is built so "escogida" carries the tapped number 1 to 4.
        index_escogida = numero;
        setRespuestasDisabled();
        setAyudasDisabled();
        seleccionada = true;
        asignarRespuestaServidor();
    }

    /**
     * Stretches the option horizontally between 0.8 and 1.5 around its centre for three 50 ms
     * runs, then replaces the caller's flat color with the rounded green or red drawable.
     */
    private void animarRespuesta(TextView opcion, boolean correcta) {
        LinearLayout layout_padre = (LinearLayout) opcion.getParent();
        ScaleAnimation animation = new ScaleAnimation((float) 0.8, (float) 1.5, 1, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(50);
        animation.setRepeatCount(2);
        animation.setRepeatMode(Animation.REVERSE);
        animation.willChangeBounds();
        opcion.startAnimation(animation);
        if (correcta == true){
            opcion.setBackgroundResource(R.drawable.rounded_corner_respuestas_correcta);
        }else{
            opcion.setBackgroundResource(R.drawable.rounded_corner_respuestas_incorrecta);
        }
    }

    /**
     * The right option is always highlighted, and any option that is neither the chosen one nor
     * the right one slides away; with correcta 2 and option 4 chosen, 2 turns green, 4 stays red,
     * and 1 and 3 leave.
     */
    private void ocultarRespuestasIncorrectas(int opcion_no_esconder) {
        TextView[] textViews = new TextView[4];
        textViews[0] = text_opcion_1;
        textViews[1] = text_opcion_2;
        textViews[2] = text_opcion_3;
        textViews[3] = text_opcion_4;

        for(int i = 0; i<4; i++){
            if(i == correcta-1){
                textViews[i].setBackgroundResource(R.drawable.rounded_corner_respuestas_correcta);
                textViews[i].setTextColor(Color.WHITE);
                animarRespuesta(textViews[i], true);
            }
            if(i != opcion_no_esconder-1 && i != correcta-1){
                ocultarOpcion(textViews[i], 5200);
            }
        }
    }

    /**
     * Starts the delayed spinner first, builds the request queue once and reuses it, and posts
     * every field the handlers filled.
     */
    private void asignarRespuestaServidor() {
        mostrarCargandoServidor();
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        String url = host + "guardarPreguntaDuelo";

        // On the last question of the round a different endpoint saves the answer.
        if(es_ultima){
            url = host + "guardarPreguntaDueloUltima7";
        }

        Map<String, String> params = new HashMap<>();
        params.put("usuario", usuarioApp);
        params.put("password", claveApp);
        // A missing friends list is sent as an empty JSON array text.
        if(string_amigos == null){
            params.put("amigos", "[]");
        }else{
            params.put("amigos", string_amigos);
        }
        params.put("id_facebook", id_facebook);
        params.put("id_amigo", id_facebook_amigo);
        params.put("id_pregunta", id_pregunta);
        params.put("escogida", index_escogida+"");
        params.put("id_reto", id_reto);
        params.put("ayuda_usada", ayuda_usada+"");
        params.put("milisegundos", milisegundos_respuesta+"");
        // Sent as "true" or "false" from the Boolean.
        params.put("correcta", esCorrecta+"");
        System.out.println(usuarioApp+" correcta "+esCorrecta);
        System.out.println(id_facebook+"&id_amigo="+id_facebook_amigo+"&id_pregunta="+id_pregunta+
                "&escogida="+index_escogida+"&id_reto="+id_reto+"&ayuda_usada="+ayuda_usada+
                "&milisegundos="+milisegundos_respuesta+"&amigos="+string_amigos);
        // The map becomes the JSON body, so every value is sent as a string.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cancelling the spinner timer keeps a fast reply from showing the spinner
                        // after it has arrived.
                        cuentaRegresivaServidor.cancel();
                        loader.hide();
                        try {
                            final String respuesta = response.getString("respuesta");
                            Log.d("juego DUELO main*",response.toString());
                            // Only "correcto" counts as success; any other value keeps the user in
                            // the retry dialog.
                            if(respuesta.equals("correcto")){
                                // The full reply replaces the round data that is passed on to
                                // Acertado.
                                string_data = response.toString();
                                JSONArray jsonArray = response.getJSONArray("usuario");
                                usuario_data = jsonArray.getJSONObject(0);
                                JSONArray jsonArray_amigo = response.getJSONArray("amigo");
                                amigo_data = jsonArray_amigo.getJSONObject(0);
                                // Scores are refreshed on screen only when the answer was right.
                                if(acertado.equals("si")){
                                    String puntos_usuario = usuario_data.getString("puntos");
                                    text_puntos_usuario.setText(puntos_usuario);
                                    String puntos_amigo = amigo_data.getString("puntos");
                                    text_puntos_amigo.setText(puntos_amigo);
                                }
                                final boolean esUltima = response.getBoolean("ultima");
                                // The one-second delay leaves the highlighted answer visible
                                // before Acertado opens; running blocks the launch once this
                                // activity is finishing.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(running){
                                            getAcertadoActivity();
                                        }
                                        // es_ultima is updated after getAcertadoActivity has
                                        // already put the current value into its intent.
                                        es_ultima = esUltima;
                                    }
                                }, 1000);
                            }else{
                                cuentaRegresivaServidor.cancel();
                                loader.hide();
                                mostrarMensajeReintentar("Error jd01, compruebe su conexión a internet");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides the spinner only when it exists and is showing, then offers a retry while
                // the activity is still running.
                if(loader != null && loader.isShowing()){
                    loader.hide();
                }
                error.printStackTrace();
                if(running){
                    cuentaRegresivaServidor.cancel();
                    mostrarMensajeReintentar("Error jd02, compruebe su conexión a internet");
                }
            }
        });

        // Each attempt waits 20 seconds, up to two retries, and the multiplier 1 keeps the wait
        // the same for each one.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                2,
                1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * The spinner appears only if the reply takes longer than 900 ms; each call creates a new
     * timer and replaces the reference the response handler cancels.
     */
    private void mostrarCargandoServidor(){
        cuentaRegresivaServidor = new CountDownTimer(900, 1) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                if(running){
                    loader.show();
                }
            }
        }.start();
    }

    /**
     * Passes the result, the round data and both players' ids and pictures to Acertado with
     * request code 0, whose result comes back in onActivityResult.
     */
    private void getAcertadoActivity() {
        Intent intent;
        intent = new Intent(this, Acertado.class);
        intent.putExtra("app.acertado", acertado);
        intent.putExtra("app.data", string_data);
        intent.putExtra("app.imageUrl", imageUrl);
        intent.putExtra("app.id_facebook", id_facebook);
        intent.putExtra("app.image_url_oponente", image_url_oponente);
        intent.putExtra("app.id_facebook_oponente", id_facebook_amigo);
        // usuario_data here is the user object from the latest reply once the request has
        // succeeded.
        intent.putExtra("app.data_home", String.valueOf(usuario_data));
        intent.putExtra("app.tipo_juego", "juego_duelo");
        intent.putExtra("app.nombre_explicacion",nombre_explicacion);
        intent.putExtra("app.explicacion",explicacion);
        intent.putExtra("app.es_ultima",es_ultima);
        intent.putExtra("app.amigos", string_amigos);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("on activity result jd "+requestCode+" "+resultCode);
        // On RESULT_OK the activity stops its callbacks and timers, posts the answer again, opens
        // the intent Acertado returned and closes itself; the returned intent must be non-null for
        // startActivity.
        if (resultCode == RESULT_OK) {
            running=false;
            cuentaRegresiva.cancel();
            progressBarRegresivo.cancel();
            asignarRespuestaServidor();
            startActivity(data);
            finish();
        }
    }

    /**
     * The click sound is released when the screen is hidden and created again in onResume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Back only logs, so the user cannot leave in the middle of a question with the back button.
     */
    @Override
    public void onBackPressed() {
        System.out.println("back jd");
    }

    /**
     * Adds id_facebook and the round's "explicaciones" to usuario_data in place, then sends it as
     * text to SalirJuego with request code 0.
     */
    private void getSalirJuegoActivity() {
        Intent intent;
        intent = new Intent(this, SalirJuego.class);

        try {
            usuario_data.put("id_facebook", id_facebook);
            usuario_data.put("explicaciones", json_data.getJSONArray("explicaciones"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("app.data", usuario_data.toString());
        intent.putExtra("app.tipo_juego", "juego_duelo");
        intent.putExtra("app.actividad","juegoDuelo");
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onResume() {
        // Releasing any previous player before creating a new one keeps a single player alive,
        // then the screen view is reported to the analytics tracker.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(this, R.raw.sonido_boton_general);

        super.onResume();
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
