/*
 * Runs one timed multiple-choice question. It reads the question, the player's balance and points,
 * and the help costs from JSON passed in the launching Intent, shows them, and starts two
 * countdowns. A tap on an option, or the clock running out, marks the result, locks the screen and
 * posts the answer to the server; after a one-second pause it opens the Acertado screen. Three
 * paid helps (extra time, a new question, removing two wrong options) are handled by the
 * activity's own onClick, and only one can be used per question. The timers, running and
 * seleccionada are shared by the UI and network callbacks, so the timers are cancelled before any
 * save is sent.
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
import android.widget.Button;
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
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the click listener for the three help icons; the four answer options get
 * their own anonymous listeners in onCreate.
 */
public class JuegoSolo extends AppCompatActivity implements View.OnClickListener {
    private RequestQueue requestQueue;
    private String usuarioApp;
    private String claveApp;
    private String id_area;
    /**
     * The question text and options come from the "app.area" extra. muelas, puntos and tiempo come
     * from the "app.data" extra and are kept as strings. They are parsed with Integer.parseInt
     * wherever a number is needed, so they must hold plain decimal digits.
     */
    private String opcion_1, opcion_2, opcion_3, opcion_4,
            nombre_explicacion, explicacion, pregunta, tiempo,
            host, jsonData, id_facebook, jsonDataArea,
            acertado, puntos, jsonDataImageUrl, muelas,
            mensajeMuelitasInsuficientes;
    /**
     * correcta is the 1-based number of the right option. milisegundos_respuesta is the elapsed
     * answer time sent to the server. milisegundos_gastados carries the time already spent across
     * the timer restart done by the extra-time help.
     */
    private int correcta, id_pregunta, milisegundos_respuesta, puntos_ayuda_1,
            puntos_ayuda_2,puntos_ayuda_3,tiempo_ayuda, milisegundos_gastados;

