/*
 * Looks for a random duel opponent while a three-stage progress bar fills, then opens Oponente
 * with what it found. A Volley POST asks the server for an opponent. On success it keeps the duel
 * areas and the opponent JSON, then asks the Facebook Graph API for the opponent's picture URL.
 * Each stage is a CountDownTimer kept in the shared field progress: stage 1 runs while the server
 * is queried, stage 2 while the picture is fetched, and stage 3 fills the rest and then starts the
 * next screen. Errors end in a dialog whose button closes the activity, and callbacks that arrive
 * after the activity is finishing are ignored.
 */
package com.aldator.odontosmart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OponenteBusqueda extends AppCompatActivity {
    private ProgressBar progressBar;
    private FrameLayout frameCerrar;
    private int progressStatus = 0;
    private String profile_uri_key;
    private Handler handler;
    final int MITAD_PROGRESS = 2000; //2 seg
    /**
     * Stage 3 always fills up to this value, so the bar ends at 5000 whatever the earlier stages
     * reached.
     */
    final int COMPLETO_PROGRESS = 5000; //5 seg
    private String usuarioApp, claveApp, host, id_facebook, stringAmigos, data, url_img_facebook, id_facebook_oponente, data_oponente;
    /**
     * booleanConsulta1 and booleanConsulta2 are set when the server and picture requests succeed,
     * so a stage timer that is still ticking cancels itself. progressConsulta1 only records that
     * stage 1 ran out.
     */
    private Boolean progressConsulta1, booleanConsulta1, booleanConsulta2;
    private RequestQueue requestQueue;
    private HelperApp helper;
    private CountDownTimer progress;
    private int milisegundos = 2000;
    /**
     * These hold the last bar values reached by stage 1 and stage 2, and each becomes the starting
     * point of the next stage. Stages 1 and 2 each last milisegundos.
     */
    private int progress_milisegundos = 0, progress_milisegundos2 = 0;
    private Tracker mTracker;

    String name = "Duelo: Buscar oponente";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is set up here, before getUsuarioFacebook reads the current access
        // token.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_oponente_busqueda);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        inicializarVariables();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Cancels whichever stage is current, so a later onFinish cannot open Oponente after the
        // user has left. Answers that arrive later see isFinishing and stop there.
        progress.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) requestQueue.stop();
    }

    private void inicializarVariables() {
        progressBar = findViewById(R.id.progressBarOponente);
        frameCerrar = findViewById(R.id.FrameCerrarSeleccionOponente);
        frameCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // progress is already set by the time this runs, because progressbar1 runs inside
                // onCreate before any click can arrive. Cancelling stops stage 3 from opening
                // Oponente after the screen is closed.
                progress.cancel();
                finish();
            }
        });
        handler = new Handler();
        Intent intent = getIntent();
        id_facebook = intent.getStringExtra("app.id_facebook");

        stringAmigos = intent.getStringExtra("app.amigos");

        progressConsulta1 = false;
        booleanConsulta1 = false;
        booleanConsulta2 = false;

        helper = new HelperApp();

        host = helper.getHost();
        usuarioApp = helper.getUsuarioPost();
        claveApp = helper.getClaveAppPost();
        profile_uri_key = "appGame.profile.uri";

        // The request is queued before stage 1 starts. Volley delivers its answer later on the
        // main thread, so stage 1 already exists when onResponse cancels it.
        buscarOponenteAleatorio();
        progressbar1();
    }

    private void progressbar1() {
        progress = new CountDownTimer(milisegundos, 1) {
            public void onTick(long millisUntilFinished) {
                // This turns the time left into elapsed time: with 1500 ms left of 2000, the bar
                // shows 500.
                progress_milisegundos = Integer.parseInt(String.valueOf(millisUntilFinished));
                progress_milisegundos = milisegundos - progress_milisegundos;
                progressBar.setProgress(progress_milisegundos);
                if (booleanConsulta1) {
                    progress.cancel();
                }
            }

            public void onFinish() {
                // Running out does not move things on. Stage 2 starts only from the server
                // response, so the bar rests near 2000 until that response arrives.
                progressConsulta1 = true;
                System.out.println("finprogress1");
            }
        }.start();
    }

    private void progressbar2() {
        int inicio;
        // Stage 2 continues from where stage 1 stopped. If the server answered at 1500, the ticks
        // move the bar from 1500 up to 3500.
        inicio = progress_milisegundos;
        System.out.println("milisegundos " + milisegundos + "-" + inicio);
        progress = new CountDownTimer(milisegundos, 1) {
            public void onTick(long millisUntilFinished) {
                int restante = Integer.parseInt(String.valueOf(millisUntilFinished));
                progress_milisegundos2 = milisegundos - restante + inicio;
                progressBar.setProgress(progress_milisegundos2);
                if (booleanConsulta2) {
                    progress.cancel();
                }
            }

            public void onFinish() {
                System.out.println("finprogress22");
            }
        }.start();
    }

    private void progressbar3() {
        int inicio = progress_milisegundos2;
        // Stage 3 covers what is left up to 5000. Continuing the example, a picture answer at bar
        // value 2300 gives a 2700 ms stage that fills from 2300 to 5000. Stages 1 and 2 each add
        // at most 2000, so the duration is at least about 1000.
        int duracion = COMPLETO_PROGRESS - inicio;
        System.out.println("milisegundos2 " + duracion + "-" + progress_milisegundos + "-" + progress_milisegundos2);
        progress = new CountDownTimer(duracion, 1) {
            public void onTick(long millisUntilFinished) {
                int restante = Integer.parseInt(String.valueOf(millisUntilFinished));
                progressBar.setProgress(duracion - restante + inicio);
            }

            public void onFinish() {
                System.out.println("finprogress3");
                // No flag cancels stage 3. Only the close frame and back press stop it before it
                // opens Oponente.
                getActivityOponente();//start your activity here
            }
        }.start();
    }

    private void getActivityOponente() {
        // The user's own profile image URI, read from the shared data that HelperApp keeps under
        // profile_uri_key.
        String imageUrl = helper.getSharedData(profile_uri_key, OponenteBusqueda.this);
        Intent intent = new Intent(this, Oponente.class);
        intent.putExtra("app.imageUrl", imageUrl);
        intent.putExtra("app.id_facebook", id_facebook);
        intent.putExtra("app.id_facebook_oponente", id_facebook_oponente);
        intent.putExtra("app.image_url_oponente", url_img_facebook);
        intent.putExtra("app.data_oponente", data_oponente);
        intent.putExtra("app.data", data);
        intent.putExtra("app.amigos", stringAmigos);
        startActivity(intent);
        // Finishing takes the search screen off the back stack, so backing out of Oponente skips
        // it.
        finish();
    }


    private void buscarOponenteAleatorio() {
        requestQueue = Volley.newRequestQueue(this);
        String url = host + "buscarOponente";

        HashMap<String, String> postParam = new HashMap<String, String>();
        // The body is a JSON object holding the app credentials from HelperApp and the user's
        // Facebook id.
        postParam.put("usuario", usuarioApp);
        postParam.put("password", claveApp);
        postParam.put("id_facebook", id_facebook);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(postParam),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Stops here once the user has closed or backed out, so no dialog or next
                        // stage starts on a finishing activity.
                        if (isFinishing()) return;
                        String respuesta = null;
                        try {


                            respuesta = response.getString("respuesta");
                            Log.d("Oponentedata *", response.toString());
                            // A missing "respuesta", "areas_duelo" or "oponente" throws a
                            // JSONException. The catch then shows ob01, as for any other
                            // unexpected reply.
                            if (respuesta.equals("correcto")) {

                                booleanConsulta1 = true;
                                progress.cancel();
                                // data keeps the areas_duelo object as a string for Area.
                                // data_oponente keeps the whole opponent object for the labels in
                                // Oponente, and its id_facebook names the picture to fetch.
                                data = response.getJSONObject("areas_duelo").toString();
                                data_oponente = response.getString("oponente");
                                id_facebook_oponente = response.getJSONObject("oponente").getString("id_facebook");
                                getUsuarioFacebook();
                                System.out.println("terminoRequest " + progressConsulta1);

                            } else if (respuesta.equals("error")) {
                                // A server-reported error shows the server's own mensaje, and any
                                // other respuesta value shows ob01.
                                mostrarMensajeAceptar(response.getString("mensaje"));
                            } else {
                                mostrarMensajeAceptar("Error ob01, por favor inténtelo de nuevo.");
                            }


                        } catch (JSONException e) {

                            e.printStackTrace();
                            mostrarMensajeAceptar("Error ob01, por favor inténtelo de nuevo.");

                        }


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                if (isFinishing()) return;
                mostrarMensajeAceptar("Error ob03,por favor inténtelo de nuevo.");

            }
        });
        // Each attempt starts with a 20-second timeout, and the request is retried twice before
        // onErrorResponse shows ob03.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    private void getUsuarioFacebook() {
        // Stage 2 starts before the Graph request is sent, so the bar keeps moving while the
        // picture URL is fetched.
        progressbar2();
        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + id_facebook_oponente + "/picture",
                new GraphRequest.Callback() {
                    @Override public void onCompleted( GraphResponse response) {
                        if (isFinishing()) return;
                        if( response != null){
                            Log.d("Picture* ",response.toString());
                            try {

                                if(response.getRawResponse() != null) {
                                    // With redirect set to false and a height of 400, the picture
                                    // edge answers with JSON whose data.url holds the image
                                    // address. A missing key leads to the ob04 dialog.
                                    url_img_facebook = (String) response.getJSONObject().getJSONObject("data").get("url");
                                    booleanConsulta2 = true;
                                    progress.cancel();
                                    progressbar3();
                                    Log.d("Picture-data2* ",url_img_facebook);

                                }else{
                                    // When there is no raw response, a fixed image is used instead
                                    // and the flow still moves on to stage 3.
                                    url_img_facebook = "https://images.example/wp-content/uploads/logo.png";
                                    booleanConsulta2 = true;
                                    progress.cancel();
                                    progressbar3();
                                    Log.d("Picture-data2* ",url_img_facebook);
                                    Log.d("ErrorPicture* ","ErrorPicture");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                mostrarMensajeAceptar("Error ob04, compruebe su conexión a internet, e inténtelo de nuevo");
                            }
                        }else{

                            // If the response is null while the device is online, only a line is
                            // printed: no dialog is shown and no stage 3 starts, so the screen
                            // stays after stage 2 runs out.
                            if (helper.conectado(getApplicationContext())){
                                System.out.println("errorface");
                            }else{
                                mostrarMensajeAceptar("Error ob04, compruebe su conexión a internet, e inténtelo de nuevo");
                            }

                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putBoolean("redirect", false);
        parameters.putInt("height", 400);
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void mostrarMensajeAceptar(String mensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so the Aceptar button, which finishes the activity, is the
        // only way past an error.
        builder.setCancelable(false);
        builder.setMessage(mensaje)
                .setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setTitle("¡Ups!");
        builder.create();
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
