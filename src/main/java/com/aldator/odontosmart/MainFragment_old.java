/*
 * Runs a Facebook sign-in screen and sends the user on to Home or Register depending on what a
 * server says about them. onCreate sets up the helper, the loader and two SDK trackers, and
 * onViewCreated wires the login button and the views. A change to the current profile is the
 * trigger for the main chain: save the profile to SharedPreferences, ask the Graph API for id and
 * email, then POST to the server and open the activity its "respuesta" picks. The loader, the
 * hidden login views, id_facebook and email_usuario are shared along that chain, and the retry
 * dialog restarts it from the Graph query.
 */
package com.aldator.odontosmart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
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
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile-tracker callback touches tv, loginButton, textIngresar and imgBloqueLogin, so it
 * relies on onViewCreated having already set those fields.
 */
public class MainFragment_old extends Fragment {

    Profile profile;
    TextView tv;
    //generamos un callbak con FacebookCallback
    private FacebookCallback<LoginResult> nCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {

            // This only keeps the token. In this class, the Graph query and the server call start
            // from the profile tracker's callback, not from this method.
            token = loginResult.getAccessToken();

        }
        @Override
        public void onCancel() {

            Log.d("VIVZ","onCancel");


        }

        @Override
        public void onError(FacebookException error) {
            Log.d("VIVZ","onError "+error);
            // Login errors show a plain notice with no retry, unlike the errors in the server
            // chain.
            mostrarMensaje("Compruebe su conexión a internet");
        }
    };


    /**
     * This field is written by both the login callback and the token tracker, so it holds
     * whichever token arrived last.
     */
    AccessToken token;
    private CallbackManager mCallbackManager;
    private AccessTokenTracker mTokenTracker;
    private ProfileTracker mProfileTracker;
    private LoginButton loginButton;
    private ProgressDialog loader;
    private RequestQueue requestQueue;
    private HelperApp helper;
    private TextView textIngresar;
    private ImageView imgBloqueLogin;

    private String url_validar_usuario;
    private String id_facebook;
    private String email_usuario;

    private String user_info_key;
    private String name_key;
    private String name_default;
    private String profile_uri_key;
    private String profile_id_key;
    private String player_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised first because the CallbackManager and the trackers created just
        // below depend on it.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        // This creates helper and loader, which onViewCreated and the later request callbacks use.
        // It needs getActivity(), which is non-null in onCreate.
        inicializarVariables();
        mCallbackManager = CallbackManager.Factory.create();
        setupTokenTracker();
        setupProfileTracker();
        // Tracking starts here and stops in onDestroy, so the callbacks can only reach this
        // fragment while it exists.
        mTokenTracker.startTracking();
        mProfileTracker.startTracking();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTokenTracker.stopTracking();
        mProfileTracker.stopTracking();
    }

    private void setupTokenTracker() {
        mTokenTracker = new AccessTokenTracker() {

            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

                // On logout currentAccessToken is null, so token becomes null.
                token = currentAccessToken;
                Log.d("TOKEN",""+currentAccessToken);
            }
        };
    }

    private void setupProfileTracker() {
        mProfileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                //al cerrar sesion no hay perfil
                if (currentProfile == null) {
                    // A null profile means the user logged out. Returning here keeps logout from
                    // starting a server query.
                    return;
                }
                id_facebook = currentProfile.getId();
                // The profile is saved before consultarDatosFacebook because cosultarUsuario later
                // reads the picture URI back through helper.getSharedData under profile_uri_key.
                saveDataProfile(currentProfile);
                tv.setText(constructWelcomeMessage(currentProfile));
                consultarDatosFacebook();
            }
        };
    }



    @Override
    public void onResume() {
        super.onResume();
        // This local variable shadows the profile field, which is never assigned in this class.
        Profile profile = Profile.getCurrentProfile();
        // This sets tv to " " when a profile exists and to "" when none does.
        tv.setText(constructWelcomeMessage(profile));

        if (profile == null){

            Log.d("MENSAJE NULL *","NO LOGUEADO");

        }else{
            // onResume only records the id. It does not start the server query, which runs only
            // from the profile tracker.
            id_facebook = profile.getId();
            Log.d("MENSAJE OK *","LOGUEADO");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        setupTextDetails(view);
        loginButton = view.findViewById(R.id.login_button);
        // The email permission is requested so that the Graph request's "email" field can be
        // filled in.
        loginButton.setReadPermissions("email");
        // If using in a fragment
        loginButton.setFragment(this);
        // Results reach nCallback only because onActivityResult forwards them to mCallbackManager.
        loginButton.registerCallback(mCallbackManager, nCallback);
        textIngresar = view.findViewById(R.id.textIngresarLabel);
        imgBloqueLogin = view.findViewById(R.id.imgBloqueLogin);

        // When helper.conectado reports no connection, the fragment only shows a notice. The login
        // button stays wired and usable.
        if(!helper.conectado(getActivity())){
            Log.d("conectado","no");
            mostrarMensaje("Compruebe su conexión a internet, e inténtelo de nuevo");
        }
        else
        {
            Log.d("conectado","si");
        }
    }

    private void setupTextDetails(View view) {
        tv = view.findViewById(R.id.text_details);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    // pasa el resultado del login al CallbackManager
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, mCallbackManager never sees the login result and nCallback
        // never fires.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    //aqui controlamos como queremos que salga el texto
    private String constructWelcomeMessage(Profile profile) {
        // The message carries no profile data. For example, a logged-in profile gives " " and null
        // gives "".
        StringBuffer stringBuffer = new StringBuffer();
        if (profile != null) {
            stringBuffer.append(" ");
        }
        return stringBuffer.toString();
    }


    public void saveDataProfile(Profile profile){
        // user_info_key names the preferences file, and getSharedData reads from the same file.
        SharedPreferences settings = getActivity().getSharedPreferences(user_info_key,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        if(profile != null){
            id_facebook = profile.getId();
            editor.putString(name_key, profile.getName());
            editor.putString(profile_uri_key, String .valueOf(profile.getProfilePictureUri(800,800)));
            editor.putString(profile_id_key,profile.getId());
            Log.d("TOKEN",""+profile.getId());
            // The profile is stored asynchronously with apply(). Nothing is written when profile
            // is null.
            editor.apply();
        }
    }


    public String getSharedData(String clave){
        SharedPreferences settings = getActivity().getSharedPreferences(user_info_key,Context.MODE_PRIVATE);
        // name_default is the fallback for any missing key, not only for name_key.
        return settings.getString(clave, name_default);
    }

    private void inicializarVariables() {
        helper 		= new HelperApp();
        profile_id_key	   			= helper.PROFILE_ID_KEY;
        // cosultarUsuario POSTs to this endpoint.
        url_validar_usuario = "https://service.example/v2/consultaIdFacebook";
        user_info_key = helper.USER_INFO;
        name_default =  helper.NAME_DEFAULT;
        name_key = helper.NAME_KEY;
        profile_uri_key = helper.PROFILE_URI_KEY;
        // id_facebook and email_usuario start empty and are filled later by the profile and Graph
        // callbacks.
        id_facebook="";

        // Creating a progress dialog
        loader = new ProgressDialog(getActivity());
        // One loader is shared by the Graph query and the server call. It is shown before each
        // request and dismissed in their callbacks.
        loader.setMessage("Cargando...");
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setIndeterminate(true);

        email_usuario = "";

    }

    private void consultarDatosFacebook(){
        Log.d("consulta face main*","hiii");


        //muestra loader y oculta vistas
        loginButton.setVisibility(View.GONE);
        // The login views are hidden so the user cannot start a second login while the loader is
        // showing.
        textIngresar.setVisibility(View.GONE);
        imgBloqueLogin.setVisibility(View.GONE);
        loader.show();

        //consulta los datos del usuario en facebook
        GraphRequest requestface = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(), //trael los datos del usuario
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        // object is null when the Graph request fails. optString returns "" for an
                        // absent field, so an email the user did not grant leaves email_usuario as
                        // "".
                        if (object != null) {
                            email_usuario = object.optString("email");
                            id_facebook = object.optString("id");
                            // The loader stays visible here because cosultarUsuario keeps it up
                            // until the server replies.
                            cosultarUsuario();
                            Log.d("email *",object.optString("email"));
                        } else {
                            //oculta loader de cargando...
                            loader.dismiss();
                            // The loader is dismissed before the dialog so it does not cover it.
                            // Choosing "Reintentar" reruns the Graph query from the start.
                            mostrarMensajeReintentar("Error mf00, compruebe su conexión a internet");
                        }
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,email"); // Parámetros que pedimos a facebook
        requestface.setParameters(parameters);
        // The request runs asynchronously, so this method returns before onCompleted runs.
        requestface.executeAsync();
    }

    private void cosultarUsuario(){

        //muestra loader y oculta vistas
        loginButton.setVisibility(View.GONE);
        textIngresar.setVisibility(View.GONE);
        imgBloqueLogin.setVisibility(View.GONE);
        loader.show();
        //consulta si el usuario ya existe en la base de datos

        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());

        // This reads the picture URI that saveDataProfile stored under profile_uri_key.
        String urlperfil = helper.getSharedData(profile_uri_key,FacebookSdk.getApplicationContext());

        // The request body is the JSON form of this map.
        Map<String,String>params = new HashMap();
        params.put("usuario","usuarioApp");
        params.put("password", "PASSWORD_PLACEHOLDER");
        params.put("id_facebook", email_usuario);
        params.put("player_id", player_id);
        params.put("url_imagen", urlperfil);



        com.android.volley.toolbox.JsonObjectRequest jsonObjectRequest =
                new com.android.volley.toolbox.JsonObjectRequest(Request.Method.POST, url_validar_usuario, new JSONObject(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    loader.dismiss();
                                    // getString throws JSONException when "respuesta" is missing,
                                    // which leads to the catch block and the mf01 retry dialog.
                                    // For example, the reply {"ok":1} ends up there.
                                    String respuesta = response.getString("respuesta");
                                    Log.d("response main*",response.toString());
                                    // "existe" opens Home, "no_existe" opens Register, and any
                                    // other value shows a retry dialog.
                                    if(respuesta.equals("existe")){
                                        //enviar a la actividad de juego
                                        Intent intent = new Intent(getActivity().getApplicationContext(), Home.class);
                                        // The whole server reply is passed as a JSON string for
                                        // Home to read.
                                        intent.putExtra("app.data", response.toString());
                                        //inicia actividad
                                        startActivity(intent);
                                        //cierra la actividad
                                        getActivity().finish();

                                    }
                                    else if(respuesta.equals("no_existe")){
                                        //enviar a register para registrarse en el juego
                                        Log.d("USUARIO main*",respuesta);
                                        // Register gets the server reply together with the id and
                                        // email taken from the Graph response.
                                        Intent intent = new Intent(getActivity().getApplicationContext(), Register.class);
                                        intent.putExtra("app.data",response.toString());
                                        intent.putExtra("app.id_facebook", id_facebook); //id relacionado con facebook y api gameapp
                                        intent.putExtra("app.email_facebook",email_usuario);//correo obtenido de facebook
                                        //inicia actividad
                                        startActivity(intent);
                                        //cierra la actividad
                                        getActivity().finish();
                                    }
                                    else{
                                        // The loader is already dismissed at the top of
                                        // onResponse, so only the dialog appears here.
                                        mostrarMensajeReintentar("Error mf01, compruebe su conexión a internet");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mostrarMensajeReintentar("Error mf01, compruebe su conexión a internet");
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(com.android.volley.VolleyError error) {
                                // Network and HTTP errors reach this listener instead of
                                // onResponse.
                                loader.dismiss();
                                error.printStackTrace();
                                //si algo sale mal entonces muestra un alert de error
                                mostrarMensajeReintentar("Error mf02, compruebe su conexión a internet");
                            }
                        });
        // agrega un el json a una cola
        requestQueue.add(jsonObjectRequest);
    }


    /**
     * The single "Aceptar" button only closes the dialog and starts nothing.
     */
    private void mostrarMensaje(String mensaje){
        android.app.AlertDialog.Builder builder;
        builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setMessage(mensaje)
                .setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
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
     * The "Reintentar" button restarts the whole chain from the Graph query, not just the server
     * POST.
     */
    private void mostrarMensajeReintentar(String mensaje){
        android.app.AlertDialog.Builder builder;
        builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setMessage(mensaje)
                .setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Reintentar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // consultarDatosFacebook hides the views and shows the loader again before
                        // requesting.
                        consultarDatosFacebook();
                    }
                })
                .setTitle("¡Ups!")
                .create();
        builder.show();
    }


}