    /**
     * Set once an option is tapped or time runs out; the option listeners only colour and animate
     * while it is false.
     */
    private boolean seleccionada = false;
    private Button btnMuelas;
    /**
     * Cost of the help just used, subtracted only for the balance shown on btnMuelas.
     */
    private int muelas_gastadas = 0;
    private TextView textPregunta, textOpcion1, textOpcion2, textOpcion3,
            textOpcion4, textPuntos, textTiempo;
    private HelperApp helper;
    private JSONObject jsonDataHome, jsonResultadoData, areaSiguiente;
    /**
     * index_escogida stays 0 when time runs out, so the server receives escogida=0 for an
     * unanswered question.
     */
    private int idOpcion1, idOpcion2, idOpcion3, idOpcion4, index_escogida = 0;
    private ProgressBar circleProgressBar;
    /**
     * cuentaRegresiva drives the seconds label and the timeout, progressBarRegresivo drives the
     * circular bar and the elapsed time, and cuentaRegresivaServidor delays the loading dialog.
     */
    private CountDownTimer cuentaRegresiva, progressBarRegresivo,cuentaRegresivaServidor;
    private ImageView imgPerfil, imgAyudaTiempo, imgAyudaPregunta, imgAyuda5050;
    private ProgressDialog loader;
    private MediaPlayer mediaPlayer;
    /**
     * Cleared when the player exits or the activity is destroyed; the delayed jump to Acertado
     * checks it so it does not fire after leaving.
     */
    private boolean running = true;
    /**
     * 0 means no help, 1 extra time, 2 new question and 3 fifty-fifty; the value is sent to the
     * server and read by the retry dialog.
     */
    private int ayuda_usada = 0;
    private Tracker mTracker;
    /**
     * Screen name reported to the analytics tracker on each onResume.
     */
    String name = "Duelo: Visor pregunta";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_juego_solo);
        Util.darkenStatusBar(JuegoSolo.this, R.color.colorPrimaryCustom);
        mTracker = ((AnalyticsApplication) this.getApplication()).getDefaultTracker();
        // inicializarVariables must run first, because it binds the views, loads the host and
        // credentials, and sets acertado to "no" before anything below uses them.
        inicializarVariables();
        Intent intent = getIntent();
        jsonDataArea = intent.getStringExtra("app.area");
        jsonData = intent.getStringExtra("app.data");
        jsonDataImageUrl = intent.getStringExtra("app.imageUrl");
        id_facebook = intent.getStringExtra("app.id_facebook");

        // Picasso loads the profile picture asynchronously, fits it to imgPerfil and crops it with
        // 45 dp rounded corners.
        Transformation roundedTransformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(45)
                .oval(false)
                .build();

        Picasso.with(this)
                .load(jsonDataImageUrl)
                .fit()
                .transform(roundedTransformation)
                .into(imgPerfil);

        // Parsing stops at the first missing key, and the JSONException is only printed. Fields
        // not reached keep null or 0, and the Integer.parseInt calls further down then receive a
        // null tiempo or muelas and throw.
        try {
            final JSONObject area = new JSONObject(jsonDataArea);
            jsonResultadoData = new JSONObject(this.jsonData);
            // jsonDataHome holds the first entry of the "usuario" array; it is forwarded to
            // Acertado and Home and is replaced by the server's copy after a save.
            JSONArray jsonArray = this.jsonResultadoData.getJSONArray("usuario");
            jsonDataHome = jsonArray.getJSONObject(0);
            pregunta = area.getString("pregunta");
            id_area = area.getString("id_area");
            id_pregunta = area.getInt("id_pregunta");
            opcion_1 = area.getString("opcion_1");
            opcion_2 = area.getString("opcion_2");
            opcion_3 = area.getString("opcion_3");
            opcion_4 = area.getString("opcion_4");
            correcta = area.getInt("correcta");
            nombre_explicacion = area.getString("nombre_explicacion");
            explicacion = area.getString("explicacion");

            JSONArray jsonArray2 = jsonResultadoData.getJSONArray("usuario");
            muelas = jsonArray2.getJSONObject(0).getString("muelitas");
            puntos = jsonArray2.getJSONObject(0).getString("puntos");
            tiempo = jsonResultadoData.getString("tiempo");

            // Only the first element of "ayudas" is read. It carries the three help costs in
            // muelitas and the seconds added by the extra-time help.
            JSONArray ayudas = jsonResultadoData.getJSONArray("ayudas");
            puntos_ayuda_1 = ayudas.getJSONObject(0).getInt("puntos_ayuda_1");
            puntos_ayuda_2 = ayudas.getJSONObject(0).getInt("puntos_ayuda_2");
            puntos_ayuda_3 = ayudas.getJSONObject(0).getInt("puntos_ayuda_3");
            tiempo_ayuda = ayudas.getJSONObject(0).getInt("tiempo_ayuda_1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // tiempo is the full question time in seconds; for example "30" gives 30000 ms. The bar
        // starts full at that maximum and progressBarRegresivo counts it down.
        int segundosTiempo = Integer.parseInt(tiempo);
        final int milisegundos = (int) TimeUnit.SECONDS.toMillis(segundosTiempo);
        circleProgressBar.setMax(milisegundos);
        circleProgressBar.setProgress(milisegundos);


        textPregunta.setText(pregunta);
        textOpcion1.setText(opcion_1);
        textOpcion2.setText(opcion_2);
        textOpcion3.setText(opcion_3);
        textOpcion4.setText(opcion_4);
        btnMuelas.setText(muelas);
        textPuntos.setText(puntos);
        textTiempo.setText(tiempo);
        // validarAyudas runs before cronometro, so the icons are dimmed according to the balance
        // before the clock starts.
        validarAyudas();
        cronometro();

        // Each of the four listeners follows the same pattern with its own number. On the first
        // tap it colours the option, sets acertado to "si" only when the number equals correcta,
        // reveals the right answer and slides the others away. It then stops both timers, records
        // the tapped number, locks the options and helps, and sends the answer.
        this.textOpcion1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(seleccionada==false){
                    // A wrong tap leaves acertado at the "no" set in inicializarVariables.
                    if (1 == correcta) {
                        textOpcion1.setBackgroundResource(R.color.color_respuesta_correcta);
                        textOpcion1.setTextColor(Color.WHITE);
                        acertado = "si";
                        animarRespuesta(textOpcion1,true);
                        ocultarRespuestasIncorrectas(1);
                    } else {
                        textOpcion1.setBackgroundResource(R.color.color_respuesta_incorrecta);
                        textOpcion1.setTextColor(Color.WHITE);
                        animarRespuesta(textOpcion1,false);
                        ocultarRespuestasIncorrectas(1);
                    }
                }
                // Both countdowns are cancelled before saving; otherwise cuentaRegresiva's
                // onFinish would later mark the question "agotado" and post a second save.
                cuentaRegresiva.cancel();
                progressBarRegresivo.cancel();
                index_escogida = 1;
                setRespuestasDisabled();
                setAyudasDisabled();
                seleccionada = true;
                asignarRespuestaServidor();
            }
        });

        this.textOpcion2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(seleccionada==false){
                    if (2 == correcta) {
                        textOpcion2.setBackgroundResource(R.color.color_respuesta_correcta);
                        textOpcion2.setTextColor(Color.WHITE);
                        acertado = "si";
                        animarRespuesta(textOpcion2,true);
                        ocultarRespuestasIncorrectas(2);
                    } else {
                        textOpcion2.setBackgroundResource(R.color.color_respuesta_incorrecta);
                        textOpcion2.setTextColor(Color.WHITE);
                        animarRespuesta(textOpcion2,false);
                        ocultarRespuestasIncorrectas(2);
                    }

                }
                cuentaRegresiva.cancel();
                progressBarRegresivo.cancel();
                index_escogida = 2;
                setRespuestasDisabled();
                setAyudasDisabled();
                seleccionada = true;
                asignarRespuestaServidor();
            }
        });

        this.textOpcion3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(seleccionada==false){
                    if (3 == correcta) {
                        textOpcion3.setBackgroundResource(R.color.color_respuesta_correcta);
                        textOpcion3.setTextColor(Color.WHITE);
                        acertado = "si";
                        animarRespuesta(textOpcion3,true);
                        ocultarRespuestasIncorrectas(3);
                    } else {
                        textOpcion3.setBackgroundResource(R.color.color_respuesta_incorrecta);
                        textOpcion3.setTextColor(Color.WHITE);
                        animarRespuesta(textOpcion3,false);
                        ocultarRespuestasIncorrectas(3);
                    }
                }
                cuentaRegresiva.cancel();
                progressBarRegresivo.cancel();
                index_escogida = 3;
                setRespuestasDisabled();
                setAyudasDisabled();
                seleccionada = true;
                asignarRespuestaServidor();
            }
        });

        this.textOpcion4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(seleccionada==false){
                    if (4 == correcta) {
                        textOpcion4.setBackgroundResource(R.color.color_respuesta_correcta);
                        textOpcion4.setTextColor(Color.WHITE);
                        acertado = "si";
                        animarRespuesta(textOpcion4,true);
                        ocultarRespuestasIncorrectas(4);
                    } else {
                        textOpcion4.setBackgroundResource(R.color.color_respuesta_incorrecta);
                        textOpcion4.setTextColor(Color.WHITE);
                        animarRespuesta(textOpcion4,false);
                        ocultarRespuestasIncorrectas(4);
                    }
                }
                cuentaRegresiva.cancel();
                progressBarRegresivo.cancel();
                index_escogida = 4;
                setRespuestasDisabled();
                setAyudasDisabled();
                seleccionada = true;
                asignarRespuestaServidor();
            }
        });
    }


    /**
     * Reads the host and credentials from HelperApp, binds the views and prepares the loading
     * dialog. It also sets acertado to "no", starts the entry animation of the options and
     * registers this activity as the listener of the help icons.
     */
    private void inicializarVariables() {
        helper = new HelperApp();
        host = helper.getHost();
        usuarioApp = helper.getUsuarioPost();
        claveApp = helper.getClaveAppPost();
        textPregunta = findViewById(R.id.textPregunta);
        textOpcion1 = findViewById(R.id.textOpcion1);
        textOpcion2 = findViewById(R.id.textOpcion2);
        textOpcion3 = findViewById(R.id.textOpcion3);
        textOpcion4 = findViewById(R.id.textOpcion4);
        textPuntos = findViewById(R.id.textPuntosJuegoSolo);
        textTiempo = findViewById(R.id.textTiempoJuegoSolo);
        btnMuelas = findViewById(R.id.btnMuelasJuegoSolo);
        imgPerfil = findViewById(R.id.imgPerfilJuegoSolo);
        imgAyudaTiempo = findViewById(R.id.imgAyudaTiempoJS);
        imgAyudaPregunta = findViewById(R.id.imgAyudaPreguntaJS);
        imgAyuda5050 = findViewById(R.id.imgAyuda5050JS);

        // The user cannot dismiss this dialog; only the response callbacks close it, with dismiss
        // or hide.
        loader = new ProgressDialog(this);
        loader.setMessage("Cargando...");
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setIndeterminate(true);
        loader.setCancelable(false);

        mensajeMuelitasInsuficientes=getResources().getString(R.string.muelitas_insuficientes);
        acertado = "no";
        circleProgressBar = findViewById(R.id.circularProgressbar);
        animarRespuestasInicio();
        //Listeners ayudas
        imgAyudaTiempo.setOnClickListener(this);
        imgAyudaPregunta.setOnClickListener(this);
        imgAyuda5050.setOnClickListener(this);
        // This player is released and recreated in onResume, which runs right after onCreate.
        mediaPlayer = MediaPlayer.create(this, R.raw.sonido_boton_general);

    }

    /**
     * Dims (alpha 0.5) each help icon whose cost exceeds the current balance; for example, with
     * muelas "4" and costs 3, 5 and 10, only the extra-time icon stays bright. The icons stay
     * clickable, and onClick checks the balance again and shows the shortage message.
     */
    private void validarAyudas(){
        int muelasNumero = Integer.parseInt(muelas);
        if(muelas.equals("0")){
            imgAyudaTiempo.setAlpha(0.5F);
            imgAyudaPregunta.setAlpha(0.5F);
            imgAyuda5050.setAlpha(0.5F);
        }
         if (muelasNumero < puntos_ayuda_1) {
            imgAyudaTiempo.setAlpha(0.5F);
        }
         if (muelasNumero < puntos_ayuda_2) {
             imgAyudaPregunta.setAlpha(0.5F);
        }
         if (muelasNumero < puntos_ayuda_3) {
             imgAyuda5050.setAlpha(0.5F);
        }
    }

    /**
     * One-button alert used for the insufficient-balance message; closing it leaves the game state
     * untouched.
     */
    private void mostrarMensaje(String mensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mensaje)
                .setNegativeButton("Salir", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setTitle("¡Ups!")
                .create();
        builder.show();
    }

    /**
     * Non-cancelable alert whose only button repeats the failed request, so the back key cannot
     * close it without a retry.
     */
    private void mostrarMensajeReintentar(String mensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(mensaje)
                .setNegativeButton("Reintentar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // After the change-question help only its request (js03/js04) can fail.
                        if (ayuda_usada == 2) {
                            cambiarPregunta();
                        } else {
                            asignarRespuestaServidor();
                        }
                    }
                })
                .setTitle("¡Ups!")
                .create();
        builder.show();
    }

    /**
     * Confirmation for leaving the game. "Cancelar" only closes the dialog, and the timers keep
     * running meanwhile. "Salir" clears running, stops both countdowns and returns to Home.
     */
    private void mostrarMensajeSalir(String mensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(mensaje)
                .setPositiveButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Salir", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // running is cleared first so that a pending delayed jump to Acertado does
                        // not fire after the exit.
                        running = false;
                        cuentaRegresiva.cancel();
                        progressBarRegresivo.cancel();
                        getHomeActivity();
                    }
                })
                .setTitle("¡Ups!")
                .create();
        builder.show();
    }

    /**
     * Handles the three help icons. Each branch plays the button sound and shows the shortage
     * message if the balance is below the cost. Otherwise it records ayuda_usada, locks and dims
     * all helps so only one help is used per question, and shows the reduced balance on btnMuelas;
     * the muelas field itself keeps the old value.
     */
    @Override
    public void onClick(View view) {
        int muelasNumero = Integer.parseInt(muelas);
        if (view == this.imgAyudaTiempo) {
            mediaPlayer.start();
            if (muelas.equals("0")) {
                mostrarMensaje(mensajeMuelitasInsuficientes);
            }else {
                if (muelasNumero < puntos_ayuda_1) {
                    mostrarMensaje(mensajeMuelitasInsuficientes);
                } else if (muelasNumero >= puntos_ayuda_1) {
                    ayuda_usada=1;
                    setAyudasDisabled();
                    setAyudasAlpha();
                    muelas_gastadas = puntos_ayuda_1;
                    btnMuelas.setText(""+(muelasNumero-muelas_gastadas));
                    cuentaRegresiva.cancel();
                    progressBarRegresivo.cancel();
                    // Example: with tiempo "30", 12 seconds on the label and tiempo_ayuda 10, the
                    // new total is 22 s. With 25 seconds left, 35 exceeds 30, so the clock is
                    // reset to the full 30 s instead.
                    int segundos=Integer.parseInt(tiempo);
                    int tiempo_actual=Integer.parseInt(textTiempo.getText().toString());
                    if((tiempo_actual+tiempo_ayuda)<=segundos){
                        segundos=(tiempo_actual+tiempo_ayuda);
                    }
                    int milisegundos = (int) TimeUnit.SECONDS.toMillis(segundos);
                    circleProgressBar.setMax(milisegundos);
                    circleProgressBar.setProgress(milisegundos);
                    // tiempo is overwritten so that cronometro below builds its timers from the
                    // new total.
                    tiempo=String.valueOf(segundos);
                    // The new timers count from zero, so the time already spent is saved here and
                    // added back in progressBarRegresivo. For example, 18000 ms spent plus 5000 ms
                    // into the new run reports 23000 ms.
                    milisegundos_gastados=milisegundos_respuesta;
                    animarMuelitas();
                    cronometro();
                }
            }

        }else if(view==this.imgAyudaPregunta){
            mediaPlayer.start();
            if (muelas.equals("0")) {
                mostrarMensaje(mensajeMuelitasInsuficientes);
            }else {
                if (muelasNumero < puntos_ayuda_2) {
                    mostrarMensaje(mensajeMuelitasInsuficientes);
                } else if(muelasNumero>=puntos_ayuda_2){
                    ayuda_usada=2;
                    setAyudasDisabled();
                    setAyudasAlpha();
                    // The timers stop before the request, so the old question cannot time out
                    // while the replacement loads.
                    cuentaRegresiva.cancel();
                    progressBarRegresivo.cancel();
                    // The request is asynchronous, so the balance update below runs before the
                    // reply arrives; on success cambiarPregunta restarts this activity.
                    cambiarPregunta();
                    muelas_gastadas=puntos_ayuda_2;
                    btnMuelas.setText(""+(muelasNumero-muelas_gastadas));
                    animarMuelitas();
                }
            }
        }else if(view==this.imgAyuda5050){
            mediaPlayer.start();
            if (muelas.equals("0")) {
                mostrarMensaje(mensajeMuelitasInsuficientes);
            }else {
                if (muelasNumero < puntos_ayuda_3) {
                    mostrarMensaje(mensajeMuelitasInsuficientes);
                } else if (muelasNumero >= puntos_ayuda_3) {
                    ayuda_usada=3;
                    // Unlike the extra-time help, this help leaves the timers running.
                    ocultarRespuestas5050();
                    setAyudasDisabled();
                    setAyudasAlpha();
                    muelas_gastadas = puntos_ayuda_3;
                    btnMuelas.setText(""+(muelasNumero-muelas_gastadas));
                    animarMuelitas();
                }
            }
        }
    }

    /**
     * setClickable(false) keeps taps from reaching the listeners; it is used after any help and
     * after an answer.
     */
    private void setAyudasDisabled() {
        imgAyudaTiempo.setClickable(false);
        imgAyudaPregunta.setClickable(false);
        imgAyuda5050.setClickable(false);
    }

    private void setAyudasAlpha() {
        imgAyudaTiempo.setAlpha(0.5F);
        imgAyudaPregunta.setAlpha(0.5F);
        imgAyuda5050.setAlpha(0.5F);
    }


    private void setRespuestasDisabled() {
        textOpcion1.setClickable(false);
        textOpcion2.setClickable(false);
        textOpcion3.setClickable(false);
        textOpcion4.setClickable(false);

    }

    /**
     * Moves the view horizontally by valor pixels relative to its current translation; callers
     * pass 5200 to push it off screen.
     */
    private void ocultarOpcion(TextView opcion, int valor) {
        opcion.animate().translationXBy(valor).start();
    }

    /**
     * vec holds the three wrong options in ascending order, chosen by correcta; any value other
     * than 1 to 3 is treated as 4. Two distinct random indices pick the options to hide, and the
     * loop redraws the second index until it differs, each draw succeeding with probability 2/3.
     * Each hidden option slides 5200 px right and fades to transparent after 200 ms.
     */
    private void ocultarRespuestas5050() {
        TextView[] vec = new TextView[3];
        Random random = new Random();
        boolean doble = false;
        if (correcta == 1) {
            vec[0] = textOpcion2;
            vec[1] = textOpcion3;
            vec[2] = textOpcion4;
        } else if (correcta == 2) {
            vec[0] = textOpcion1;
            vec[1] = textOpcion3;
            vec[2] = textOpcion4;
        } else if (correcta == 3) {
            vec[0] = textOpcion1;
            vec[1] = textOpcion2;
            vec[2] = textOpcion4;
        } else {
            vec[0] = textOpcion1;
            vec[1] = textOpcion2;
            vec[2] = textOpcion3;
        }
        int index = random.nextInt(3);
        ocultarOpcion(vec[index], 5200);
        vec[index].animate().alpha(0.0F).setStartDelay(200).start();
        while(!doble){
            int index_2 = random.nextInt(3);
            if(index!=index_2){
                ocultarOpcion(vec[index_2],5200);
                vec[index_2].animate().alpha(0.0F).setStartDelay(200).start();
                doble=true;
            }
        }
    }


    /**
     * Marks the correct option green and slides away every option that is neither correct nor
     * chosen, so a wrong choice stays visible in red beside the right one. For example, with
     * correcta 2 and choice 4, options 1 and 3 leave, 2 turns green and 4 stays. When the choice
     * is correct, all three other options leave.
     */
    private void ocultarRespuestasIncorrectas(int opcion_escogida) {
        if (correcta == 1) {
            textOpcion1.setBackgroundResource(R.drawable.rounded_corner_respuestas_correcta);
            textOpcion1.setTextColor(Color.WHITE);
            animarRespuesta(textOpcion1,true);
            if(opcion_escogida==1){
                ocultarOpcion(textOpcion2,5200);
                ocultarOpcion(textOpcion3,5200);
                ocultarOpcion(textOpcion4,5200);
            }else if(opcion_escogida==2){
                ocultarOpcion(textOpcion3,5200);
                ocultarOpcion(textOpcion4,5200);
            }else if(opcion_escogida==3){
                ocultarOpcion(textOpcion2,5200);
                ocultarOpcion(textOpcion4,5200);
            }else if(opcion_escogida==4){
                ocultarOpcion(textOpcion2,5200);
                ocultarOpcion(textOpcion3,5200);
            }
        } else if (correcta == 2) {
            textOpcion2.setBackgroundResource(R.drawable.rounded_corner_respuestas_correcta);
            textOpcion2.setTextColor(Color.WHITE);
            animarRespuesta(textOpcion2,true);
            if(opcion_escogida==1){
                ocultarOpcion(textOpcion3,5200);
                ocultarOpcion(textOpcion4,5200);
            }else if(opcion_escogida==2){
                ocultarOpcion(textOpcion1,5200);
                ocultarOpcion(textOpcion3,5200);
                ocultarOpcion(textOpcion4,5200);
            }else if(opcion_escogida==3){
                ocultarOpcion(textOpcion1,5200);
                ocultarOpcion(textOpcion4,5200);
            }else if(opcion_escogida==4){
                ocultarOpcion(textOpcion1,5200);
                ocultarOpcion(textOpcion3,5200);
            }
        } else if (correcta == 3) {
            textOpcion3.setBackgroundResource(R.drawable.rounded_corner_respuestas_correcta);
            textOpcion3.setTextColor(Color.WHITE);
            animarRespuesta(textOpcion3,true);
            if(opcion_escogida==1){
                ocultarOpcion(textOpcion2,5200);
                ocultarOpcion(textOpcion4,5200);
            }else if(opcion_escogida==2){
                ocultarOpcion(textOpcion1,5200);
                ocultarOpcion(textOpcion4,5200);
            }else if(opcion_escogida==3){
                ocultarOpcion(textOpcion1,5200);
                ocultarOpcion(textOpcion2,5200);
                ocultarOpcion(textOpcion4,5200);
            }else if(opcion_escogida==4){
                ocultarOpcion(textOpcion1,5200);
                ocultarOpcion(textOpcion2,5200);
            }
        } else {
            textOpcion4.setBackgroundResource(R.drawable.rounded_corner_respuestas_correcta);
            textOpcion4.setTextColor(Color.WHITE);
            animarRespuesta(textOpcion4,true);
            if(opcion_escogida==1){
                ocultarOpcion(textOpcion2,5200);
                ocultarOpcion(textOpcion3,5200);
            }else if(opcion_escogida==2){
                ocultarOpcion(textOpcion1,5200);
                ocultarOpcion(textOpcion3,5200);
            }else if(opcion_escogida==3){
                ocultarOpcion(textOpcion1,5200);
                ocultarOpcion(textOpcion2,5200);
            }else if(opcion_escogida==4){
                ocultarOpcion(textOpcion1,5200);
                ocultarOpcion(textOpcion2,5200);
                ocultarOpcion(textOpcion3,5200);
            }
        }
    }

    /**
     * The back key does not leave directly; it asks for confirmation through mostrarMensajeSalir
     * while the clock keeps running.
     */
    @Override
    public void onBackPressed() {
        mostrarMensajeSalir("Está seguro de terminar el juego?");

    }

    /**
     * Passes the result ("si", "no" or "agotado"), the next area from the save response, the
     * updated data and the explanation to Acertado. areaSiguiente is set only by a successful
     * save, which is the only path that calls this method.
     */
    private void getAcertadoActivity() {
        Intent intent = new Intent(this, Acertado.class);
        intent.putExtra("app.acertado", acertado);
        intent.putExtra("app.area", areaSiguiente.toString());
        intent.putExtra("app.data", jsonData);
        intent.putExtra("app.imageUrl", jsonDataImageUrl);
        intent.putExtra("app.id_facebook", id_facebook);
        intent.putExtra("app.data_home", String.valueOf(jsonDataHome));
        intent.putExtra("app.tipo_juego", "juego_solo");
        intent.putExtra("app.nombre_explicacion", nombre_explicacion);
        intent.putExtra("app.explicacion", explicacion);
        // Started for a result so that onActivityResult below can close this screen when Acertado
        // returns.
        startActivityForResult(intent,0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from Acertado, whatever the result code, finishes this question screen.
        finish();
    }

    /**
     * Saves the answer; the loading dialog appears only if no reply comes within 900 ms. acertado
     * "si" is sent as correcta=true, while both "no" and "agotado" send false. The request queue
     * is created lazily and shared with cambiarPregunta.
     */
    private void asignarRespuestaServidor() {
        mostrarCargandoServidor();
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        String nueva_acertado;
        if (acertado.equals("si")) {
            nueva_acertado = "true";
        } else {
            nueva_acertado = "false";
        }

        String url = host + "guardarJuegoSolo";
        HashMap<String, String> params = new HashMap<>();

        params.put("usuario", usuarioApp);
        params.put("password", claveApp);
        params.put("id_facebook", id_facebook);
        params.put("id_pregunta", "" + id_pregunta);
        params.put("escogida", "" + index_escogida);
        params.put("correcta", nueva_acertado);
        params.put("id_area", id_area);
        params.put("ayuda_usada", ""+ayuda_usada);
        // milisegundos is the elapsed answer time computed by progressBarRegresivo, including any
        // time carried over by the extra-time help.
        params.put("milisegundos", ""+milisegundos_respuesta);


        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cancelling the 900 ms timer keeps the loading dialog from appearing
                        // after a fast reply.
                        cuentaRegresivaServidor.cancel();
                        loader.dismiss();
                        try {
                            String respuesta = response.getString("respuesta");
                            String puntos;
                            if (respuesta.equals("correcto")) {
                                // jsonData is replaced by the whole reply, so the next screen sees
                                // the updated balances. jsonResultadoData is not replaced, so
                                // getHomeActivity still reads explicaciones and posicion from the
                                // data received at start.
                                jsonData = response.toString();
                                JSONArray jsonArray = response.getJSONArray("areas");
                                areaSiguiente = jsonArray.getJSONObject(0);
                                JSONArray jsonArray2 = response.getJSONArray("usuario");
                                jsonDataHome = jsonArray2.getJSONObject(0);
                                // The points label changes only on a right answer.
                                if (acertado.equals("si")) {
                                    puntos = jsonDataHome.getString("puntos");
                                    textPuntos.setText(puntos);
                                    animarPuntos();
                                }

                                // running is checked both when posting and when the Runnable runs,
                                // so an exit or destroy during the one-second pause cancels the
                                // move to Acertado.
                                Handler handler = new Handler();

                                if(running){
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(running){
                                                getAcertadoActivity();
                                            }
                                        }
                                    }, 1000);
                                }
                            } else {
                                // A reply whose respuesta is not "correcto" is treated like a
                                // network failure and offers a retry.
                                cuentaRegresivaServidor.cancel();
                                loader.hide();
                                mostrarMensajeReintentar("Error js01, compruebe su conexión a internet");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cuentaRegresivaServidor.cancel();
                loader.hide();
                error.printStackTrace();
                mostrarMensajeReintentar("Error js02, compruebe su conexión a internet");

            }
        });

        // 20-second timeout, up to two retries and Volley's default backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        requestQueue.add(jsonObjectRequest);
    }


    /**
     * A 900 ms countdown with no work per tick; only onFinish matters, and it shows the loader.
     * Every response path cancels it.
     */
    private void mostrarCargandoServidor() {
        cuentaRegresivaServidor = new CountDownTimer(900, 1) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                loader.show();
            }
        }.start();
    }


    /**
     * Builds two countdowns of the same length from tiempo. The one-second timer updates the label
     * and handles the timeout; the 1 ms timer updates the bar and the elapsed time, at a rate
     * limited by the main thread.
     */
    private void cronometro() {
        int segundosTiempo = Integer.parseInt(tiempo);
        final int milisegundos = (int) TimeUnit.SECONDS.toMillis(segundosTiempo);
        cuentaRegresiva = new CountDownTimer(milisegundos, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division truncates; for example, 29999 ms remaining shows 29.
                textTiempo.setText("" + millisUntilFinished / 1000);
            }

            // On timeout, acertado becomes "agotado", input is locked and index_escogida stays 0.
            // The answer is then saved the same way as a tapped one.
            public void onFinish() {
                textTiempo.setText("0");
                circleProgressBar.setProgress(0);
                acertado = "agotado";
                setRespuestasDisabled();
                setAyudasDisabled();
                seleccionada = true;
                asignarRespuestaServidor();

            }
        }.start();

        progressBarRegresivo = new CountDownTimer(milisegundos, 1) {

            public void onTick(long millisUntilFinished) {
                int i = Integer.parseInt(String.valueOf(millisUntilFinished));
                // Example: with a total of 30000 ms, nothing carried over and 29500 ms remaining,
                // the elapsed time is 500 ms.
                milisegundos_respuesta=milisegundos_gastados+(milisegundos-i);
                circleProgressBar.setProgress(i);
            }

            public void onFinish() {
            }
        }.start();
    }


    /**
     * The parameter correcta here is the boolean result and shadows the field of the same name.
     * The option pulses horizontally from 0.8 to 1.5 of its width for 50 ms, three passes with
     * reverse, and then gets the rounded green or red background.
     */
    private void animarRespuesta(TextView opcion,boolean correcta){
        LinearLayout linearLayout=(LinearLayout)opcion.getParent();

        ScaleAnimation anim = new ScaleAnimation(0.8f, 1.5f, 1f, 1f, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
        anim.setDuration(50);
        anim.setRepeatCount(2);
        anim.setRepeatMode(Animation.REVERSE);
        anim.willChangeBounds();
        opcion.startAnimation(anim);
        if(correcta){
            opcion.setBackgroundResource(R.drawable.rounded_corner_respuestas_correcta);
        }else{
            opcion.setBackgroundResource(R.drawable.rounded_corner_respuestas_incorrecta);
        }

    }

    /**
     * Same pulse on the points label but in both axes, 100 ms per pass.
     */
    private void animarPuntos(){
        ScaleAnimation anim = new ScaleAnimation(0.8f,1.5f,1f,1.5f, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
        anim.setDuration(100);
        anim.setRepeatCount(2);
        anim.setRepeatMode(Animation.REVERSE);
        anim.willChangeBounds();
        textPuntos.startAnimation(anim);
    }

    private void animarMuelitas(){
        AlphaAnimation anim = new AlphaAnimation(0.0f,1.0f);
        anim.setDuration(50);
        anim.setRepeatCount(2);
        anim.setRepeatMode(Animation.REVERSE);
        anim.willChangeBounds();
    }

    @Override
    protected void onStop() {
        System.out.println("stop js");
        // The player is released and the field cleared, so the null check in onResume creates a
        // fresh one.
        if(mediaPlayer!=null){
            mediaPlayer.release();
            mediaPlayer=null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clearing running stops the delayed Acertado launch if the activity is destroyed during
        // the one-second pause.
        running=false;
        super.onDestroy();
    }

    /**
     * Places each option 2000 px to the left and slides it back in over 800 ms, with starts
     * staggered 200 ms apart.
     */
    private void animarRespuestasInicio() {

        textOpcion1.setX(-2000);
        textOpcion1.animate().translationXBy(2000).setDuration(800).start();
        textOpcion2.setX(-2000);
        textOpcion2.animate().translationXBy(2000).setDuration(800).setStartDelay(200).start();
        textOpcion3.setX(-2000);
        textOpcion3.animate().translationXBy(2000).setDuration(800).setStartDelay(400).start();
        textOpcion4.setX(-2000);
        textOpcion4.animate().translationXBy(2000).setDuration(800).setStartDelay(600).start();
    }

    /**
     * Restarts this activity with the replacement question from cambiarPregunta and finishes the
     * current one, so the new question starts with fresh timers and state.
     */
    private void getJuegoSoloActivity(){
        Intent intent=new Intent(this,JuegoSolo.class);
        intent.putExtra("app.data", jsonData);
        intent.putExtra("app.imageUrl",jsonDataImageUrl);
        intent.putExtra("app.id_facebook",id_facebook);
        intent.putExtra("app.area",jsonDataArea);
        startActivity(intent);
        finish();
    }

    /**
     * Asks the server for another question in the same area, sending ayuda_usada (2) and the
     * current id_pregunta; the loader shows at once.
     */
    private void cambiarPregunta() {
        loader.show();
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        String url = host + "obtenerJuegoSolo";
        HashMap<String, String> params = new HashMap<>();

        params.put("usuario", usuarioApp);
        params.put("password", claveApp);
        params.put("id_facebook", id_facebook);
        params.put("id_area", id_area);
        params.put("ayuda_usada", ""+ayuda_usada);
        params.put("id_pregunta", ""+id_pregunta);


        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.dismiss();
                        try {
                            String respuesta = response.getString("respuesta");
                            // jsonData and jsonDataArea are replaced before respuesta is checked;
                            // getJuegoSoloActivity passes them as the new activity's extras.
                            jsonData=response.toString();
                            JSONArray jsonArray = response.getJSONArray("areas");
                            jsonDataArea=jsonArray.getJSONObject(0).toString();
                            Log.d("cambiar pregunta *",respuesta);
                            if (respuesta.equals("correcto")) {
                                getJuegoSoloActivity();
                            } else {
                                // The loader was already dismissed at the top of this callback.
                                mostrarMensajeReintentar("Error js03, compruebe su conexión a internet");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loader.hide();
                error.printStackTrace();
                mostrarMensajeReintentar("Error js04, compruebe su conexión a internet");
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Adds id_facebook, explicaciones and posicion to the user object and opens Home with
     * CLEAR_TOP, which removes activities above an existing Home. If one of those keys is missing,
     * the exception is printed and no navigation happens.
     */
    private void getHomeActivity() {
        Intent intent = new Intent(this, Home.class);
        try {
            this.jsonDataHome.put("id_facebook", id_facebook);
            this.jsonDataHome.put("explicaciones", this.jsonResultadoData.getJSONArray("explicaciones"));
            this.jsonDataHome.put("posicion", this.jsonResultadoData.getString("posicion"));
            intent.putExtra("app.data", this.jsonDataHome.toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The old player is released before a new one is created so two are never held; the screen
     * view is then reported to the tracker on every resume.
     */
    @Override
    protected void onResume() {

        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(this, R.raw.sonido_boton_general);
        super.onResume();
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
