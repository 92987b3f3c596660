package com.aldator.odontosmart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
 * Duel opponent picker. It builds one row per friend from the "app.data" JSON. Each row's JUGAR
 * button asks for confirmation, then POSTs to obtenerAreasDuelo and opens Area with the reply.
 */
public class SeleccionOponente extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout btnOponenteAleatorio, layoutContenedor;
    String name="Duelo: Selecciona oponente";
    private ProgressDialog loader;
    private HelperApp helper; // Variable del archivo que es el servidor
    private String host; // Variable con el host
    private JSONArray jsonAmigos;
    private JSONObject jsonData;
    private Button btnCerrar;
    private MediaPlayer mediaPlayer;
    private View btnOponenteActual;

    private boolean puedeJugar;
    private String claveApp, usuarioApp, stringData, stringAmigos, mensajeJugar, mensajeNoPuedeJugar, sinAmigosMensaje, imageUrl, id_facebook, id_facebook_oponente, imageUrl_oponente;
    private RequestQueue requestQueue;

    private Tracker mTracker; // Variable de google Analytics

    // Int para manejar las etiquetas
    private int resourceIdFacebook, resourceImageUrl;

    // Variables para las dimensiones de las Views
    int img_dimension, img_margin, textSizeNombre, textSizeNivel, textBtnJugar, separador_height, margin_5dp, margin_20dp, letra_estado; // Variables dimensiones
    int match_parent = LinearLayout.LayoutParams.MATCH_PARENT;
    int wrap_content = LinearLayout.LayoutParams.WRAP_CONTENT;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seleccion_oponente);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // Inicializamos Variables
        inicializarVariables();

        // Capturar el string data enviando como extra
        Intent intent = getIntent();
        id_facebook = intent.getStringExtra("app.id_facebook");
        imageUrl = intent.getStringExtra("app.imageUrl");
        stringData = intent.getStringExtra("app.data");
        sinAmigosMensaje = intent.getStringExtra("app.sin_amigos");
        Log.d("dataSeleccionOP *", stringData);

        // extraer los items del objeto json
        try{
            // jsonAmigos is read only if parsing gets as far as the "respuesta" check. If a
            // JSONException is thrown before that, the list is shown empty and puedeJugar stays
            // false.
            jsonData = new JSONObject(stringData);
            mensajeJugar = jsonData.getString("mensaje");
            puedeJugar = jsonData.getBoolean("puede");
            mensajeNoPuedeJugar = jsonData.getString("mensaje_no_puede");

            // A "sin_amigos" reply has no "amigos" array, so an empty array is used instead. In
            // that case stringAmigos stays null and is passed on as a null extra.
            if (!jsonData.getString("respuesta").equals("sin_amigos")){
                jsonAmigos = jsonData.getJSONArray("amigos");
                stringAmigos = jsonAmigos.toString();
            }else {
                jsonAmigos = new JSONArray();
            }


        }catch(JSONException e){
            e.printStackTrace();
            jsonAmigos = new JSONArray();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Recreated on every resume because onStop releases it. Clicks can only arrive while
        // resumed, so the player exists whenever a click plays it.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(SeleccionOponente.this, R.raw.sonido_boton_general);//sonido


        // Mostramos los amigos, colocando los datos en el layout
        mostrarAmigos();
        // Rows added earlier stay in the container across resumes. Clearing the friends array
        // stops a later onResume from appending the same friends again. That later pass adds one
        // empty-text message view instead.
        sinAmigosMensaje = ""; // colocamos en vacio la variable sin amigo mensaje para que no salga en otras activities
        jsonAmigos = new JSONArray(); // Colocar en vacio para que mas adelante no siga saliendo

        // Google Analytics
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Builds one row: avatar, a name/level column and a JUGAR button. A separator line is added
     * under the row.
     */
    private void mostrarOponente(String nombre, String url, String id_facebook_actual, String nivel) {

        // Creamos contendor de layout horizontal
        LinearLayout layout_horizontal = new LinearLayout (this);
        layout_horizontal.setOrientation (LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params_layout_horizontall = new LinearLayout.LayoutParams(match_parent, wrap_content);
        layout_horizontal.setLayoutParams(params_layout_horizontall);
        layout_horizontal.setPadding(img_margin, img_margin, img_margin, img_margin);

        // Creamos imageView
        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams layoutParamsImage = new LinearLayout.LayoutParams(img_dimension,img_dimension);
        params_layout_horizontall.setMargins(img_margin,0,0,0);

        // Descargamos el avatar del oponente
        Transformation transformation = new RoundedTransformationBuilder().cornerRadiusDp(25).oval(false).build();
        Picasso.with(this)
                .load(url)
                .fit()
                .placeholder(R.drawable.progress_animation_profile)
                .transform(transformation)
                .into(imageView);
        imageView.setLayoutParams(layoutParamsImage);

        // Creamos cada uno de los items que se van a mostrar en el layout, se encuentran dentro de un layoutVertical
        TextView textViewNombre = new TextView(this);
        textViewNombre.setText(nombre);
        textViewNombre.setSingleLine(true);
        textViewNombre.setEllipsize(TextUtils.TruncateAt.END);
        textViewNombre.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textViewNombre.setTextColor(Color.BLACK);
        textViewNombre.setPadding(img_margin, 0, 0, 0);
        LinearLayout.LayoutParams params_textview = new LinearLayout.LayoutParams(wrap_content, wrap_content);
        textViewNombre.setLayoutParams(params_textview);


        TextView textViewNivel = new TextView(this);
        textViewNivel.setText(nivel);
        textViewNivel.setSingleLine(true);
        textViewNivel.setEllipsize(TextUtils.TruncateAt.END);
        textViewNivel.setTextColor(Color.parseColor("#58B947"));
        textViewNivel.setPadding(img_margin, 0, 0, 0);
        LinearLayout.LayoutParams params_textview_nivel = new LinearLayout.LayoutParams(wrap_content, wrap_content);
        textViewNivel.setLayoutParams(params_textview_nivel);

        // Se crea el LayoutVertical para los textView
        LinearLayout layout_textViews = new LinearLayout(this);
        layout_textViews.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params_layout_textView = new LinearLayout.LayoutParams(match_parent,wrap_content);
        params_layout_textView.setMargins(0,0,img_margin,0);
        params_layout_textView.gravity = Gravity.CENTER_VERTICAL;
        // The text column and the button share the row by weight, 4 against 5. The avatar keeps
        // its fixed img_dimension.
        params_layout_textView.weight=4;
        layout_textViews.setLayoutParams(params_layout_textView);


        layout_textViews.addView(textViewNombre);
        layout_textViews.addView(textViewNivel);

        // Creamos el botón
            Button btn = new Button(this);
            btn.setText("JUGAR");
            // consultarAreas reads these tags back with the same keys, so the keys and the values
            // stored here must stay in step.
            btn.setTag(resourceIdFacebook, id_facebook_actual);
            btn.setTag(resourceImageUrl, url);
            btn.setSingleLine(true);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            btn.setTypeface(null, Typeface.BOLD);
            btn.setTextColor(Color.WHITE);
            btn.setBackgroundResource(R.drawable.btn_default);
            LinearLayout.LayoutParams lp_btn = new LinearLayout.LayoutParams(match_parent, wrap_content);
            lp_btn.setMargins(separador_height,0,separador_height,0);
            lp_btn.weight=5;
            btn.setLayoutParams(lp_btn);
            btn.setOnClickListener(this);


        // Crear un textView que funcione como separador
        TextView textViewSeparador = new TextView(this);
            textViewSeparador.setBackgroundColor(Color.BLACK);
            LinearLayout.LayoutParams params_separador = new LinearLayout.LayoutParams(match_parent, separador_height);
            // The separator's thickness equals its top and bottom margin (separador_height). It is
            // inset by 20dp on each side.
            params_separador.setMargins(margin_20dp,separador_height,margin_20dp,separador_height);
            textViewSeparador.setLayoutParams(params_separador);



        // Agregamos cada uno de los elementos al layout anterior
        layout_horizontal.addView(imageView);
        layout_horizontal.addView(layout_textViews);
        layout_horizontal.addView(btn);

        // Agregamos el layout al contenedor
        layoutContenedor.addView(layout_horizontal);

        // Agregamos el textview al contenedor
        layoutContenedor.addView(textViewSeparador);

    }

    private void inicializarVariables() {

        helper = new HelperApp(); // Inicializamos la variable
        host = helper.getHost(); // Obtenemos el host
        usuarioApp = helper.getUsuarioPost(); // Obtenemos el usuario para cuando se enviar el post
        claveApp = helper.getClaveAppPost(); // Obtenemos la clave del APP para cuando se enviar el post


        btnOponenteAleatorio = findViewById(R.id.LinearBtnOponenteAleatorio);
        btnOponenteAleatorio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // puedeJugar comes from the "puede" field. When it is false, the server's
                // "mensaje_no_puede" is shown instead of opening the confirmation screen.
                if(puedeJugar){
                    getActivityOponenteConfirmacion();
                }  else {
                    mostrarMensaje(mensajeNoPuedeJugar);

                }

            }
        });



        // Cargamos las dimensiones
        img_dimension = (int) getResources().getDimension(R.dimen.imageview_width); // Tamaño de la imagen en cada item del duelo
        img_margin = (int) getResources().getDimension(R.dimen.imageview_margin); // Margin de la imageview
        textSizeNombre = (int) getResources().getDimension(R.dimen.text_size_name); // Tamaño de la letra del nombre
        textSizeNivel  = (int) getResources().getDimension(R.dimen.text_size_nivel); // Tamaño de la letra del nivel
        textBtnJugar  = (int) getResources().getDimension(R.dimen.text_btn_jugar); // Tamaño de la letra del btn jugar
        separador_height = (int) getResources().getDimension(R.dimen.separador_height); // Se usa para separar estable de duelo, y con el mismo valor se saca los margin del boton
        margin_5dp =(int) getResources().getDimension(R.dimen.margin_5dp);
        margin_20dp =(int) getResources().getDimension(R.dimen.margin_20dp);
        letra_estado = (int) getResources().getDimension(R.dimen.letra_estado); // TAMAÑO DE LA LETRA QUE APARECE EN EL LAYOUT








        // Mensajes cargando...
        loader = new ProgressDialog(this);
        loader.setMessage("Cargando...");
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setIndeterminate(true);
        loader.setCancelable(false);

        mediaPlayer = MediaPlayer.create(SeleccionOponente.this, R.raw.sonido_boton_general);//sonido

        // Sirve para clocar varis tag
        resourceIdFacebook = R.string.id_face_oponente;
        resourceImageUrl = R.string.image_url_oponente;



        // Layout en el cual se coloca cada stand
        layoutContenedor = findViewById(R.id.LinearLayoutOponente);
        btnOponenteActual = null; // Es la variable que me permite saber cuál boton ha sido seleccionado por el usuario para retornarlo al dialog que mostrará el intento
        // de conexión al servidor.


        btnCerrar = findViewById(R.id.btnCerrarSeleccionOponente);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void getActivityOponenteConfirmacion() {
        // stringAmigos is null when the server answered "sin_amigos".
        Intent intent = new Intent(getApplicationContext(), OponenteConfirmacion.class);
        intent.putExtra("app.id_facebook", id_facebook);
        intent.putExtra("app.data", stringData);
        intent.putExtra("app.amigos", stringAmigos);
        startActivity(intent);

    }

    private void mensajeSinAmigos() {
        layoutContenedor = findViewById(R.id.LinearLayoutOponente);
        TextView textoSinAmigos = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wrap_content, wrap_content);
        params.setMargins(img_margin, img_margin, img_margin, img_margin);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        textoSinAmigos.setLayoutParams(params);
        textoSinAmigos.setText(sinAmigosMensaje);
        textoSinAmigos.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textoSinAmigos.setGravity(Gravity.CENTER_HORIZONTAL);
        layoutContenedor.addView(textoSinAmigos);

    }

    private void mostrarAmigos() {
        // The loader is shown and cancelled in the same call on the UI thread. Picasso keeps
        // loading avatars afterwards, so the spinner does not wait for images.
        loader.show(); // muestro el loader

        if(jsonAmigos.length() > 0){
            for (int i = 0; i < jsonAmigos.length(); i++) {
                try {
                    // A friend missing any of the four keys is skipped, and the other friends are
                    // still shown.
                    String nombreActual = jsonAmigos.getJSONObject(i).getString("nombre");
                    String id_facebook_actual = jsonAmigos.getJSONObject(i).getString("id");
                    String urlAmigo = jsonAmigos.getJSONObject(i).getString("url");
                    String nivel = jsonAmigos.getJSONObject(i).getString("nivel");

                    mostrarOponente(nombreActual, urlAmigo, id_facebook_actual, nivel); // muestro cada uno de los items en el view
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            //Cuando cargo todas las imagenes cancelo el loader
            loader.cancel();



        } else {
            // Si no existen amigos dentro de la app muestro un mensaje
            mensajeSinAmigos();
            loader.cancel();

        }

    }

    /**
     * Sends a plain-text invite through ACTION_SEND to whichever app handles it.
     */
    public void clickInvitar(View view) {
        mediaPlayer.start();

        Intent i = new Intent();
        i.setAction(android.content.Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, "Te reto a un duelo en Odontosmart. Entra a http://duelo-dental.example/ y descarga Odontostmart App.");
        i.setType("text/plain");
        startActivity(i);

    }

    /**
     * Passes the whole server reply as "app.data" together with both players' ids and avatars.
     * "juego_duelo" is the tipo_juego value SalirJuego checks before returning home.
     */
    private void showArea(String response) {

        Intent intent = new Intent(this, Area.class);
        intent.putExtra("app.data", response);
        intent.putExtra("app.imageUrl", imageUrl);
        intent.putExtra("app.id_facebook", id_facebook);
        intent.putExtra("app.id_facebook_oponente", id_facebook_oponente);
        intent.putExtra("app.image_url_oponente", imageUrl_oponente);
        intent.putExtra("app.tipo_juego", "juego_duelo");
        intent.putExtra("app.amigos", stringAmigos);

        startActivity(intent);

    }

    /**
     * Handles every JUGAR button. The button is stored only once the user confirms, so a retry
     * reuses the same opponent.
     */
    @Override
    public void onClick(final View v) {
        mediaPlayer.start(); // sonido

        AlertDialog.Builder miDialog = new AlertDialog.Builder(this);
        miDialog.setCancelable(false);
        miDialog.setMessage(mensajeJugar).setPositiveButton("Empezar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                btnOponenteActual = v; // Capturo el boton que ha sido seleccionado
                consultarAreas(v);
            }
        }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setTitle("Confirmación!").create();
        miDialog.show();



    }

    private void mostrarMensaje(String mensaje){
        AlertDialog.Builder miDialog = new AlertDialog.Builder(this);
        miDialog.setCancelable(false);
        miDialog.setMessage(mensaje).setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setTitle("¡Ups!").create();
        miDialog.show();

    }

    private void mostrarMensajeReintentar(String mensaje){
        AlertDialog.Builder miDialog = new AlertDialog.Builder(this);
        miDialog.setCancelable(false);
        miDialog.setMessage(mensaje).setNegativeButton("Reintentar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                consultarAreas(btnOponenteActual);

            }
        }).setTitle("¡Ups!").create();
        miDialog.show();

    }

    /**
     * The opponent comes from the clicked button's tags. The params map is sent as a JSON body,
     * not as form fields.
     */
    private void consultarAreas(View v) {
        loader.show();

        // Obtenemos el id de Facebook del oponente
        id_facebook_oponente = (String) v.getTag(resourceIdFacebook);
        imageUrl_oponente = (String) v.getTag(resourceImageUrl);

        // Armamos la url llamada al servicio
        String url = host + "obtenerAreasDuelo";

        // Instanciamos un HashMap para enviar el POST con los datos asociados al POST
        Map<String, String> params = new HashMap<String, String>();
        params.put("usuario", usuarioApp);
        params.put("password", claveApp);
        params.put("id_facebook", id_facebook);
        params.put("id_amigo", id_facebook_oponente);



        // Hace un post utilizando el paquete
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        String resultado;
                        try {
                            resultado = response.getString("respuesta");
                            Log.d("obtenerAreasDuelo *", response.toString());



                            // There are three outcomes. "correcto" opens Area. "sin_muelitas"
                            // shows the server's message. Anything else shows so-01. If
                            // "respuesta" is missing, nothing is shown, because the loader is
                            // already cancelled and the exception is only printed.
                            if(resultado.equals("correcto")){

                                showArea(response.toString());

                            } else if(resultado.equals("sin_muelitas")){
                                mostrarMensaje(response.getString("mensaje"));

                            } else {
                                mostrarMensaje("Error so-01, compruebe su conexión a internet");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loader.cancel();
                        error.printStackTrace();
                        // Network errors and timeouts show a retry dialog, which repeats the
                        // request for btnOponenteActual.
                        mostrarMensajeReintentar("Error so-02, compruebe su conexión a internet");
                    }
                }
        );

        // 20 s initial timeout and 2 retries. With the default backoff multiplier of 1, each
        // timeout doubles, so the worst case is about 20 + 40 + 80 = 140 s before so-02.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
