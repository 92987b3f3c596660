/*
 * Runs the main menu screen after login. It parses the JSON string from the launching intent's
 * "app.data" extra and uses it to fill a two-page menu pager and two auto-advancing image
 * carousels, one for ads and one for logos. Two Timers drive the carousels on background threads
 * and move the pagers on the UI thread, while page-change listeners keep each carousel's
 * next-position counter in step with manual swipes. A pending push notification stored in shared
 * preferences is consumed at the end of onCreate and turned into a session check that opens the
 * chat screen. Logout and chat requests are Volley POSTs that share one lazily created queue and a
 * blocking progress dialog, and their retry dialogs reissue the same request.
 */
package com.aldator.odontosmart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared between onCreate, the listeners, the timer runnables and the Volley callbacks,
 * which Volley delivers on the main thread.
 */
public class MenuPrincipal extends AppCompatActivity {
    //Mediadas Std de slider anuncios
    static int ALTO = 271;
    /**
     * The ad slider height is screen width times ALTO/ANCHO, which keeps a 271:800 ratio.
     */
    static int ANCHO = 800;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private ViewPager mViewPagerAnuncios;
    private ViewPager mViewPagerLogos;
    private ImageView imgCirculo;
    private View anunciosSlider;
    /**
     * Number of ad entries, 0 when the "anuncios" array could not be read; the ad timer wraps its
     * counter when it reaches this value.
     */
    private int cantidadAnuncios;
    private JSONArray jsonAnuncios;
    /**
     * Click links, index-aligned with url_anuncios; both arrays stay null when there are no ads.
     */
    private String[] enlaces;
    private String[] url_anuncios;
    /**
     * Index of the ad page the timer shows next; both the timer runnable and the ad pager's page
     * listener write it on the UI thread.
     */
    private int posicionActualAnuncios;
    /**
     * Same role as posicionActualAnuncios, for the logo carousel.
     */
    private int posicionActualLogos;
    private String[] enlaces_logos;
    private String[] url_logos;
    private int cantidadLogos;
    private JSONArray jsonLogos;
    private ImageView imgCerrarSesion;
    private HelperApp helper;
    private JSONObject jsonData;
    private String host;
    private String usuarioApp;
    private String claveApp;
    private String id_facebook;
    private CallbackManager callbackManager;
    private ProgressDialog loader;
    private String player_id;
    private RequestQueue requestQueue;
    private String data;
    /**
     * The like popup is kept in a field so that the posted Runnable and the close listener can
     * both reach it.
     */
    private PopupWindow pwindo;
    private TextView tvClose;
    private String previa_actividad;
    private Tracker mTracker;
    /**
     * Created in cicloAnuncios and cicloLogos during onCreate.
     */
    private Timer timerAnuncios, timerLogos;
    /**
     * Screen name sent with every screen-view hit in onResume.
     */
    String name = "Experto Principal";
    private String nameUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("onCreate","onCreate");
        setContentView(R.layout.activity_menu_principal);
        // The cast throws ClassCastException unless the application class is AnalyticsApplication.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // The SDK is set up before the callback manager is created and before the Graph request
        // that may run later in onCreate.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager =  CallbackManager.Factory.create();

        // Runs before the JSON parsing because later steps need its fields: the like check uses
        // helper on failure, and the chat request fired from verificarNotificación uses host, the
        // credentials and loader.
        inicializarVariables();

