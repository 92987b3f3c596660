/*
 * Shows the player's home screen from the JSON in the "app.data" extra and launches the game modes
 * from it. onCreate must call inicializarVariables first, because that method binds the views and
 * sets the preference keys that everything after it reads. onCreate then loads the profile picture
 * and fills in the name, points, muelitas, level and rank. Each mode button sends a POST through
 * one lazily created Volley queue, carrying the app credentials and id_facebook. The shared loader
 * dialog is shown before each request and hidden in its callbacks, and a successful response goes
 * on as JSON text to the next activity. The duel button first fetches Facebook friends and then
 * posts them with cosultarNivelAmigos.
 */
package com.aldator.odontosmart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends AppCompatActivity {
    private ImageView imgHome;
    private ProgressDialog loader;
    /**
     * Base URL; each request appends its endpoint name to it, e.g. host+"obtenerRanking".
     */
    private String host;
    private HelperApp helper;
    /**
     * The user and key from HelperApp that every POST body carries as "usuario" and "password".
     */
    private String usuarioApp ;
    /**
     * Stays null until the first request; each request method creates it when needed, so all of
     * this screen's requests share one queue.
     */
    private RequestQueue requestQueue;
    private String claveApp;
    private TextView textModoJuego;
    private TextView textPuntos;
    private TextView textNombre;
    private TextView textNivel;
    private TextView tvPosicion;
    private Button textMuelitas;
    private Button btnSolo;
    private Button btnDuelo;

    /**
     * The preference keys and default are copied from HelperApp in inicializarVariables and stay
     * null before that call.
     */
    private String profile_uri_key ;
    private String user_info_key;
    private String name_default;
    private String name_key;
    private String imageUrl;

    /**
     * These are filled from the intent JSON in onCreate. getString throws at the first missing
     * key, so that field and every one after it stay null.
     */
    private String nombre;
    private String puntos;
    private String muelitas;
    private String nivel;
    private String posicion;
    /**
     * This is sent as "id_facebook" in every POST and passed as an extra to Area and DueloHome.
     */
    private String id_facebook;
    /**
     * The raw intent JSON is kept so that getActivityNiveles can pass it on unchanged.
     */
    private String data;

    private JSONArray jsonAmigos;
    /**
     * The parsed intent JSON is kept so that cosultarNivelAmigos can copy its "explicaciones"
     * array into the duel data.
     */
    private JSONObject jsonResultado;
    /**
     * The button sound is released in onStop and created again in onResume.
     */
    private MediaPlayer mediaPlayer;


    private String font_path = "fonts/Piximisa.otf";
    private String font_path_asap = "fonts/Asap-Bold.otf";

    /**
     * Reads the private preference file named by user_info_key and returns name_default when the
     * key is absent. Both values exist only after inicializarVariables has run.
     */
    public String getSharedData(String key){
        SharedPreferences sharedPreferences = getSharedPreferences(user_info_key,Context.MODE_PRIVATE);
        return sharedPreferences.getString(key,name_default);
    }

    /**
     * The screen name that onResume sends to the analytics tracker and to registerEvent.
     */
    String name = "Home Genius";

    private Tracker mTracker;


    private AnalyticsApplication application;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Util.darkenStatusBar(this, R.color.colorPrimaryCustom);
        application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        FacebookSdk.sdkInitialize(getApplicationContext());

        inicializarVariables();
        // This must come after inicializarVariables, because profile_uri_key and user_info_key are
        // null until then.
        imageUrl = getSharedData(profile_uri_key);
        ImageView imageView = findViewById(R.id.imgPerfil);

        // A corner radius of 56 dp with oval(false) gives a rounded rectangle rather than an
        // ellipse.
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(56)
                .oval(false)
                .build();

        // fit() scales the image to the ImageView's bounds, and the animated placeholder shows
        // until loading ends.
        Picasso.with(this)
                .load(imageUrl)
                .fit()
                .placeholder(R.drawable.progress_animation_circle)
                .transform(transformation)
                .into(imageView);

        Intent intent = getIntent();
        data = intent.getStringExtra("app.data");
        Log.d("DATA home*",data);

        try {
            jsonResultado = new JSONObject(data);
            nombre = jsonResultado.getString("nombre");
            puntos = jsonResultado.getString("puntos");
            muelitas = jsonResultado.getString("muelitas");
            nivel  = jsonResultado.getString("nivel");
            id_facebook  = jsonResultado.getString("id_facebook");
            posicion = jsonResultado.getString("posicion");
        } catch (JSONException e) {
            mostrarMensaje("Ha ocurrido el error h01 ");
            e.printStackTrace();
        }

        textNombre.setText(nombre);
        textPuntos.setText(puntos);
        textMuelitas.setText(muelitas);
        // Only nivel is checked, because toUpperCase needs a non-null string.
        if (nivel != null) textNivel.setText(nivel.toUpperCase());
        tvPosicion.setText(posicion);


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // This is the physical width in pixels, not in dp.
        int anchoEnPixeles = metrics.widthPixels;


        // Smaller level text on narrow screens
        if(anchoEnPixeles <=480){
            // For example, a screen 480 px wide gets level text of 11 sp, while a 720 px screen
            // keeps the layout's size.
            textNivel.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
        }

    }


    /**
     * This binds the views, copies the HelperApp settings and builds the shared loader and sound.
     * The setText calls in onCreate depend on the views bound here.
     */
    private void inicializarVariables(){
        helper = new HelperApp();
        host = helper.getHost();
        usuarioApp = helper.getUsuarioPost();
        claveApp = helper.getClaveAppPost();
        profile_uri_key = helper.PROFILE_URI_KEY;
        user_info_key =helper.USER_INFO;
        name_default =helper.NAME_DEFAULT;
        name_key = helper.NAME_KEY;

        textModoJuego = findViewById(R.id.textModoJuego);
        Typeface fontName = Typeface.createFromAsset(getAssets(),font_path_asap);
        textModoJuego.setTypeface(fontName);

        // This loads the same Asap asset again for the two mode buttons.
        Typeface fontName2 = Typeface.createFromAsset(getAssets(),font_path_asap);
        btnSolo = findViewById(R.id.btnHomeSolo);
        btnDuelo = findViewById(R.id.btnHomeDuelo);
        btnSolo.setTypeface(fontName2);
        btnDuelo.setTypeface(fontName2);

        textPuntos = findViewById(R.id.textPuntosHome);
        textMuelitas = findViewById(R.id.btnMuelasHome);
        textNombre = findViewById(R.id.textNameHome);
        textNivel = findViewById(R.id.textNivelHome);
        tvPosicion =  findViewById(R.id.tvPuestoHome);

        imgHome = findViewById(R.id.imgHome);

        // Tapping the home image closes this activity and returns to the one beneath it.
        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
        });

        // One indeterminate spinner serves every request on this screen.
        loader = new ProgressDialog(this);
        loader.setMessage("Cargando...");
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setIndeterminate(true);

        // Each getFriends call that gets friends replaces the friends of earlier calls.
        jsonAmigos = new JSONArray();
        // The sound played by the solo and duel buttons.
        mediaPlayer = MediaPlayer.create(this, R.raw.sonido_boton_especial);
    }


    /**
     * A dialog with a single "Aceptar" button that only dismisses it and offers no retry.
     */
    private void mostrarMensaje(String error){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(error).setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setTitle("¡Ups!");

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The "Reintentar" button runs cosultarRanking again, which shows the loader again.
     */
    private void mostrarMensajeReintentarRanking(String error){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(error).setNegativeButton("Reintentar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                cosultarRanking();
                dialog.dismiss();
            }
        });

        builder.setTitle("¡Ups!");

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Retrying here reruns the whole duel chain: the Graph friends request and then the duel POST.
     */
    private void mostrarMensajeReintentarDueloHome(String error){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(error).setNegativeButton("Reintentar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                getFriends();
                dialog.dismiss();
            }
        });

        builder.setTitle("¡Ups!");

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Retrying here runs consultarPreguntas again.
     */
    private void mostrarMensajeReintentarArea(String error){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(error).setNegativeButton("Reintentar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                consultarPreguntas();
                dialog.dismiss();
            }
        });

        builder.setTitle("¡Ups!");

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * The sound plays at once, before the request for the solo game starts.
     */
    public void getActivityArea(View view){
        mediaPlayer.start();
        consultarPreguntas();
    }

    /**
     * No request is made here; the same home JSON goes to Niveles as its "app.data".
     */
    public void getActivityNiveles(View view){
        Intent intent = new Intent(this,Niveles.class);
        intent.putExtra("app.data",data);
        startActivity(intent);
    }

    public void getActivityRanking(View view){
      cosultarRanking();


    }

    public void getActivityDueloHome(View view){
        mediaPlayer.start();
        getFriends();

    }


    /**
     * Posts the app credentials and id_facebook. On "correcto" it opens RankingNacional with the
     * full response JSON.
     */
    private void cosultarRanking(){
        loader.show();
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        String url = host+"obtenerRanking";
        Map<String,String> params = new HashMap<String,String>();
        params.put("usuario",usuarioApp);
        params.put("password",claveApp);
        params.put("id_facebook",id_facebook);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,new JSONObject(params),
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response){
                       // The loader is hidden before parsing, so a missing "respuesta" key only
                       // prints the exception, with no dialog shown.
                       loader.hide();
                        try{
                            String respuesta =  response.getString("respuesta");
                            if(respuesta.equals("correcto")){
                                Intent intent = new Intent(getApplicationContext(),RankingNacional.class);
                                intent.putExtra("app.data",response.toString());
                                startActivity(intent);

                            }else{
                                // Any value other than "correcto" offers the retry dialog with
                                // code h07.
                                mostrarMensajeReintentarRanking("Error h07, compruebe su conexión a internet");
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                       loader.hide();
                        error.printStackTrace();
                        mostrarMensajeReintentarRanking("Error h08, compruebe su conexión a internet");
                    }
                });

        // The first attempt waits 20000 ms. With 2 retries and the default backoff multiplier,
        // Volley doubles the timeout on each retry (20 s, 40 s, 80 s), so an unanswered request
        // takes about 140 s to reach the error listener.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        requestQueue.add(jsonObjectRequest);
    }



    /**
     * Opens Area with the response JSON, the profile image URL and id_facebook. tipo_juego is
     * always "juego_solo".
     */
    private void showArea(String data){
        Intent intent = new Intent(this,Area.class);
        intent.putExtra("app.data",data);
        intent.putExtra("app.imageUrl",imageUrl);
        intent.putExtra("app.id_facebook",id_facebook);
        intent.putExtra("app.tipo_juego","juego_solo");

        startActivity(intent);
    }


    private void consultarPreguntas(){
        loader.show();
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);

        String url = host+"obtenerJuegoSolo";

        Map<String,String> params = new HashMap<String,String>();
        params.put("usuario",usuarioApp);
        params.put("password",claveApp);
        params.put("id_facebook",id_facebook);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,new JSONObject(params),
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response){
                        // The loader is hidden first, so each branch below, including the
                        // JSONException path, leaves it closed.
                        loader.hide();

                        try{
                            String respuesta =  response.getString("respuesta");
                            if(respuesta.equals("correcto")){

                                showArea(response.toString());

                            }else if(!respuesta.equals("")){
                                String mensaje = response.getString("mensaje");
                                mostrarMensaje(mensaje);
                            }else{
                                // An empty "respuesta" shows h02, which has no retry button,
                                // unlike the network-error path below.
                                mostrarMensaje("Error h02, compruebe su conexión a internet");
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        loader.hide();
                        error.printStackTrace();
                        mostrarMensajeReintentarArea("Error h03, compruebe su conexión a internet");
                    }
                });

        // This uses the same 20 s timeout, 2 retries and backoff as the ranking request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * The sound is released whenever the screen stops being visible, and onResume builds a new
     * player before the buttons can be used again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }




    /**
     * The loader is never shown here; it relies on getFriends having shown it, and every path
     * below hides it.
     */
    private void cosultarNivelAmigos(){
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        String url = host+"obtenerDuelos7";
        Map<String, String> params = new HashMap<String, String>();
        params.put("usuario", usuarioApp);
        params.put("password", claveApp);
        params.put("id_facebook",id_facebook);
        // The friends go as one string field holding JSON array text, not as a nested array. With
        // no friends found, the value is "[]".
        params.put("amigos",jsonAmigos.toString());


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,new JSONObject(params),
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response){
                        loader.hide();

                        try{
                            String respuesta =  response.getString("respuesta");
                            if(respuesta.equals("correcto")){
                                // Copies "explicaciones" from the home JSON into the response. If
                                // the home JSON lacks that key, the catch below runs and no
                                // activity opens.
                                response.put("explicaciones",jsonResultado.getJSONArray("explicaciones"));
                                Intent intent = new Intent(getApplicationContext(),DueloHome.class);
                                intent.putExtra("app.id_facebook", id_facebook);
                                intent.putExtra("app.imageUrl",imageUrl);
                                intent.putExtra("app.respuesta",respuesta);
                                intent.putExtra("app.data",response.toString());
                                intent.putExtra("app.amigos",jsonAmigos.toString());
                                startActivity(intent);
                                
                            }else if(respuesta.equals("sin_amigos")){
                                Intent intent = new Intent(getApplicationContext(),DueloHome.class);
                                intent.putExtra("app.id_facebook", id_facebook);
                                intent.putExtra("app.imageUrl",imageUrl);
                                intent.putExtra("app.respuesta",respuesta);
                                intent.putExtra("app.data",response.toString());
                                intent.putExtra("app.amigos",jsonAmigos.toString());
                                startActivity(intent);

                            }else{
                                mostrarMensaje("Error h04, compruebe su conexión a internet");
                            }
                        }catch (JSONException e){
                            loader.hide();
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        loader.hide();
                        error.printStackTrace();
                        mostrarMensajeReintentarDueloHome("Error h05, compruebe su conexión a internet");
                    }
                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Checks connectivity, shows the loader and asks the Graph API for the user's friends. The
     * callback then always goes on to cosultarNivelAmigos.
     */
    private void getFriends(){

        if(helper.conectado(this)){
            loader.show();
            GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
                @Override
                public void onCompleted(JSONArray friends, GraphResponse response) {
                    // A null or empty result leaves jsonAmigos as it was, either the initial empty
                    // array or an earlier call's list.
                    if (friends != null && friends.length() > 0) {
                        jsonAmigos = new JSONArray();
                        for (int i = 0; i < friends.length(); i++) {
                            // A friend missing name, id or picture data throws before the put, so
                            // only that friend is skipped.
                            try {
                                String nombre = friends.getJSONObject(i).getString("name");
                                String id = friends.getJSONObject(i).getString("id");
                                String picture = friends.getJSONObject(i).getJSONObject("picture").getJSONObject("data").getString("url");
                                JSONObject objAmigo = new JSONObject();
                                objAmigo.put("id",id);
                                objAmigo.put("url",picture);
                                objAmigo.put("nombre",nombre);

                                jsonAmigos.put(objAmigo);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // This runs whether or not any friends came back, so the duel POST is always
                    // sent once the Graph call completes.
                    cosultarNivelAmigos();
                }
            });

            Bundle parameters = new Bundle();
            // Asks for each friend's picture at 400 by 400.
            parameters.putString("fields", "name,id,picture.width(400).height(400)");
            request.setParameters(parameters);
            request.executeAsync();
        }else{
           // When helper.conectado reports no connection, no loader is shown; the dialog offers to
           // rerun getFriends.
           mostrarMensajeReintentarDueloHome("Error h06, compruebe su conexión a internet");
        }
    }


    @Override
    protected void onResume() {

        // onStop released the previous player, and start on a released player is not allowed, so a
        // fresh one is created each time the screen resumes.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(this, R.raw.sonido_boton_especial);
        System.out.println(mediaPlayer);
        super.onResume();
        // Records a screen view with the name field and registers the same name as both arguments
        // of the event.
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        application.registerEvent(name,name);

    }


}
