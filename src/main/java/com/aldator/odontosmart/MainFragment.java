/*
 * Drives the login screen: it signs the user in through the Facebook SDK, reads the account's id
 * and email from the Graph API, then posts them to the app's user-validation service and opens
 * either the main menu or the registration screen depending on the reply. On creation it may
 * instead hand off at once to a URL or chat session saved in the "datos" preferences, finishing
 * the activity. Two SDK trackers, the login button callback and onResume all feed into
 * consultarDatosFacebook, which chains into cosultarUsuario. A shared non-cancelable
 * ProgressDialog is shown before each network step and dismissed on every outcome that reaches a
 * dialog or another screen.
 */
package com.aldator.odontosmart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment {

    private AccessTokenTracker mTokenTracker;
    private ProfileTracker mProfileTracker;
    /**
     * Kept current by both the login callback and the token tracker; the Graph request itself
     * reads AccessToken.getCurrentAccessToken() instead.
     */
    AccessToken token;
    private CallbackManager mCallbackManager;
    private FacebookCallback<LoginResult> nCallback;
    private LoginButton loginButton;

    private HelperApp helper;
    private String name_key;
    private String profile_uri_key;
    private String profile_id_key;
    private String url_validar_usuario;
    private String user_info_key;
    private String host;
    private TextView textIngresarLabel;
    private ImageView imgBloqueLogin;

    TextView tv;
    /**
     * Starts as "" and is overwritten from the profile in onResume or saveDataProfile, and from
     * the Graph reply; the last of these is what gets posted.
     */
    private String id_facebook;
    private String name_default;
    private RequestQueue requestQueue;
    private SharedPreferences sharedPreferences;
    /**
     * Created in inicializarVariables as an indeterminate spinner with cancel disabled, so the
     * user cannot dismiss it while a request is pending.
     */
    private ProgressDialog loader;
    Profile profile;
    private String usuarioApp;
    private String claveApp;
    private String email_usuario;
    private int version;
    private String player_id;
    private String urlEvento;
    SharedPreferences preferencias;
    String url;


    private Context context;

    /**
     * The callback is built here but touches loginButton and textIngresarLabel, so it is only
     * valid once onViewCreated has assigned those views; it is registered with the button there.
     */
    public MainFragment() {
        // Required empty public constructor

        nCallback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Hides the login controls right away; the profile tracker then fires for the new
                // profile and starts the data query.
                token=loginResult.getAccessToken();
                loginButton.setVisibility(View.GONE);
                textIngresarLabel.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {
                Log.d("VIVZ","onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("VIVZ","onError "+ error);
                mostrarMensaje("Error mf03, compruebe su conexión a internet");
            }
        };
    }

    @Override
    public void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The SDK is initialised before the trackers are created, because they depend on it.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        // Runs first because it sets context and helper, which later steps use, and may finish the
        // activity to open a pending URL or chat.
        inicializarVariables();
        // Must exist before onViewCreated, which registers the login button against it.
        mCallbackManager = CallbackManager.Factory.create();
        setupTokenTracker();
        setupProfileTracker();
        mTokenTracker.startTracking();
        mProfileTracker.startTracking();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the trackers so their callbacks no longer run against a destroyed fragment.
        mTokenTracker.stopTracking();
        mProfileTracker.stopTracking();
    }

    //Creación del Token (Obteniendo datos de facebook)
    private void setupTokenTracker() {
        mTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                token=currentAccessToken;
                Log.d("TOKEN", currentAccessToken+"");
            }
        };
    }

    //Guardado de datos del perfil
    private void setupProfileTracker() {

        mProfileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                // Fires on login and logout; on logout currentProfile is null, so nothing is saved
                // and no query starts.
                saveDataProfile(currentProfile);
                tv.setText(constructWelcomeMessage(currentProfile));
                // The getActivity() check prevents starting a query while the fragment is
                // detached, since the query and its dialogs need the activity.
                if(currentProfile!=null&&getActivity()!=null) {
                    consultarDatosFacebook();
                }
            }
        };

    }

    @Override
    public void onResume() {
        super.onResume();

        //Al acceder a la vista obtengo la información del perfil de facebook
        Profile profile = Profile.getCurrentProfile();
        tv.setText(constructWelcomeMessage(profile));
        if(profile!=null){
            id_facebook=profile.getId();
            loginButton.setVisibility(View.GONE);
            textIngresarLabel.setVisibility(View.GONE);
            imgBloqueLogin.setVisibility(View.GONE);
            consultarDatosFacebook();
            Log.d("MENSAJE OK *","LOGUEADO");
        } else{
            Log.d("MENSAJE NULL *", "NO LOGUEADO");
        }
    }

    //GET Solicitar Datos
    private void consultarDatosFacebook(){

        Log.d("consulta face main*","hiii");
        // The login controls are hidden here as well as in the callers, because the retry dialog
        // can call this method directly.
        loginButton.setVisibility(View.GONE);
        textIngresarLabel.setVisibility(View.GONE);
        imgBloqueLogin.setVisibility(View.GONE);
        loader.show();
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                //Recuperando correo electrónico
                if (object != null) {
                    Log.d("object* ", object.toString());
                    email_usuario = object.optString("email");
                    id_facebook= object.optString("id");
                    Log.d("id_facebook",id_facebook);
                    Log.d("email* ", email_usuario);
                    Log.d("urlfragment","pausar");
                    // Only the Graph success path reaches the server validation, so id_facebook
                    // and email_usuario are always set from this reply before the POST.
                    cosultarUsuario();
                } else {
                    if (!helper.conectado(getActivity())) {
                        loader.dismiss();
                        mostrarMensajeReintentar("Error mf04, compruebe su conexión a internet, e inténtelo de nuevo");
                    } else {
                        loader.dismiss();
                        // When online but the Graph reply is unusable, the login is cleared and
                        // the activity restarts from its own intent, which brings back the login
                        // button.
                        LoginManager.getInstance().logOut();
                        Intent intent = getActivity().getIntent();
                        getActivity().finish();
                        startActivity(intent);
                    }
                }
            }
        });
        Bundle parameters = new Bundle();
        // The email field is only returned because the button asks for the "email" read
        // permission; without it optString yields "".
        parameters.putString("fields", "id,name,link,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    //Ciclo de vida de vista
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    //Ciclo de vida de vista
    @Override
    public void onViewCreated(@NonNull @org.jetbrains.annotations.NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        setupTextDetails(view);
        loginButton=view.findViewById(R.id.login_button);
        loginButton.setReadPermissions("email");
        loginButton.setFragment(this);
        loginButton.registerCallback(mCallbackManager, nCallback);
        textIngresarLabel=view.findViewById(R.id.textIngresarLabel);
        imgBloqueLogin= view.findViewById(R.id.imgBloqueLogin);

        // Only a notice; when offline the retry button calls consultarDatosFacebook.
        if(!helper.conectado(getActivity())){
            Log.d("conectado","no");
            mostrarMensajeReintentar("Compruebe su conexión a internet, e inténtelo de nuevo");
        }else{
            Log.d("conectado","si");
        }
    }

    private void setupTextDetails(View view) {
        tv = view.findViewById(R.id.text_details);
    }

    @Override
    public void onActivityCreated(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the login activity's result to the CallbackManager; without this, nCallback would
        // never receive success, cancel or error.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    //Mensaje de bienvenida: un espacio si hay perfil, vacío si no.
    @NonNull
    @NotNull
    private String constructWelcomeMessage(Profile profile) {
        // The profile's name is never used, so the text view shows either one space or nothing.
        StringBuffer stringBuffer = new StringBuffer();
        if (profile != null) {
            stringBuffer.append(" ");
        }
        return stringBuffer.toString();
    }

    //Guardando datos de perfil
    public void saveDataProfile(Profile profile){
        // Requires context, which inicializarVariables sets in onCreate; the preferences file name
        // and keys come from HelperApp.
        sharedPreferences = context.getSharedPreferences(this.user_info_key,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Log.d("shared_profile", profile+"");
        // For a null profile the editor is opened but never applied, so values saved earlier stay
        // in place.
        if (profile != null) {
            id_facebook=profile.getId();
            editor.putString(this.name_key, profile.getName());
            // Stores the picture URI at 800x800 pixels; cosultarUsuario reads it back through
            // helper.getSharedData under the same key.
            editor.putString(this.profile_uri_key, String.valueOf(profile.getProfilePictureUri(800,800)));
            editor.putString(this.profile_id_key, profile.getId());
            Log.d("profile_id", profile.getId()+"");
            editor.apply();
        }
    }

    private void inicializarVariables(){
        context = getActivity();
        this.helper= new HelperApp();
        this.host = this.helper.getHost();
        usuarioApp=helper.getUsuarioPost();
        claveApp=helper.getClaveAppPost();
        // The preference keys and the validation URL are copied from HelperApp, so saveDataProfile
        // and cosultarUsuario read and write the same entries.
        this.profile_id_key=this.helper.PROFILE_ID_KEY;
        this.url_validar_usuario=this.helper.URL_VALIDAR_USUARIO;
        this.user_info_key=this.helper.USER_INFO;
        this.name_default=this.helper.NAME_DEFAULT;
        this.name_key=this.helper.NAME_KEY;
        this.profile_uri_key=this.helper.PROFILE_URI_KEY;
        id_facebook="";
        loader=new ProgressDialog(getActivity());
        loader.setMessage("Cargando...");
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setIndeterminate(true);
        loader.setCancelable(false);
        email_usuario="";

        NotificacionRecibida notificacionRecibida=new NotificacionRecibida(getActivity());
        NotificacionActualizarChat notificacionActualizarChat=new NotificacionActualizarChat(getActivity());
        notificacionRecibida.context=getActivity();
        notificacionActualizarChat.context=getActivity();
        // The "datos" preferences hold a pending URL and a pending chat session; each is removed
        // with commit() right after use so that the next launch does not repeat the jump.
        preferencias = getActivity().getSharedPreferences("datos", Context.MODE_PRIVATE);

        url = preferencias.getString("url", "");
        String id_sesion = preferencias.getString("id_sesion", "");
        String id_area = preferencias.getString("id_area", "");

        // A stored URL is opened in an external viewer and the host activity finishes. The session
        // check below still runs afterwards, so both jumps can happen.
        if(url!=""){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
            preferencias.edit().remove("url").commit();
            getActivity().finish();
        }

        // The chat screen opens only when both id_sesion and id_area are non-empty; its area extra
        // is always "".
        if(!id_sesion.equals("") && !id_area.equals("")){


            Intent intent = new Intent(context, chatConExperto.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("id_sesion", id_sesion);
            intent.putExtra("id_area", id_area);
            intent.putExtra("area", "");
            startActivity(intent);
            preferencias.edit().remove("id_sesion").commit();
            preferencias.edit().remove("id_area").commit();
            getActivity().finish();
        }

    }
    //POST Solicitar Datos
    //Consultar en el servicio, si la información del usuario de facebook, se encuentra en la base de datos de app.
    private void cosultarUsuario(){
        loginButton.setVisibility(View.GONE);
        textIngresarLabel.setVisibility(View.GONE);
        imgBloqueLogin.setVisibility(View.GONE);
        loader.show();
        // The queue is built once on first use and reused by later retries.
        if (requestQueue == null) requestQueue= Volley.newRequestQueue(getActivity().getApplicationContext());
        // The image URL comes from preferences written by saveDataProfile, not from the profile
        // object in memory.
        String profileUri = this.helper.getSharedData(profile_uri_key, getActivity().getApplicationContext());
        version = this.helper.getVersion(getActivity().getApplicationContext());
        HashMap<String, String> params= new HashMap<String,String>();
        params.put("usuario",usuarioApp);
        params.put("password",claveApp);
        params.put("id_facebook",id_facebook);
        params.put("player_id",player_id);
        params.put("url_imagen",profileUri);
        // Every value is sent as a string, version included; for example a version of 12 is posted
        // as "12".
        params.put("version",version+"");
        System.out.println("usuario="+usuarioApp+"&password=***"+"&id_facebook="+id_facebook+"&player_id="+player_id+"&url_imagen="+profileUri+"&version="+version);
        Log.d("Loquecarga","usuario="+usuarioApp+"&password=***"+"&id_facebook="+id_facebook+"&player_id="+player_id+"&url_imagen="+profileUri+"&version="+version);
        Log.d("URL: ",url_validar_usuario);
        System.out.println("URL: "+url_validar_usuario);
        // Posts the map as a JSON body; the reply must be a JSON object with a "respuesta" string.
        final JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url_validar_usuario, new JSONObject(params),
                new Response.Listener<JSONObject>(){
            public void onResponse(JSONObject response) {
                try {
                    // Dismissed first, so every branch below, including the JSON error, leaves no
                    // spinner behind.
                    loader.dismiss();

                    String respuesta=response.getString("respuesta");
                    Log.d("response*",response.toString());
                    Log.d("usuarioExiste*","usuario"+respuesta.equals("existe"));
                    // "existe" opens the main menu, passing the whole reply plus
                    // previa_actividad="main_fragment"; "no_existe" opens registration with the
                    // reply, id and email; any other value shows the retry dialog.
                    if (respuesta.equals("existe")){
                        Log.d("response* 2","response* 2");
                        Intent intent= new Intent(getActivity().getApplicationContext(),MenuPrincipal.class);
                        response.put("previa_actividad","main_fragment");
                        intent.putExtra("app.data",response.toString());
                        startActivity(intent);
                        getActivity().finish();
                    }else if(respuesta.equals("no_existe")){
                        Log.d("USUARIOmain*",respuesta);
                        Intent intent= new Intent(getActivity().getApplicationContext(),Register.class);
                        intent.putExtra("app.data",response.toString());
                        intent.putExtra("app.id_facebook",id_facebook);
                        intent.putExtra("app.email_facebook", email_usuario);
                        startActivity(intent);
                        getActivity().finish();
                    }else {
                        mostrarMensajeReintentar("Error mf01, compruebe su conexión a internet");
                    }

                } catch (JSONException e) {
                    Log.d("error",e.toString());
                    e.printStackTrace();
                    mostrarMensajeReintentar("Error mf01, compruebe su conexión a internet");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("URL: ",error.toString());
                System.out.println("URL: "+error);
                loader.dismiss();
                error.printStackTrace();
                mostrarMensajeReintentar("Error mf02, compruebe su conexión a internet");
            }
        });
        // Each attempt waits 20000 ms and up to 2 retries follow. With Volley's default backoff
        // multiplier of 1, the timeouts grow to 40000 and then 80000 ms, for at most three
        // attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(jsonObjectRequest);
    }
    //Mensaje de error.
    private void mostrarMensaje(String mensaje){
        // A plain notice whose single "Aceptar" button closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(mensaje)
                .setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setTitle("¡Ups!").create();
        builder.show();
    }

    //Mensaje de reintentar.
    private void mostrarMensajeReintentar(String mensaje){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog cannot be cancelled and has only "Reintentar", so the user leaves it only by
        // rerunning the whole chain: the Graph request first, then the server check.
        builder.setCancelable(false);
        builder.setMessage(mensaje)
                .setPositiveButton("Reintentar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        consultarDatosFacebook();
                    }
                }).setTitle("¡Ups!").create();
        builder.show();
    }

    //Direcciona al MainActivity.
    private void getMainActivity(){
        Intent intent= new Intent(getActivity().getApplicationContext(),MainActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

}