        // The whole payload arrives as one JSON string; it is also kept in data so it can be
        // handed to the first menu page.
        data = getIntent().getStringExtra("app.data");
        System.out.println("data_menu_principal"+data);
        try {
            // Keys are read in order inside one try, so a missing key stops parsing at that point.
            // For example, without "id_facebook" the ad and logo arrays are still set, but
            // previa_actividad and nameUser stay null and the like check is skipped. An unparsable
            // string leaves all of these fields null.
            jsonData = new JSONObject(data);
            jsonAnuncios = jsonData.getJSONArray("anuncios");
            jsonLogos = jsonData.getJSONArray("logos");
            id_facebook = jsonData.getString("id_facebook");
            previa_actividad = jsonData.getString("previa_actividad");
            nameUser = jsonData.getString("nombre");
            // The like check runs only when the previous screen was registration.
            if(previa_actividad!=null && previa_actividad.equals("registro")){
                likeButtonActivity();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        this.mViewPager = findViewById(R.id.container);
        this.mViewPager.setAdapter(this.mSectionsPagerAdapter);
        this.mViewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                    }

                    @Override
                    public void onPageSelected(int i) {
                        // Page 0 shows the first indicator image, and any other page shows the
                        // second.
                        if (i==0){
                            imgCirculo.setImageResource(R.drawable.circulos1);
                        }else{
                            imgCirculo.setImageResource(R.drawable.circulos2);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {
                    }
                }
        );


        //Inicializar el slider de anuncios
        cantidadAnuncios = jsonAnuncios == null ? 0 : jsonAnuncios.length();
        //Asignar valores al array
        if (jsonAnuncios != null && jsonAnuncios.length()>0) {
            // Both arrays are sized to the ad count and filled at the same index. An entry whose
            // fields fail to parse leaves null at that index in both arrays, while the other
            // entries still load.
            url_anuncios = new String[cantidadAnuncios];
            enlaces = new String[cantidadAnuncios];
            for (int i = 0; i < cantidadAnuncios; i++) {
                try {
                    //Obtener datos de los anuncios
                    String urlImagen = jsonAnuncios.getJSONObject(i).getString("url_imagen");
                    String enlace = jsonAnuncios.getJSONObject(i).getString("enlace");
                    //Añadir la info a los array de anuncios
                    url_anuncios[i] = urlImagen;
                    enlaces[i] = enlace;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        mViewPagerAnuncios = findViewById(R.id.anunciosSlider);
        // The adapter receives the URL and link arrays, which are null when there are no ads.
        mViewPagerAnuncios.setAdapter(new AnunciosSwipeAdapter(this, url_anuncios, enlaces));
        // Asks the pager to keep every other ad page loaded; for example, 4 ads give a limit of 3.
        mViewPagerAnuncios.setOffscreenPageLimit(cantidadAnuncios-1);

        mViewPagerAnuncios.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // The counter holds the page the timer shows next.
                posicionActualAnuncios = i + 1;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });


        // Starts the ad timer: the first move comes after 5 s, then one every 3 s.
        cicloAnuncios();
        //---------- SLIDER LOGOS--------------//
        cantidadLogos = jsonLogos == null ? 0 : jsonLogos.length();
        //Asignar valores al array
        if (jsonLogos != null && jsonLogos.length()>0) {
            // Same parsing as for the ads, into a separate pair of index-aligned arrays.
            url_logos = new String[cantidadLogos];
            enlaces_logos = new String[cantidadLogos];
            for (int i = 0; i < cantidadLogos; i++) {
                try {
                    //Obtener datos de los logos
                    String urlImagen = jsonLogos.getJSONObject(i).getString("url_imagen");
                    String enlace = jsonLogos.getJSONObject(i).getString("enlace");
                    //Añadir la info a los array de logos
                    url_logos[i] = urlImagen;
                    enlaces_logos[i] = enlace;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        mViewPagerLogos = findViewById(R.id.logosSlider);
        mViewPagerLogos.setAdapter(new AnunciosSwipeAdapter(this, url_logos, enlaces_logos));
        // Keeps every other logo page loaded, as for the ads.
        mViewPagerLogos.setOffscreenPageLimit(cantidadLogos-1);

        mViewPagerLogos.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the logo timer's next index one past the page now shown, so a manual swipe
                // to page 2 makes the timer go on with page 3.
                posicionActualLogos = i + 1;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // The logo timer starts after 3 s and moves every 2 s, independently of the ad timer.
        cicloLogos();
        // Called last so that loader, host and the account fields read from the intent are all set
        // before the chat request is built.
        verificarNotificación();
    }

    //Método que se encarga de verificar las notificaciones Push
    private void verificarNotificación() {
        // An absent key reads as an empty string, and both values must be non-empty for a chat to
        // be opened.
        SharedPreferences notificacion = getSharedPreferences("datos",MODE_PRIVATE);
        String sesion = notificacion.getString("id_sesion","");
        String id_area = notificacion.getString("id_area","");

        if(!sesion.equals("") && !id_area.equals("")){
            // Both keys are cleared before the request is sent, so recreating this screen does not
            // reopen the same chat, even if the request then fails.
            SharedPreferences.Editor editor = notificacion.edit();
            editor.putString("id_sesion","");
            editor.putString("id_area","");
            editor.apply();
            consultarChat(sesion,id_area);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen-view hit is sent each time the screen returns to the foreground, not only when
        // it is first created.
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The carousel timers end with the screen, so their threads don't keep it alive.
        timerAnuncios.cancel();
        timerLogos.cancel();
    }

    private void likeButtonActivity(){
        // The Graph path combines id_facebook from the intent data with a fixed object id, and the
        // request is made with the current access token.
        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + id_facebook + "/likes/601170306699249",
                new GraphRequest.Callback() {

                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response!=null){
                            Log.d("objectLikes* ",response.toString());
                            try{
                                if(response.getRawResponse()!=null) {

                                    // The raw body is parsed so its "data" array can be checked: a
                                    // non-empty array means the like exists, and an empty one
                                    // shows the popup.
                                    JSONObject jsonR = new JSONObject(response.getRawResponse());

                                    //Validar si tiene el like
                                    if (jsonR.getJSONArray( "data" ).length()>0){
                                        System.out.println("conlike");
                                    }
                                    else{
                                        System.out.println("sinlike");
                                        mostrarLikeBox();
                                    }
                                }
                            } catch (JSONException e){
                                e.printStackTrace();
                            }
                        }else{
                            helper.conectado(getApplicationContext());
                        }
                    }
                });

        // Runs asynchronously; onCompleted comes later, so the popup can appear after the rest of
        // onCreate has finished.
        request.executeAsync();
    }

    private void mostrarLikeBox(){
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the PopupWindow supplies the container.
        final View layout = layoutInflater.inflate(R.layout.like_popup,null);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The popup covers the full display size in pixels and is created with focusable set to
        // false.
        pwindo = new PopupWindow(layout,width, height,false);
        // Showing the popup is posted to the root layout's queue so it happens once that view is
        // attached, because showAtLocation needs the view's window token.
        findViewById(R.id.MainLayoutMenuPrincipal).post(new Runnable() {
            public void run() {
                pwindo.showAtLocation((View) findViewById(R.id.MainLayoutMenuPrincipal), Gravity.CENTER, 0, 0);
                pwindo.setTouchable(true);
                // Outside touches do not dismiss the popup; only the close text inside it does.
                pwindo.setOutsideTouchable(false);

                tvClose = layout.findViewById(R.id.tvCloseLikeButton);
                tvClose.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pwindo.dismiss();
                            }
                        }
                );
            }
        });
    }

    private void inicializarVariables(){
        helper = new HelperApp();
        host = helper.getHost();
        usuarioApp= helper.getUsuarioPost();
        claveApp= helper.getClaveAppPost();
        imgCirculo =  findViewById(R.id.imgCirculos);

        //Obtener dimenciones del layout
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int altoPantalla = displayMetrics.heightPixels;
        int anchoPantalla = displayMetrics.widthPixels;
        //Calcular altura del slider de anuncios
        int altoAnuncios = (anchoPantalla*ALTO/ANCHO);
        anunciosSlider = findViewById(R.id.anunciosSlider);
        // The height is changed before the first layout pass, so the first measure already uses
        // it.
        anunciosSlider.getLayoutParams().height = altoAnuncios;

        imgCerrarSesion = findViewById(R.id.imgCerrarSesion);
        imgCerrarSesion.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getLogOutActivity();
                    }
                }
        );
        // The loader cannot be cancelled, so the user cannot close it with Back or an outside tap
        // while a request is pending; each request callback closes it.
        loader = new ProgressDialog(this);
        loader.setMessage("Cargando...");
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setIndeterminate(true);
        loader.setCancelable(false);
    }

    private void getLogOutActivity(){
        Intent intentLogOut = new Intent(this,CerrarSesion.class);
        // Started for a result with request code 0; onActivityResult examines the returned result
        // code.
        startActivityForResult(intentLogOut,0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded first so that Facebook SDK results reach the callback manager before the local
        // checks.
        callbackManager.onActivityResult(requestCode,resultCode,data);
        //Guardar player id en la BD
        System.out.println("onResultAct");
        System.out.println(requestCode);
        System.out.println(resultCode);
        System.out.println(data);
        // Any activity returning result code 77, whatever its request code, starts the server
        // logout request.
        if(resultCode == 77){
            actualizarIdNotificaciones();
        }
        // For this request code, RESULT_OK only logs a message and changes nothing else.
        if (requestCode == 64209){
            if(resultCode == RESULT_OK){
                System.out.println("cerrarPopUp");
            }
        }
    }

    private void getMainActivity(){
        // Ends the Facebook login session before returning to the start screen.
        LoginManager.getInstance().logOut();
        //Inicia con la actividad MainActivity
        Intent intentLoguin = new Intent(getApplicationContext(), MainActivity.class);
        //Limpia el back stack
        intentLoguin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentLoguin);
        // finish closes this screen even when MainActivity was not already in the task, so Back
        // cannot return to the menu.
        finish();
    }

    //Método que se encarga de enviar el token a travez de una API
    private void actualizarIdNotificaciones() {
        // Shown before the queue and request are set up; both the response callback and the error
        // callback dismiss it.
        loader.show();
        // The queue is created on first use and shared with consultarChat.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        String url = host+"cerrarSesionApp";
        final Map<String , String > params = new HashMap<>();
        params.put("usuario",usuarioApp);
        params.put("password",claveApp);
        params.put("player_id",player_id);
        Log.d("player_id*",String.valueOf(player_id));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Dismissed before the body is read, so a malformed response still
                            // closes the spinner, though no dialog follows.
                            loader.dismiss();
                            String respuesta = response.getString("respuesta");
                            Log.d("responseNotification*", response.toString());
                            // Only the exact value "correcto" signs the user out locally; any
                            // other value offers a retry.
                            if (respuesta.equals("correcto")){
                                getMainActivity();
                            }
                            else{
                                mostrarMensajeReintentar("Error mp01, compruebe su conexión a internet");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loader.dismiss();
                        error.printStackTrace();
                        mostrarMensajeReintentar("Error mp02, compruebe su conexión a internet");
                    }
                }
        );
        // 20 s initial timeout with up to 2 retries; with Volley's default backoff multiplier of
        // 1, each retry doubles the timeout, first to 40 s and then to 80 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    //Mostrar dialogo de reintentar
    private void mostrarMensajeReintentar(String message){
        AlertDialog.Builder mEnviarDialog = new AlertDialog.Builder(this);
        mEnviarDialog.setMessage(message)
                .setNegativeButton("Reintentar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Retrying reissues the whole request with the same fields, so this dialog
                        // can keep reappearing until the server answers "correcto".
                        actualizarIdNotificaciones();
                    }
                }).setTitle("¡Ups!")
                .create();
        mEnviarDialog.show();
    }

    //Timer que mueve el carrusel de anuncios
    private void cicloAnuncios(){
        // Each call starts a new Timer thread; onCreate calls this once and onDestroy cancels the
        // timer.
        timerAnuncios = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's background thread, so the pager is moved on
                // the UI thread, the same thread on which the page listener writes the counter.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The counter wraps before a page is shown: with 3 ads the pages go 0, 1,
                        // 2, then the counter reaches 3, is reset, and page 0 comes next.
                        if (posicionActualAnuncios == cantidadAnuncios) { posicionActualAnuncios = 0; }
                        // The post-increment shows the current index and then advances the
                        // counter; smooth scrolling to a new page fires onPageSelected, which sets
                        // the same next value.
                        mViewPagerAnuncios.setCurrentItem(posicionActualAnuncios++,true);
                    }
                });
            }
        };
        // The first run comes after 5000 ms, then runs follow every 3000 ms with a fixed delay
        // between them.
        timerAnuncios.schedule(timerTask,5000,3000);
    }

    //Timer que mueve el carrusel de logos
    private void cicloLogos(){
        timerLogos = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same wrap rule as for the ads; for example, 2 logos alternate 0, 1, 0,
                        // 1.
                        if (posicionActualLogos == cantidadLogos ) { posicionActualLogos = 0; }
                        mViewPagerLogos.setCurrentItem(posicionActualLogos++,true);
                    }
                });
            }
        };
        // The first run comes after 3000 ms, then one every 2000 ms.
        timerLogos.schedule(timerTask,3000,2000);
    }

    //Consultar Chat desde Push
    /*
     * Validates the session and opens chatConExperto with the chat data
     * @params:
     * String id_sesion --> session identifier
     * String id_area --> area identifier
     * */
    public void consultarChat( final String id_sesion,final String id_area ) {
        // Blocks the screen until the validation response or an error arrives.
        loader.show();
        // Reuses the queue if the logout request already created it; when created here, the queue
        // is bound to the activity context.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        String url = host+"validarSesion";
        // The session and area ids from the push are sent together with the credentials and the
        // Facebook id read in onCreate.
        final Map<String , String > params = new HashMap<>();
        params.put("usuario",usuarioApp);
        params.put("password",claveApp);
        params.put("id_facebook",id_facebook);
        params.put("id_sesion",id_sesion);
        params.put("id_area",id_area);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // hide keeps the dialog object, so later calls can show it again.
                        loader.hide();
                        try {
                            String respuesta = response.getString("respuesta");

                            // There are three outcomes: "correcto" opens the chat, "error" shows
                            // the server's own "mensaje", and any other value shows a fixed
                            // message. A missing field ends in a printed stack trace with no
                            // dialog.
                            if (respuesta.equals("correcto")){
                                String chats = response.getString("chats");
                                int maxCaracteres = response.getInt("max_caracteres");
                                JSONObject experto = response.getJSONObject("experto");
                                String imgExperto = experto.getString("img_experto");
                                String nombre = experto.getString("nombre");
                                String profesion = experto.getString("profesion");
                                String descripcion = experto.getString("descripcion");
                                // The rating arrives as a JSON number and is narrowed to float for
                                // the intent extra.
                                float calificacion = (float) experto.getDouble("calificacion");

                                // The chat screen gets the server data, the ids used for this
                                // request, and nameUser from the launch data.
                                Intent intent = new Intent(MenuPrincipal.this,chatConExperto.class);

                                intent.putExtra("nombre",nombre);
                                intent.putExtra("especialidad",profesion);
                                intent.putExtra("id_sesion",id_sesion);
                                intent.putExtra("data.chat",chats);
                                intent.putExtra("fotoExperto",imgExperto);
                                intent.putExtra("id_facebook",id_facebook);
                                intent.putExtra("id_area",id_area);
                                intent.putExtra("calificacionExperto",calificacion);
                                intent.putExtra("descripcion",descripcion);
                                intent.putExtra("maxLength",maxCaracteres);
                                intent.putExtra("nameUser",nameUser);
                                startActivity(intent);

                            }else if (respuesta.equals("error")){
                                mostrarMensaje(response.getString("mensaje"));
                            }else{
                                mostrarMensaje("Error fm04, compruebe su conexión a internet");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loader.hide();
                        error.printStackTrace();
                        // Network or server errors offer a retry bound to the same session and
                        // area ids.
                        mensajeReintentarPush("Error fm02, compruebe su conexión a internet",id_sesion,id_area);
                    }
                }
        );
        // Same timeout and retry policy as the logout request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    //Mostrar dialogo de mensaje
    private void mostrarMensaje(String message){
        // Informational dialog whose single button only closes it, with no retry.
        AlertDialog.Builder mEnviarDialog = new AlertDialog.Builder(MenuPrincipal.this);
        mEnviarDialog.setMessage(message)
                .setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setTitle("¡Ups!")
                .create();
        mEnviarDialog.show();
    }

    //Mostrar dialogo de reintentar
    private void mensajeReintentarPush(String message,final String id_sesion, final String id_area){
        AlertDialog.Builder mEnviarDialog = new AlertDialog.Builder(MenuPrincipal.this);
        mEnviarDialog.setMessage(message)
                .setNegativeButton("Reintentar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Retry calls consultarChat again with the captured ids; the preferences
                        // were already cleared, so only this dialog can repeat the request.
                        consultarChat(id_sesion,id_area);
                    }
                }).setTitle("¡Ups!")
                .create();
        mEnviarDialog.show();
    }

    /*
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * A public no-argument constructor lets the framework recreate the fragment; the section
         * number is supplied through newInstance instead.
         */
        public PlaceholderFragment(){

        }
        /*
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            // The number is stored in the arguments bundle, which the framework restores with the
            // fragment after recreation.
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_menu_principal, container, false);
            TextView textView = rootView.findViewById(R.id.section_label);
            // Formats the stored number with the section_format string resource.
            textView.setText(getString(R.string.section_format, getArguments().getInt(ARG_SECTION_NUMBER)));
            return rootView;
        }
    }

    /*
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
       public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            switch (position){
                case 0:
                    // Page 0 gets the full launch JSON string held in data, which onCreate sets
                    // before this adapter is created.
                    return fragmentMenu1.newInstance(data);
                case 1:
                    return fragmentMenu2.newInstance();
            }
            // Because getCount returns 2, the pager only asks for positions 0 and 1, so this
            // fallback is reached only when getItem is called directly with another position.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Fixed at two pages, which matches the two indicator images chosen in onPageSelected.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles exist for positions 0 to 2; any other position returns null.
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
            }
            return null;
        }

}
}
