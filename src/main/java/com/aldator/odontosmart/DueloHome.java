/*
 * Shows the user's duels as two lists, builds them from JSON passed in the starting Intent, and
 * starts either a new duel or a pending one. onCreate parses the "app.data" extra according to
 * "app.respuesta", and mostrarPendientes and mostrarTodos turn each array entry into a row of
 * views built in code. Each pending row's button stores the opponent id, picture URL and challenge
 * id as view tags. onClick copies those tags into fields that jugarContinuarDuelo posts to the
 * server and getJuegoDueloActivity forwards to the game screen. A new duel runs a chain of two
 * asynchronous calls, getFriends then cosultarNivelAmigos, and opens the opponent picker only when
 * both succeed.
 */
package com.aldator.odontosmart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * The activity is the click listener for every pending-row button it creates, so onClick must work
 * out which row was tapped from the tags on the clicked view.
 */
public class DueloHome extends AppCompatActivity implements View.OnClickListener {
    int match_parent = LinearLayout.LayoutParams.MATCH_PARENT;
    int wrap_content = LinearLayout.LayoutParams.WRAP_CONTENT;
    /**
     * These sizes are in pixels and are filled in by inicializarVariables. getDimension converts
     * the resource to pixels as a float and the cast truncates it, so a 5dp dimension at density
     * 1.5 gives 7.5, which becomes 7.
     */
    int          img_dimension;
    int          img_margin;
    int          textSizeNombre;
    int          textSizeNivel;
    int          textBtnJugar;
    int          separador_height;
    int          margin_5dp;
    int          margin_20dp;
    int          margin_2dp;
    int          letra_estado;
    /**
     * A single spinner dialog shared by the list builders and both network calls. It is not
     * cancelable, so only code can hide it.
     */
    private ProgressDialog loader;
    /**
     * The general sound plays on row buttons and the special sound on the new-duel button. Both
     * are replaced in onResume and released in onStop.
     */
    private MediaPlayer mediaPlayer;
    private MediaPlayer mediaPlayerDueloNuevo;
    private RequestQueue requestQueue;
    private String stringData;
    private String stringRespuesta;
    private String stringAmigos;
    private String name_key,name_default,profile_uri_key,user_info_key;
    private String imageUrl;
    /**
     * The opponent fields are set only by onClick. They stay in place while the asynchronous
     * request runs, so a retry or the confirmation dialog reuses the last tapped row.
     */
    private String id_facebook,id_facebook_oponente,imageUrl_oponente,id_reto_oponente;
    private JSONObject jsonData;
    private String mensajesDuelosPendientes;
    private String mensajesDuelosTodos;
    private JSONArray jsonPendientes;
    private JSONArray jsonTodos;
    private LinearLayout contenedorDuelosPendientes;
    private LinearLayout contenedorTodoDuelos;
    private LinearLayout layoutContenedorDuelosPendientes;
    private LinearLayout layoutContenedorDuelosTodos;
    private JSONArray jsonAmigos;
    private String host,usuarioApp,claveApp;
    private HelperApp helper;
    /**
     * These hold resource ids used as keys for View.setTag(int, Object). That method needs keys
     * that are application resource ids, which is why string resource ids are used here instead of
     * plain integers.
     */
    private int resourceIdFacebook;
    private int resourceIdReto;
    private int resourceImageUrl;
    private Tracker mTracker;
    /**
     * Screen name sent with every screen-view hit in onResume.
     */
    String name = "Duelo: Visor duelos";
    private String mensajeUltimaPregunta="Has  terminado de responder las pregunta del duelo.";
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duelo_home);
        Util.darkenStatusBar(DueloHome.this, R.color.colorPrimaryCustom);
        //Google Analitics
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            mTracker = application.getDefaultTracker();
        //Fin Analytics

        inicializarVariables();
        Intent intent = getIntent();
        id_facebook   = intent.getStringExtra("app.id_facebook");
        imageUrl      = intent.getStringExtra("app.imageUrl");
        stringData    = intent.getStringExtra("app.data");
        stringRespuesta    = intent.getStringExtra("app.respuesta");
        stringAmigos = intent.getStringExtra("app.amigos");

        // The server data comes in three shapes. With "correcto" the arrays and messages are at
        // the top level. With "correcto_duelo" they are nested under "duelos" and a finished-duel
        // dialog is shown. With any other value both lists are empty but the two messages are
        // still read.
        try {
            jsonData          = new JSONObject(stringData);
            if(stringRespuesta.equals("correcto")){
                jsonPendientes    = jsonData.getJSONArray("pendientes");
                jsonTodos         = jsonData.getJSONArray("todos");
                mensajesDuelosPendientes        = jsonData.getString("mensaje_pendientes");
                mensajesDuelosTodos             = jsonData.getString("mensaje_todos");
            }else if(stringRespuesta.equals("correcto_duelo")){
                mostrarMensajeUltimaPregunta();
                jsonPendientes    = jsonData.getJSONObject("duelos").getJSONArray("pendientes");
                jsonTodos         = jsonData.getJSONObject("duelos").getJSONArray("todos");
                mensajesDuelosPendientes        = jsonData.getJSONObject("duelos").getString("mensaje_pendientes");
                mensajesDuelosTodos             = jsonData.getJSONObject("duelos").getString("mensaje_todos");

            }else{
                jsonPendientes    =new JSONArray();
                jsonTodos         =new JSONArray();
                mensajesDuelosPendientes        = jsonData.getString("mensaje_pendientes");
                mensajesDuelosTodos             = jsonData.getString("mensaje_todos");

            }

        } catch (JSONException e) {
            jsonPendientes    =new JSONArray();
            jsonTodos         =new JSONArray();
            e.printStackTrace();
        }
        // Pending duels are built before the full list. Each method appends only to its own
        // container.
        mostrarPendientes();
        mostrarTodos();
    }

    //Cargar el contenido para todos los duelos pendientes
    private void mostrarDueloPendiente(  String nombreUsuario , String nivelUsuario, String estadoUsuario, String id_facebook_oponente,String id_reto, String urlUsuario,String mensaje_tiempo)
    {
        // Builds one pending-duel row: a picture, a column with name, level and time text, and an
        // action button, followed by a divider. The container is looked up again on every call,
        // and each row is appended after the rows already there.
        layoutContenedorDuelosPendientes=findViewById(R.id.LinearLayoutDuelosPendientes);
        //Registro de jugador.
        LinearLayout layout =new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams paramsLayout=new LinearLayout.LayoutParams(match_parent,match_parent);
        layout.setLayoutParams(paramsLayout);
        layout.setPadding(img_margin,img_margin,img_margin,img_margin);

        ImageView imagen=new ImageView(this);
        LinearLayout.LayoutParams paramsImagen=new LinearLayout.LayoutParams(img_dimension,img_dimension);
        // paramsLayout is the same object already attached to the row above. Because the row has
        // not been laid out yet, this left margin still takes effect on the first layout pass.
        paramsLayout.setMargins(img_margin, 0, 0, 0);
        //Rounded Image
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(25)
                .oval(false)
                .build();
        // Picasso loads the picture asynchronously with 25dp rounded corners. fit() waits until
        // the ImageView has a measured size, then scales the image to it.
        Picasso.with(this)
                .load(urlUsuario)
                .fit()
                .transform(transformation)
                .into(imagen);
        imagen.setLayoutParams(paramsImagen);

        //Texto del nombre
        TextView textoNombre=new TextView(this);
        textoNombre.setText(nombreUsuario);
        textoNombre.setSingleLine(true);//una linea de texto
        textoNombre.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        textoNombre.setTextColor(0xFF000000);
        textoNombre.setEllipsize(TextUtils.TruncateAt.END);//Poner los puntos al final del texto
        // This second size call replaces the 15sp set above, so names render at 14sp.
        textoNombre.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        textoNombre.setPadding(img_margin,0,0,0);
        LinearLayout.LayoutParams paramsTextoNombre= new LinearLayout.LayoutParams(wrap_content,wrap_content);
        textoNombre.setLayoutParams(paramsTextoNombre);

        //Texto del nivel
        TextView textoNivel=new TextView(this);
        textoNivel.setText(nivelUsuario);
        textoNivel.setSingleLine(true);//una linea de texto
        textoNivel.setEllipsize(TextUtils.TruncateAt.END);//Poner los puntos al final del texto
        textoNivel.setTextColor(Color.parseColor("#58B947"));
        textoNivel.setSingleLine(true);
        textoNivel.setPadding(img_margin,0,0,0);
        LinearLayout.LayoutParams paramsTextoNivel= new LinearLayout.LayoutParams(wrap_content,wrap_content);
        textoNivel.setLayoutParams(paramsTextoNivel);

        //Texto del tiempo
        TextView textoTiempo=new TextView(this);
        textoTiempo.setText(mensaje_tiempo);
        textoTiempo.setSingleLine(true);//una linea de texto
        textoTiempo.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
        textoTiempo.setEllipsize(TextUtils.TruncateAt.END);//Poner los puntos al final del texto
        textoTiempo.setTextColor(Color.parseColor("#A6A7A7"));
        textoTiempo.setSingleLine(true);
        textoTiempo.setPadding(img_margin,0,0,0);
        LinearLayout.LayoutParams paramsTextoTiempo= new LinearLayout.LayoutParams(wrap_content,wrap_content);
        textoTiempo.setLayoutParams(paramsTextoTiempo);

        //Contenedor de textos
        LinearLayout  columnaTextos= new LinearLayout(this);
        columnaTextos.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams paramsColumna=new LinearLayout.LayoutParams(match_parent,wrap_content);
        paramsColumna.setMargins(0,0,margin_5dp,0);
        paramsColumna.gravity= Gravity.CENTER_VERTICAL;
        // The column and the button are both match_parent, with weights 4 and 5. With match_parent
        // widths, LinearLayout shrinks each child by a share of the overflow, so the larger weight
        // ends up narrower. Ignoring margins, a 1000px row with a 100px image gives the column
        // about 1000−1100·4/9≈511px and the button about 389px.
        paramsColumna.weight=4;
        columnaTextos.setLayoutParams(paramsColumna);
        columnaTextos.addView(textoNombre);
        columnaTextos.addView(textoNivel);
        columnaTextos.addView(textoTiempo);

        //Boton
        Button  button=new Button(this);
        button.setText(estadoUsuario);
        button.setSingleLine(true);//para que sea solo una linea

        // The "JUGAR" state gets 16sp text. Any other state text gets 12sp so it fits on the
        // single line.
        if(estadoUsuario.equals("JUGAR")){
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        }else{
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        }

        // The three tags are read back by onClick to identify the row's opponent and challenge.
        button.setTag(resourceIdFacebook,id_facebook_oponente);
        button.setTag(resourceImageUrl,urlUsuario);
        button.setTag(resourceIdReto,id_reto);
        button.setTypeface(null,Typeface.BOLD);
        button.setTextColor(0xFFFFFFFF);
        button.setBackgroundResource(R.drawable.btn_default);

        LinearLayout.LayoutParams paramsBoton=new LinearLayout.LayoutParams(match_parent,wrap_content);
        paramsBoton.setMargins(separador_height,0,separador_height,0);
        paramsBoton.weight=5;
        paramsBoton.gravity= Gravity.CENTER_VERTICAL;
        button.setLayoutParams(paramsBoton);
        button.setOnClickListener(this);
        //Separador
        TextView separador=new TextView(this);
        separador.setBackgroundColor(0xFF000000);
        LinearLayout.LayoutParams paramSeparador=new LinearLayout.LayoutParams(match_parent,separador_height);
        paramSeparador.setMargins(margin_20dp,separador_height,margin_20dp,separador_height);
        separador.setLayoutParams(paramSeparador);


        layout.addView(imagen);
        layout.addView(columnaTextos);
        layout.addView(button);
        // The divider is added after every row, the last one included.
        layoutContenedorDuelosPendientes.addView(layout);
        layoutContenedorDuelosPendientes.addView(separador);
    }

    //Cargar el contenido para eltodo los duelos
    private void mostrarDuelosTodos(  String nombreUsuario , String nivelUsuario, String estadoUsuario, String urlUsuario)
    {
        // Builds one row of the full duel list. It has the same picture and column as a pending
        // row, but no time text and no button. The duel state is shown as colored, non-clickable
        // text, so these rows never reach onClick.
        layoutContenedorDuelosTodos=findViewById(R.id.LinearLayoutTodosDuelos);
        //Registro de jugador.
        LinearLayout layout =new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams paramsLayout=new LinearLayout.LayoutParams(match_parent,match_parent);
        layout.setLayoutParams(paramsLayout);
        layout.setPadding(img_margin,img_margin,img_margin,img_margin);

        ImageView imagen=new ImageView(this);
        LinearLayout.LayoutParams paramsImagen=new LinearLayout.LayoutParams(img_dimension,img_dimension);
        paramsLayout.setMargins(img_margin, 0, 0, 0);
        //Rounded Image
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(25)
                .oval(false)
                .build();
        Picasso.with(this)
                .load(urlUsuario)
                .fit()
                .transform(transformation)
                .into(imagen);
        imagen.setLayoutParams(paramsImagen);

        //Texto del nombre
        TextView textoNombre=new TextView(this);
        textoNombre.setText(nombreUsuario);
        textoNombre.setSingleLine(true);//una linea de texto
        textoNombre.setEllipsize(TextUtils.TruncateAt.END);//Poner los puntos al final del texto
        textoNombre.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        textoNombre.setTextColor(0xFF000000);
        textoNombre.setPadding(img_margin,0,0,0);
        LinearLayout.LayoutParams paramsTextoNombre= new LinearLayout.LayoutParams(wrap_content,wrap_content);
        textoNombre.setLayoutParams(paramsTextoNombre);


        //Texto del nivel
        TextView textoNivel=new TextView(this);
        textoNivel.setText(nivelUsuario);
        textoNivel.setSingleLine(true);//una linea de texto
        textoNivel.setEllipsize(TextUtils.TruncateAt.END);//Poner los puntos al final del texto
        textoNivel.setTextColor(Color.parseColor("#58B947"));
        textoNivel.setSingleLine(true);
        textoNivel.setPadding(img_margin,0,0,0);
        LinearLayout.LayoutParams paramsTextoNivel= new LinearLayout.LayoutParams(wrap_content,wrap_content);
        textoNivel.setLayoutParams(paramsTextoNivel);


        //Contenedor de textos
        LinearLayout  columnaTextos= new LinearLayout(this);
        columnaTextos.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams paramsColumna=new LinearLayout.LayoutParams(match_parent,wrap_content);

        paramsColumna.setMargins(0,0,margin_5dp,0);
        paramsColumna.gravity= Gravity.CENTER_VERTICAL;
        paramsColumna.weight=4;
        columnaTextos.setLayoutParams(paramsColumna);
        columnaTextos.addView(textoNombre);
        columnaTextos.addView(textoNivel);

        //Texto del estado del duelo
        TextView textoEstado=new TextView(this);
        textoEstado.setText(estadoUsuario);
        textoEstado.setSingleLine(true);//una linea de texto
        textoEstado.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        // Despite its name, colorFondo sets the text color. "ESPERANDO" and "GANASTE" get their
        // own colors, and any other state, an empty one included, falls back to the red first
        // assigned.
        String colorFondo="#BF1718";
        if (estadoUsuario.equals("ESPERANDO")) {
            colorFondo="#f9b014";
        } else if (estadoUsuario.equals("GANASTE")) {
            colorFondo="#6E009F";
        } else {
            colorFondo="#BF1718";
        }
        textoEstado.setTextColor(Color.parseColor(colorFondo));

        LinearLayout.LayoutParams paramsTextoEstado= new LinearLayout.LayoutParams(match_parent,wrap_content);
        paramsTextoEstado.setMargins(margin_2dp,0,margin_2dp,0);
        paramsTextoEstado.weight=5;
        paramsTextoEstado.gravity= Gravity.CENTER_VERTICAL;
        textoEstado.setLayoutParams(paramsTextoEstado);
        // Centers the state text horizontally inside its own weighted cell.
        textoEstado.setGravity(Gravity.CENTER_HORIZONTAL);

        //Separador
        TextView separador=new TextView(this);
        separador.setBackgroundColor(0xFF000000);
        LinearLayout.LayoutParams paramSeparador=new LinearLayout.LayoutParams(match_parent,separador_height);
        paramSeparador.setMargins(margin_20dp,separador_height,margin_20dp,separador_height);
        separador.setLayoutParams(paramSeparador);

        layout.addView(imagen);
        layout.addView(columnaTextos);
        layout.addView(textoEstado);
        layoutContenedorDuelosTodos.addView(layout);
        layoutContenedorDuelosTodos.addView(separador);
    }

    @Override
    protected void onResume() {
        // Both players are created again on every resume because onStop releases them and sets
        // them to null. Without this, the next onClick would call start on null.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(this,R.raw.sonido_boton_general);
        if (mediaPlayerDueloNuevo != null) mediaPlayerDueloNuevo.release();
        mediaPlayerDueloNuevo = MediaPlayer.create(this,R.raw.sonido_boton_especial);
        super.onResume();
        // Clears any friend list from an earlier visit. getFriends rebuilds it from the Graph
        // response before each new-duel request.
        jsonAmigos=new JSONArray();
        // A screen-view hit is sent on every resume, not just the first.
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Sets up everything the list builders and request methods read: server address and
     * credentials from HelperApp, preference keys, pixel sizes, the loader, sounds, containers and
     * tag keys.
     */
    private void inicializarVariables(){
        helper =new HelperApp();
        host =helper.getHost();
        usuarioApp=helper.getUsuarioPost();
        claveApp=helper.getClaveAppPost();
        profile_uri_key  = helper.PROFILE_URI_KEY;
        user_info_key  = helper.USER_INFO;
        name_default     = helper.NAME_DEFAULT;
        name_key         = helper.NAME_KEY;
        profile_uri_key  = helper.PROFILE_URI_KEY;


        img_dimension=(int) getResources().getDimension(R.dimen.imageview_width);
        img_margin=(int) getResources().getDimension(R.dimen.imageview_margin);
        textSizeNombre=(int) getResources().getDimension(R.dimen.text_size_name);
        textSizeNivel=(int) getResources().getDimension(R.dimen.text_size_nivel);
        textBtnJugar=(int) getResources().getDimension(R.dimen.text_btn_jugar);
        separador_height=(int) getResources().getDimension(R.dimen.separador_height);
        margin_5dp=(int) getResources().getDimension(R.dimen.margin_5dp);
        margin_20dp=(int) getResources().getDimension(R.dimen.margin_20dp);
        margin_2dp=(int) getResources().getDimension(R.dimen.margin_2dp);
        letra_estado=(int) getResources().getDimension(R.dimen.letra_estado);
        // Because the loader cannot be cancelled, it blocks the screen until code calls cancel or
        // hide.
        loader=new ProgressDialog(this);
        loader.setMessage("Cargando...");
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setIndeterminate(true);
        loader.setCancelable(false);
        // onResume follows onCreate and releases these two players before creating new ones, so
        // these instances last only until the first resume.
        mediaPlayer = MediaPlayer.create(this,R.raw.sonido_boton_general);
        mediaPlayerDueloNuevo = MediaPlayer.create(this,R.raw.sonido_boton_especial);
        // These use the same view ids that the row builders look up, so placeholder messages and
        // rows land in the same two containers.
        contenedorDuelosPendientes=findViewById(R.id.LinearLayoutDuelosPendientes);
        contenedorTodoDuelos=findViewById(R.id.LinearLayoutTodosDuelos);
        jsonAmigos=new JSONArray();
        // Only the resource ids are used here, as tag keys. The strings themselves are never read.
        resourceIdFacebook=R.string.id_face_oponente;
        resourceImageUrl=R.string.image_url_oponente;
        resourceIdReto=R.string.id_reto_duelo;
    }

    /**
     * Reads a string from the private preferences file named by user_info_key. It returns
     * name_default when the key is absent.
     */
    public String getSharedData(String key)
    {
        return getSharedPreferences(user_info_key, Context.MODE_PRIVATE).getString(key, name_default);
    }

    /**
     * Plays the special sound and starts the friend lookup. The screen changes only later, after
     * both the Graph call and the server call complete.
     */
    public void getActivitySeleccionOponente(View v){
        mediaPlayerDueloNuevo.start();
        getFriends();

    }

    public void getActivityJuegoSolo(View v){
        Intent intent=new Intent(this, JuegoSolo.class);
        startActivity(intent);
    }

    /**
     * A non-cancelable error dialog whose only button dismisses it.
     */
    private void mostrarMensaje(String mensaje){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder .setMessage(mensaje)
                .setNegativeButton("Aceptar",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setTitle("¡Ups!");
        builder.create();
        builder.show();
    }

    /**
     * The dialog stays cancelable, so dismissing it with back does not retry. Otherwise
     * "nuevo_duelo" restarts the whole friend chain, and any other tipo resends the continue
     * request with the opponent fields from the last tapped row.
     */
    private void mostrarMensajeReintentar(String mensaje, final String tipo){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder .setMessage(mensaje)
                .setNegativeButton("Reintentar",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if(tipo.equals("nuevo_duelo")){
                            getFriends();
                        }else{
                            jugarContinuarDuelo();
                        }
                    }
                })
                .setTitle("¡Ups!");
        builder.create();
        builder.show();
    }

    /**
     * Adds a centered 18sp text to the given container, used in place of rows when a list is
     * empty.
     */
    private void mostrarMensajeSinDuelos(LinearLayout contenedor,String mensaje){
        TextView view=new TextView(this);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(wrap_content,wrap_content);
        params.setMargins(img_margin,img_margin,img_margin,img_margin);
        params.gravity=Gravity.CENTER_HORIZONTAL;
        view.setLayoutParams(params);
        view.setText(mensaje);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setGravity(Gravity.CENTER);
        contenedor.addView(view);
    }
    /**
     * Shown from onCreate only on the "correcto_duelo" path, after the user has finished a duel's
     * questions.
     */
    private void mostrarMensajeUltimaPregunta(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder .setMessage(mensajeUltimaPregunta)
                .setNegativeButton("Aceptar",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setTitle("Duelo terminado");
        builder.create();
        builder.show();
    }

    /**
     * Rows are built synchronously on the UI thread, so the loader is shown and cancelled within
     * the same call. An entry missing any of its seven keys is skipped while the others still
     * appear. For example, if entry 2 of 3 lacks "id_reto", only rows 1 and 3 are shown.
     */
    private void mostrarPendientes() {
        loader.show();
        if (jsonPendientes.length()>0){
            for (int i=0;i<jsonPendientes.length();i++){
                try {
                    String nombre        = jsonPendientes.getJSONObject(i).getString("nombre");
                    String id_oponente   = jsonPendientes.getJSONObject(i).getString("id");
                    String url           = jsonPendientes.getJSONObject(i).getString("url");
                    String nivel         = jsonPendientes.getJSONObject(i).getString("nivel");
                    String estado        = jsonPendientes.getJSONObject(i).getString("estado");
                    String mensaje       = jsonPendientes.getJSONObject(i).getString("mensaje");
                    String id_reto       = jsonPendientes.getJSONObject(i).getString("id_reto");
                    mostrarDueloPendiente(nombre, nivel, estado, id_oponente, id_reto, url,mensaje);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            loader.cancel();
        } else {
            mostrarMensajeSinDuelos(contenedorDuelosPendientes,mensajesDuelosPendientes);
            loader.cancel();
        }
    }

    /**
     * Works like mostrarPendientes but needs only four keys per entry, since these rows have no
     * button to tag.
     */
    private void mostrarTodos() {
        loader.show();
        if (jsonTodos.length()>0){
            for (int i=0;i<jsonTodos.length();i++){
                try {
                    String nombre  = jsonTodos.getJSONObject(i).getString("nombre");
                    String url  = jsonTodos.getJSONObject(i).getString("url");
                    String nivel  = jsonTodos.getJSONObject(i).getString("nivel");
                    String estado  = jsonTodos.getJSONObject(i).getString("estado");
                    mostrarDuelosTodos(nombre, nivel, estado, url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            loader.cancel();
        } else {
            mostrarMensajeSinDuelos(contenedorTodoDuelos,mensajesDuelosTodos);
            loader.cancel();
        }
    }

    /**
     * The loader shown here is hidden only in cosultarNivelAmigos's success or error callback.
     */
    private void getFriends(){
        loader.show();
        //Pedir datos de amigos
        GraphRequest request = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(
                            JSONArray array,
                            GraphResponse response) {
                        // A null or empty array does not stop the chain. cosultarNivelAmigos still
                        // runs, with an empty friend list.
                        jsonAmigos=new JSONArray();
                        if(array != null){
                            if(array.length()>0){
                                for (int i=0;i<array.length();i++){
                                    try{
                                        String nombre=array.getJSONObject(i).getString("name");
                                        String id=array.getJSONObject(i).getString("id");
                                        // The picture URL sits at picture.data.url in each Graph
                                        // entry. An entry missing any part of that path is
                                        // skipped.
                                        String urlFoto=array.getJSONObject(i).getJSONObject("picture").getJSONObject("data").getString("url");
                                        JSONObject jsonAmigo=new JSONObject();
                                        jsonAmigo.put("id",id);
                                        jsonAmigo.put("url",urlFoto);
                                        jsonAmigo.put("nombre",nombre);
                                        jsonAmigos.put(jsonAmigo);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        cosultarNivelAmigos();
                    }
                });
        Bundle args = new Bundle();
        // Asks the Graph API for each friend's name, id and a 400×400 picture.
        args.putString("fields", "name,id,picture.width(400).height(400)");
        request.setParameters(args);
        request.executeAsync();
    }

    private void cosultarNivelAmigos(){
        // The queue is created lazily and shared with jugarContinuarDuelo.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        String url=host+ "obtenerNivelAmigos";
        // Because the map holds only strings, the friend array goes into the JSON body as a
        // serialized string, not as a nested array.
        Map<String, String> params = new HashMap();
        params.put("usuario",usuarioApp);
        params.put("password",claveApp);
        params.put("id_facebook",id_facebook);
        params.put("amigos",jsonAmigos.toString());
        // Only the parameter names are logged, not their values.
        Log.d("Parametros:",params.keySet().toString());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,url,new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // hide() keeps the dialog object, so a later show() reuses it.
                loader.hide();
                String respuesta="";
                try {
                    respuesta=response.getString("respuesta");
                    if (respuesta.equals("correcto")){
                        // The result is unused, but a "correcto" reply without "amigos" throws
                        // here, skips the screen change below and shows dh04.
                        response.getString("amigos");
                    }
                    // Both "correcto" and "sin_amigos" open the opponent picker with the whole
                    // response as "app.data". "sin_amigos" also passes the server's "mensaje". If
                    // that key is missing the call throws and dh04 is shown instead.
                    if(respuesta.equals("correcto") || respuesta.equals("sin_amigos")){
                        Intent intent=new Intent(getApplicationContext(), SeleccionOponente.class);
                        intent.putExtra("app.id_facebook",id_facebook);
                        intent.putExtra("app.imageUrl",imageUrl);
                        intent.putExtra("app.data",response.toString());
                        if(respuesta.equals("sin_amigos")){
                            intent.putExtra("app.sin_amigos",response.getString("mensaje"));
                        }
                        startActivity(intent);
                    }else{
                        // Any other "respuesta" value, an empty one included, ends here.
                        mostrarMensaje("Error dh04, compruebe su conexión a internet");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mostrarMensaje("Error dh04, compruebe su conexión a internet");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loader.hide();
                error.printStackTrace();
                Log.d("Errores:",error.toString());
                // Network or HTTP errors offer a retry that restarts the friend chain from the
                // Graph call.
                mostrarMensajeReintentar("Error dh05, compruebe su conexión a internet","nuevo_duelo");
            }
        });
        // Each attempt waits up to 20000 ms, and Volley makes two retries. With the default
        // backoff multiplier of 1 the timeout doubles, so the attempts wait 20 s, 40 s and 80 s.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonRequest);
    }

    /**
     * Posts the current user, the opponent and the challenge id saved by onClick. The server
     * decides whether the duel can be played now.
     */
    private void jugarContinuarDuelo() {
        loader.show();
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        String url=host+ "jugarContinuarDuelo";
        Map<String, String> params = new HashMap();
        params.put("usuario",usuarioApp);
        params.put("password",claveApp);
        params.put("id_facebook",id_facebook);
        params.put("id_amigo",id_facebook_oponente);
        params.put("id_reto",id_reto_oponente);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,url,new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loader.hide();
                String respuesta="";
                try {
                    respuesta=response.getString("respuesta");
                    Log.d("nivel dh*",response.toString());
                    if(respuesta.equals("correcto")){
                        // If "mostrar_mensaje" is true the user must confirm before the game
                        // opens. getBoolean throws when the key is absent, so the catch below runs
                        // and shows dh06.
                        if(response.getBoolean("mostrar_mensaje")){
                            mostrarMensajeConfirmacion(response.getString("mensaje"),response.toString());
                        }else{
                            getJuegoDueloActivity(response.toString());
                        }
                    } else if (respuesta.equals("sin_muelitas")){
                        mostrarMensaje(response.getString("mensaje"));
                    }
                    else{
                        mostrarMensaje("Error dh06, compruebe su conexión a internet");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mostrarMensaje("Error dh06, compruebe su conexión a internet");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loader.hide();
                error.printStackTrace();
                mostrarMensajeReintentar("Error dh07, compruebe su conexión a internet","continuar_duelo");
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonRequest);
    }

    /**
     * "Jugar" opens the game with the response saved from the server. "Cancelar" only dismisses
     * the dialog, and nothing is sent.
     */
    private void mostrarMensajeConfirmacion(String mensaje,final String response){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder .setMessage(mensaje)
                .setPositiveButton("Jugar",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getJuegoDueloActivity(response);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setTitle("Confirmación");
        builder.create();
        builder.show();
    }

    /**
     * Passes the user's id and picture, the server response and the tapped opponent's id and
     * picture to the game screen. The original "app.amigos" extra is forwarded unchanged.
     */
    private void getJuegoDueloActivity(String response){
        Intent intent=new Intent(getApplicationContext(), JuegoDuelo.class);
        intent.putExtra("app.id_facebook",id_facebook);
        intent.putExtra("app.imageUrl",imageUrl);
        intent.putExtra("app.data",response);
        intent.putExtra("app.id_facebook_oponente",id_facebook_oponente);
        intent.putExtra("app.image_url_oponente",imageUrl_oponente);
        intent.putExtra("app.amigos",stringAmigos);
        startActivity(intent);

    }

    /**
     * The tags are copied into fields before the request, so the request and the later game intent
     * both use the same row.
     */
    public void onClick(View v){
        id_facebook_oponente = (String) v.getTag(resourceIdFacebook);
        imageUrl_oponente    = (String) v.getTag(resourceImageUrl);
        id_reto_oponente     = (String) v.getTag(resourceIdReto);
        mediaPlayer.start();
        jugarContinuarDuelo();
    }
    /**
     * Rebuilds Home's data from the first entry of "usuario", adding the user id, "explicaciones"
     * and "posicion". If any key is missing the exception skips putExtra, and Home still opens but
     * without "app.data".
     */
    private void getHomeActivity(){
        Intent intent=new Intent(this,Home.class);
        System.out.println("explicaciones "+jsonData);
        try {
            JSONObject jsonUsuario=jsonData.getJSONArray("usuario").getJSONObject(0);
            jsonUsuario.put("id_facebook",id_facebook);
            jsonUsuario.put("explicaciones",jsonData.getJSONArray("explicaciones"));
            jsonUsuario.put("posicion",jsonData.getString("posicion"));
            intent.putExtra("app.data",jsonUsuario.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With CLEAR_TOP, if Home is already in the task, the activities above it are closed and
        // the existing Home comes to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * super is not called, so back always goes through getHomeActivity instead of just closing
     * this screen.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        getHomeActivity();
        finish();
    }

    @Override
    protected void onStop() {
        // onResume recreates both players, so releasing them here is undone on the next return to
        // this screen.
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mediaPlayerDueloNuevo != null) {
            mediaPlayerDueloNuevo.release();
            mediaPlayerDueloNuevo = null;
        }
    }
}
