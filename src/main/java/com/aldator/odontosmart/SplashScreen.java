/*
 * Routes the app at launch: after a three-second pause it checks for a Facebook profile and access
 * token, sends users without both to MainActivity, and for logged-in users fetches their Graph
 * data and asks the backend whether they are registered. The chain runs from onCreate's worker
 * thread to consultarDatosFacebook and then cosultarUsuario, whose reply opens Home or Register
 * and closes the splash. id_facebook and email_usuario are set by the earlier steps and read by
 * the later ones, so cosultarUsuario has to run after both. Failures of the Graph lookup or the
 * backend call end in mostrarMensaje, whose Reintentar button restarts the chain at the Graph
 * request.
 */
package com.aldator.odontosmart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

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
import com.facebook.Profile;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {
    /**
     * Set by the Graph callback, or to an empty string when Facebook returns no email, and handed
     * to Register.
     */
    private String email_usuario;
    String profile_id_key, user_info_key, name_default;
    private String profile_uri_key;
    /**
     * Set from the profile in the splash thread before consultarDatosFacebook runs, then sent to
     * the backend and to Register.
     */
    private String id_facebook;

    RequestQueue requestQueue;
    String url_validar_usuario;
    private String player_id;
    /**
     * Built but not shown in onCreate; Reintentar shows it, and it is cancelled when the user is
     * not logged in or reading the Graph email fails.
     */
    private ProgressDialog loader;

    HelperApp helper;
    private String host;
    private String usuarioApp;
    private String claveApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        FacebookSdk.sdkInitialize(getApplicationContext()); //Inicializar facebook manualmente

        loader = new ProgressDialog(this);
        loader.setMessage("Cargando...");
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setIndeterminate(true);

        //Asignando host de la API
        helper = new HelperApp();
        host = helper.getHost();

        //Asignando usuario y clave de acceso a nuestra APP
        usuarioApp = helper.getUsuarioPost();
        claveApp = helper.getClaveAppPost();
        profile_id_key = helper.PROFILE_ID_KEY;
        url_validar_usuario = helper.URL_VALIDAR_USUARIO;
        user_info_key = helper.USER_INFO;
        name_default = helper.NAME_DEFAULT;
        profile_uri_key = helper.PROFILE_URI_KEY;

        // The thread only delays the decision by 3000 ms; the routing sits in finally so it still
        // runs when the sleep is interrupted.
        Thread hiloSplash = new Thread() {
            public void run() {
                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.d("Exception","Exception"+e);
                } finally {

                    Profile profile = Profile.getCurrentProfile(); //OBTENIENDO EL USUARIO ACTUALMENTE LOGUEADO
                    //Validar que también exista un Access Token vigente
                    if(profile!= null && AccessToken.getCurrentAccessToken() != null){
                        Log.d("MENSAJE screen  OK *","LOGUEADO" );
                        id_facebook = profile.getId();

                        // Starts the asynchronous chain; the splash stays open until the backend
                        // reply routes the user on.
                        consultarDatosFacebook();

                    }else{
                        loader.cancel();
                        Log.d("MENSAJE screen NULL *","NO LOGUEADO" );
                        Intent goToMainActivity = new Intent(getApplicationContext(),MainActivity.class);
                        startActivity(goToMainActivity);
                        // Finishing here keeps Back from MainActivity from returning to the
                        // splash.
                        finish();
                    }
                }
            }
        };

        hiloSplash.start();
    }

    /**
     * Asks the Graph API for the current user with the fields set below; a null object, as when
     * the request fails, shows the connection dialog instead of going on to the backend.
     */
    private void consultarDatosFacebook() {
        Log.d("consulta face *","hiii" );
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            if (object != null) {
                                // Without the email permission there is no "email": the user is
                                // looked up all the same, and Register asks for the address.
                                email_usuario = object.has("email") ? object.getString("email") : "";
                                Log.d("email *",email_usuario );
                                cosultarUsuario();
                            }else{
                                mostrarMensaje("Compruebe su conexi\u00f3n a internet, e int\u00e9ntalo de nuevo");
                            }
                        } catch (JSONException e) {
                            loader.cancel();
                            e.printStackTrace();
                            e.printStackTrace();
                        }
                    }
                });
        // Graph returns only the fields listed in "fields", so email has to be named here for the
        // callback to find it.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Posts the app credentials, Facebook id, player id, stored profile image URI and app version
     * to url_validar_usuario, then routes on the reply's "respuesta" value: "existe" opens Home,
     * "no_existe" opens Register, anything else shows the ss01 dialog.
     */
    private void cosultarUsuario() {
        // Created once and reused, so each Reintentar adds to the same queue.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());


        String url_imagen = helper.getSharedData(profile_uri_key, getApplicationContext());

        int version = helper.getVersion(getApplicationContext());

        HashMap<String, String> params = new HashMap<>();
        params.put("usuario", usuarioApp);
        params.put("password", claveApp);
        params.put("id_facebook", id_facebook);
        params.put("player_id", player_id);
        params.put("url_imagen", url_imagen);
        // The version goes as text, so version 12 is sent as "12".
        params.put("version", version+"");

        System.out.println("id-" + id_facebook + "-player-id-" + player_id + "-url_imagen2-" + url_imagen + "-version2-" + version);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url_validar_usuario, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A response without "respuesta" throws into the catch, which shows the ss01
                    // dialog.
                    String respuesta = response.getString("respuesta");
                    Log.d("response splash *",response.toString() );
                    if (respuesta.equals("existe")) { //Existe
                        Intent intent = new Intent(getApplicationContext(), Home.class);
                        // Home receives the whole reply as a JSON string under app.data.
                        intent.putExtra("app.data", response.toString());
                        startActivity(intent);
                    } else if(respuesta.equals("no_existe")) {
                        Log.d("USUARIO *",respuesta+"" );
                        Intent intent = new Intent(getApplicationContext(), Register.class);
                        intent.putExtra("app.data", response.toString());
                        // Register receives the reply plus the Facebook id and email gathered
                        // earlier in the chain.
                        intent.putExtra("app.id_facebook", id_facebook);
                        intent.putExtra("app.email_facebook", email_usuario);
                        startActivity(intent);
                    }else{
                        mostrarMensaje("Error ss01, compruebe su conexi\u00f3n a internet");
                        return;
                    }
                    // Runs after the two routing branches, so the splash is not left on the back
                    // stack behind Home or Register; ss01 keeps it open for Reintentar.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    mostrarMensaje("Error ss01, compruebe su conexi\u00f3n a internet");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR *","validar usuario" );
                error.printStackTrace();
                mostrarMensaje("Error ss02, compruebe su conexi\u00f3n a internet");
            }
        });

        // 20000 ms timeout and 2 retries make up to three attempts; with Volley's default backoff
        // multiplier of 1 each retry doubles the timeout, 20 s, then 40 s, then 80 s, before ss02
        // is shown.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(jsonObjectRequest);
    }
    /**
     * Reads key from the private preferences file named by user_info_key, returning name_default
     * when the key is absent.
     */
    public String getSharedData(String key) {
        SharedPreferences preferences = getSharedPreferences(user_info_key, Context.MODE_PRIVATE);
        return preferences.getString(key, name_default);
    }


    /**
     * Shows a titled alert whose single button restarts the lookup, so every error message shown
     * here also offers a retry.
     */
    private void mostrarMensaje(String mensaje){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashScreen.this);

        alertDialog.setMessage(mensaje)
                .setNegativeButton("Reintentar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        loader.show();
                        // Retry begins at the Graph request, not the splash thread, so the profile
                        // check is not repeated and the id_facebook already stored is sent again.
                        consultarDatosFacebook();
                        dialog.dismiss();
                    }
                }).setTitle("\u00a1Ups!").create();

        alertDialog.show();
    }
}
