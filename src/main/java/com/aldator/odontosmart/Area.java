/*
 * Lets the player browse the areas from the JSON handed over by the previous screen, then starts a
 * solo game or a duel for the chosen area. onCreate parses the "areas" array and selects entry 0.
 * siguiente and anterior move through the array with wraparound, keeping index_actual, id_actual,
 * id_actual_pregunta, preguntaAreaActual and areaActual in step. Tapping the start button plays
 * sounds and an animation, polls until the last frame to show the question and turn the button
 * into "RESPONDER", and posts a five-second auto-start. Duels first POST to the server's
 * nuevoDuelo endpoint and open JuegoDuelo only on a "correcto" answer; failures offer a retry that
 * repeats the same path.
 */
package com.aldator.odontosmart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Area extends AppCompatActivity implements View.OnClickListener {

    private ImageButton btnSiguiente,btnAnterior;
    private TextView textArea,textPreguntaArea;
    private Button btnIniciarJuego;
    /**
     * Numeric id_area of the shown area. siguiente and anterior find the current position by
     * matching this id, not by reading index_actual alone.
     */
    private int id_actual;
    private JSONArray areas;
    private String usuarioApp;
    private String jsonData;
    private String jsonDataImageUrl;
    private String jsonDataIdFacebook;
    private String preguntaAreaActual;
    private String host;
    private String claveApp;
    /**
     * Position of the shown entry in areas. It decides whether navigation moves inside the array
     * or wraps to the other end.
     */
    private int index_actual;
    private String mensajeDuelo;
    private String id_facebook_oponente;
    private String imageUrl_oponente;
    private HelperApp helper;
    private RequestQueue requestQueue;
    private ProgressDialog loader;
    /**
     * JSON object of the selected area, sent to JuegoSolo in its string form.
     */
    private JSONObject areaActual;
    private String json_tipo_juego;
    private String id_actual_pregunta;
    /**
     * Stays null until the first start tap. onBackPressed and the RESPONDER listener use it to
     * cancel the pending auto-start.
     */
    Handler handlerResponder;
    private ImageView imgPersonaje;
    private  AnimationDrawable animation;
    private MediaPlayer mediaPlayer;
    private MediaPlayer mediaPlayerPregunta;
    private Tracker mTracker;

    private String stringAmigos;

    /**
     * Screen name reported to the analytics tracker on every onResume.
     */
    String name = "Selector de Areas";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area);
        Util.darkenStatusBar(this, R.color.colorPrimaryCustom);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // Must run before the code below, which writes to textArea, a view only looked up in
        // inicializarVariables.
        inicializarVariables();

        //obtenemos el json que nos envio el activity anterior
        Intent intent=getIntent();
        jsonData=intent.getStringExtra("app.data");
        jsonDataImageUrl=intent.getStringExtra("app.imageUrl");
        jsonDataIdFacebook=intent.getStringExtra("app.id_facebook");
        // json_tipo_juego is compared with equals here and in several handlers, so the
        // "app.tipo_juego" extra must be present.
        json_tipo_juego=intent.getStringExtra("app.tipo_juego");

        Log.d("data area *",jsonData);

        // Opponent and friends data are read only for duels. In solo mode these fields stay null
        // and are used only on the duel path.
        if(json_tipo_juego.equals("juego_duelo")){
            imageUrl_oponente=intent.getStringExtra("app.image_url_oponente");
            id_facebook_oponente=intent.getStringExtra("app.id_facebook_oponente");
            stringAmigos=intent.getStringExtra("app.amigos");
        }

        try {
            JSONObject dataPrincipal=new JSONObject(jsonData);
            areas=dataPrincipal.getJSONArray("areas");

            // The first area is selected at start. An empty array makes getJSONObject(0) throw
            // JSONException, which is only printed.
            areaActual=areas.getJSONObject(0);

            preguntaAreaActual=areas.getJSONObject(0).getString("pregunta");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //inicializamos el indice para las areas
        index_actual=0;

        try {
            // id_area is stored as a string in the JSON and parsed here, so it is expected to hold
            // a decimal integer.
            id_actual=Integer.parseInt(areas.getJSONObject(0).getString("id_area"));
            id_actual_pregunta=areas.getJSONObject(0).getString("id_pregunta");
            textArea.setText(areas.getJSONObject(0).getString("nombre"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the server host and app credentials from HelperApp, binds the views, and builds the
     * loading dialog and both sound players. preguntaAreaActual starts as an empty string and
     * holds that value until onCreate reads the first area.
     */
    private void inicializarVariables() {
        helper=new HelperApp();
        host=helper.getHost();
        usuarioApp=helper.getUsuarioPost();
        claveApp=helper.getClaveAppPost();
        mensajeDuelo="¿Estas seguro de empezar el duelo? Entrarán en Juego 4 Muelas";

        btnSiguiente= findViewById(R.id.btnAreaSiguiente);
        btnAnterior= findViewById(R.id.btnAreaAtras);
        textPreguntaArea=findViewById(R.id.textPreguntaArea);
        imgPersonaje=findViewById(R.id.imgPersonaje);
        btnIniciarJuego=findViewById(R.id.btnIniciarJuegoArea);
        textArea=findViewById(R.id.textArea);

        btnIniciarJuego.setOnClickListener(this);

        preguntaAreaActual="";

        loader = new ProgressDialog(this);
        loader.setMessage("Cargando...");
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss it while the duel request is running.
        loader.setCancelable(false);

        mediaPlayer = MediaPlayer.create(Area.this, R.raw.sonido_boton_general);
        mediaPlayerPregunta=MediaPlayer.create(Area.this,R.raw.sonido_pregunta);
    }


    /**
     * Moves to the next area and wraps to the first after the last. It scans for the entry whose
     * id_area equals id_actual and takes the one after it. With ids [3,5,8] and id_actual 5, the
     * match is at index 1, so index 2 (id 8) is shown; from index 2 the else branch returns to
     * index 0.
     */
    public void siguiente(View vista){

        mediaPlayer.start();

        int size=areas.length();
        int i;
        int indice;

        // A next entry exists only while index_actual is below size-1; otherwise the selection
        // wraps.
        if(index_actual<size-1){
            for(i=0;i<size;i++) {
                try {
                    JSONObject objeto = areas.getJSONObject(i);

                    System.out.println(objeto.getString("id_area"));

                    if (Integer.parseInt(objeto.getString("id_area")) == id_actual) {
                        indice=i+1;
                        if(indice<size){
                            index_actual=indice;

                            objeto=areas.getJSONObject(indice);  //aqui encontrar ahora siguiente a partir del indice.
                            textArea.setText(objeto.getString("nombre"));

                            preguntaAreaActual=objeto.getString("pregunta");

                            id_actual=Integer.parseInt(objeto.getString("id_area"));
                            id_actual_pregunta=objeto.getString("id_pregunta");
                            areaActual=objeto;

                            // Ending the loop here matters: id_actual now holds the next entry's
                            // id, so the following iteration would match it and advance a second
                            // step.
                            i=size;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else{
            index_actual=0;
            try {
                JSONObject objeto=areas.getJSONObject(0);
                textArea.setText(objeto.getString("nombre"));
                preguntaAreaActual=objeto.getString("pregunta");
                id_actual=Integer.parseInt(objeto.getString("id_area"));
                id_actual_pregunta=objeto.getString("id_pregunta");
                areaActual=objeto;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Mirror of siguiente that moves to the previous area and wraps from the first to the last.
     * With ids [3,5,8] at index 0, index_actual becomes 2 and id 8 is shown.
     */
    public void anterior(View vista){
        mediaPlayer.start();

        int size=areas.length();
        int i;
        int indice;

        if(index_actual>0){
            for(i=size-1;i>=0;i--) {
                try {
                    JSONObject objeto = areas.getJSONObject(i);

                    if (Integer.parseInt(objeto.getString("id_area")) == id_actual) {
                        indice=i-1;
                        if(indice>=0){
                            index_actual=indice;

                            objeto=areas.getJSONObject(indice);  //aqui encontrar ahora anterior a partir del indice.
                            textArea.setText(objeto.getString("nombre"));

                            preguntaAreaActual=objeto.getString("pregunta");

                            id_actual=Integer.parseInt(objeto.getString("id_area"));
                            id_actual_pregunta=objeto.getString("id_pregunta");
                            areaActual=objeto;

                            // Stops the scan. Otherwise the lower index now holding id_actual
                            // would match and step back again.
                            i=-1;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else{

            index_actual=size-1;
            try {
                JSONObject objeto=areas.getJSONObject(size-1);
                textArea.setText(objeto.getString("nombre"));
                preguntaAreaActual=objeto.getString("pregunta");
                id_actual=Integer.parseInt(objeto.getString("id_area"));
                id_actual_pregunta=objeto.getString("id_pregunta");
                areaActual=objeto;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts dp to pixels with the screen density, rounding to the nearest integer. For example,
     * 10 dp at density 2.75 gives 27.5 + 0.5 = 28 pixels.
     */
    public int dpToPixels(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Opens the solo game with the selected area serialized by String.valueOf, together with the
     * original data and the user's identity. finish removes this screen, so pressing back in the
     * game does not return here.
     */
    private void getActivityJuegoSolo() {

        Intent intent=new Intent(this,JuegoSolo.class);
        intent.putExtra("app.area", String.valueOf(areaActual));

        intent.putExtra("app.data",jsonData);
        intent.putExtra("app.imageUrl",jsonDataImageUrl);
        intent.putExtra("app.id_facebook",jsonDataIdFacebook);

        startActivity(intent);

        finish();
    }

    /**
     * Sends the server's duel response on as the new "app.data", with both players' ids and images
     * and the friends list, then finishes this screen.
     */
    private void getActivityJuegoDuelo(String json_resultado_duelo) {

        Intent intent=new Intent(this,JuegoDuelo.class);
        intent.putExtra("app.data",json_resultado_duelo);

        intent.putExtra("app.id_facebook",jsonDataIdFacebook);
        intent.putExtra("app.id_facebook_oponente",id_facebook_oponente);

        intent.putExtra("app.imageUrl",jsonDataImageUrl);
        intent.putExtra("app.image_url_oponente",imageUrl_oponente);

        intent.putExtra("app.amigos",stringAmigos);

        startActivity(intent);

        finish();
    }

    /**
     * Posts the credentials, both Facebook ids and the selected area and question ids as a JSON
     * body to host + "nuevoDuelo". The queue is created on first use and reused by later retries.
     */
    private void cosultarPreguntasDuelo(){
        loader.show();
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        String url = host+"nuevoDuelo";

        Map<String, String> params = new HashMap<String, String>();
        params.put("usuario", usuarioApp);
        params.put("password", claveApp);
        params.put("id_facebook",jsonDataIdFacebook);
        params.put("id_amigo",id_facebook_oponente);
        // Appending to an empty string turns the int into a String, so every value in the map is
        // text.
        params.put("id_area", id_actual+"");
        params.put("id_pregunta",id_actual_pregunta);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        loader.dismiss();
                        try {
                            String respuesta=response.getString("respuesta");

                            // Only "correcto" opens the duel; any other value shows the retry
                            // dialog. A missing "respuesta" key throws JSONException, which is
                            // only printed.
                            if(respuesta.equals("correcto")){
                                //enviar objeto response pero como json String
                                getActivityJuegoDuelo(response.toString());
                            }else{
                                mostrarMensajeReintentar("Error Aa-01, compruebe su conexión a internet");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The loader is hidden on an error and dismissed on success, so the retry dialog
                // appears on a cleared screen.
                loader.hide();
                error.printStackTrace();
                mostrarMensajeReintentar("Error Aa-02, compruebe su conexión a internet");
            }
        });

        // Each attempt gets a 20-second timeout, with up to two retries and Volley's default
        // backoff multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(jsonObjReq);
    }

    /**
     * Shows a one-button alert with a fixed title that only closes itself.
     */
    private void mostrarMensaje(String mensaje) {
        AlertDialog.Builder miAlerta = new AlertDialog.Builder(this);

        miAlerta.setMessage(mensaje)
                .setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                        dialogo1.dismiss();
                    }
                })
                .setTitle("¡Ups!")
                .create();

        miAlerta.show();
    }

    /**
     * Cancels the pending auto-start. super is called only in solo mode, so in a duel the back key
     * leaves this screen open.
     */
    @Override
    public void onBackPressed() {
        if(handlerResponder!=null){
            handlerResponder.removeCallbacksAndMessages(null);
        }
        if(json_tipo_juego.equals("juego_solo")){
            super.onBackPressed();
        }

        System.out.println("back area");
    }

    @Override
    public void onClick(View v) {

        // A tap while the animation runs is ignored: the auto-start below is posted only once.
        if(v == btnIniciarJuego && handlerResponder == null){

            mediaPlayer.start();

            mediaPlayerPregunta.start();

            imgPersonaje.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.animacion_personaje, null));

            animation = (AnimationDrawable) imgPersonaje.getDrawable();
            animation.start();

            btnAnterior.animate().translationXBy(-1000).start();
            btnSiguiente.animate().translationXBy(1000).start();

            // Polls every 100 ms until the animation reaches its final frame.
            checkIfAnimationDone(animation);


            // Created only here, so a non-null value also marks that the start sequence has begun.
            handlerResponder=new Handler();
            handlerResponder.postDelayed(new Runnable(){
                public void run(){

                    if(json_tipo_juego.equals("juego_duelo")){
                        cosultarPreguntasDuelo();
                    }else{
                        getActivityJuegoSolo();
                    }
                }
            }, 5000);
        }

    }

    /**
     * Reposts itself every 100 ms while the current drawable is not the last frame. Once it is,
     * the method shows the area's question and swaps the start listener for one that starts the
     * game at once.
     */
    private void checkIfAnimationDone(final AnimationDrawable animationDrawable) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //Check if animation is done
                if (animationDrawable.getCurrent() != animationDrawable.getFrame(animationDrawable.getNumberOfFrames() - 1)) {
                    //If not, wait again, then check again
                    checkIfAnimationDone(animationDrawable);
                }else{
                    //if is done we do whatever
                    textPreguntaArea.setText(preguntaAreaActual);

                    btnIniciarJuego.setText("RESPONDER");

                    btnIniciarJuego.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Removing the timer callback keeps the five-second auto-start from
                            // launching the game or the duel request a second time.
                            handlerResponder.removeCallbacksAndMessages(null);

                            if(json_tipo_juego.equals("juego_duelo")){
                                cosultarPreguntasDuelo();

                            }else{
                                getActivityJuegoSolo();
                            }
                        }
                    });
                }
            }
        }, 100);
    }

    /**
     * Not cancelable. Its only button repeats the duel request, or opens the solo game in solo
     * mode.
     */
    private void mostrarMensajeReintentar(String mensaje) {
        AlertDialog.Builder miAlerta = new AlertDialog.Builder(this);
        miAlerta.setCancelable(false);
        miAlerta.setMessage(mensaje)
                .setNegativeButton("Reintentar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                        dialogo1.dismiss();

                        if(json_tipo_juego.equals("juego_duelo")){
                            cosultarPreguntasDuelo();
                        }else{
                            getActivityJuegoSolo();
                        }
                    }
                })
                .setTitle("¡Ups!")
                .create();

        miAlerta.show();
    }

    /**
     * Releases both players and nulls them. onResume builds new ones before they can be used
     * again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer=null;
        }
        if (mediaPlayerPregunta!= null) {
            mediaPlayerPregunta.release();
            mediaPlayerPregunta=null;
        }
    }

    @Override
    protected void onResume() {
        // Any players still held, such as those built in inicializarVariables on first launch, are
        // released before new ones are made. This leaves one pair per resume.
        if (mediaPlayer != null) mediaPlayer.release();
        if (mediaPlayerPregunta != null) mediaPlayerPregunta.release();
        mediaPlayer = MediaPlayer.create(Area.this, R.raw.sonido_boton_general);
        mediaPlayerPregunta=MediaPlayer.create(Area.this,R.raw.sonido_pregunta);
        super.onResume();

        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
