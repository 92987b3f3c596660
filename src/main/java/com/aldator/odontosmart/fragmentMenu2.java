/*
 * The fragment builds a menu of tappable frames whose icons and actions depend on how many entries
 * the "iconos" array holds inside the hosting activity's "app.data" intent extra. On activity
 * creation it reads the host and credentials from HelperApp, prepares a modal loader, wires click
 * listeners on four frames, parses the icon count and has fragmentMenu1.addFragment fill the
 * frames. A click either opens a URL or starts a Facebook Graph "me" request. That request's
 * callback reads the shared vista field to choose a Volley POST for the library or the wall, and a
 * successful reply launches the matching activity with server data. Failures show dialogs whose
 * retry restarts the Facebook step.
 */
package com.aldator.odontosmart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fragmentMenu2 extends Fragment implements View.OnClickListener{
    private FrameLayout frameSitioMovil,frameMult,frameMenu2Dynamic1,frameMenu2Dynamic2;
    /**
     * Static, so every instance shares it; assigned in onCreateView, which runs before
     * onActivityCreated passes it to addFragment.
     */
    private static Context mContext;

    /**
     * Filled by stringDataToJson; contadorIconos is its length, or stays 0 when parsing fails, and
     * it selects both the frame layout and each frame's click action.
     */
    private JSONArray jsonIconos = new JSONArray();
    private int contadorIconos = 0;
    /**
     * vista holds the pending action name so the asynchronous Facebook callback and the "facebook"
     * retry know which backend call to make; host and both credentials come from HelperApp.
     */
    private String host,usuarioApp,claveApp,id_facebook, email_usuario,vista;
    private ProgressDialog loader;
    /**
     * Created on the first backend request and reused by later ones.
     */
    private RequestQueue requestQueue;
    private String data;
    String url_evento;
    /**
     * Starts at a default address and is replaced by "url_multi" from the intent data when that
     * parses; getSitioMultiplicadores passes it on.
     */
    String url;
    private HelperApp helper;

    /**
     * The framework recreates fragments through a public no-argument constructor, so it must stay.
     */
    public fragmentMenu2()
    {
        //constructor vacio obligatorio
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = this.getActivity().getApplicationContext();
        return inflater.inflate(R.layout.fragment_menu2, container, false);
    }

    /**
     * Attaches an empty argument Bundle; nothing here reads arguments.
     */
    public static fragmentMenu2 newInstance()
    {
        fragmentMenu2 fragment = new fragmentMenu2();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the action before the request so the callback can read it, and shows the loader,
     * which onActivityCreated must already have created. The id and email from the reply feed the
     * backend call; a null object dismisses the loader and offers a retry under area "facebook",
     * which repeats the same vista.
     */
    private void consultarDatosFacebook(final String nuevaVista) {

        Log.d("consulta face main*", "hiii");
        vista = nuevaVista;
        loader.show();
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response)  {
                        if(object != null) {
                            email_usuario = object.optString("email");
                            id_facebook = object.optString("id");
                            // These strings must match exactly, including the spelling
                            // "cosultarBiblioteca", what onClick and mostrarMensajeReintentar pass
                            // in.
                            if(vista.equals("cosultarBiblioteca")){
                                cosultarBiblioteca();
                            }
                            if(vista.equals("consultarMuro")){
                                consultarMuro();
                            }
                            Log.d("email *", object.optString("email"));
                        } else {
                            loader.dismiss();
                            mostrarMensajeReintentar("Error fm00, compruebe su conexión a internet","facebook");
                        }
                    }
                });
        // Requests id, name, link and email, though only id and email are read.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * POSTs a JSON body with usuario, password and id_facebook to host + "obtenerBiblioteca";
     * id_facebook must already hold the value set by the Facebook callback. "correcto" opens
     * BibliotecaHome with the "biblioteca" field, "sin_biblioteca" and "error" show the server's
     * mensaje, and any other answer shows fm01.
     */
    private void cosultarBiblioteca() {
        loader.show();
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        String url = this.host + "obtenerBiblioteca";
        Map<String, String> params = new HashMap<String, String>();
        params.put("usuario", usuarioApp);
        params.put("password", claveApp);
        params.put("id_facebook", id_facebook);
        Log.d("Parametros:", params.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // hide keeps the same dialog object, so later show calls reuse it.
                loader.hide();
                try {
                    // A missing key throws JSONException, which is only printed, so no dialog
                    // appears and the loader stays hidden.
                    String respuesta = response.getString("respuesta");
                    Log.d("fragment menu 1*", response.toString());
                    if (respuesta.equals("correcto")) {
                        String biblioteca = response.getString("biblioteca");
                        getActivityBiblioteca(biblioteca);
                    } else if (respuesta.equals("sin_biblioteca")) {
                        mostrarMensaje(response.getString("mensaje"));
                    } else if (respuesta.equals("error")) {
                        mostrarMensaje(response.getString("mensaje"));
                    } else {
                        mostrarMensaje("Error fm01, compruebe su conexión a internet");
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
                mostrarMensajeReintentar("Error fm02, compruebe su conexión a internet","biblioteca");
            }
        });
        // A 20000 ms timeout with 2 retries allows up to three attempts, each retry's timeout
        // growing by the default backoff multiplier, before the error listener runs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }


    /**
     * Creates a fragmentMenu1 instance only to call its addFragment for each frame id with an icon
     * and label. A count of 1 fills three frames, 2 fills four, and any other count, including 0,
     * fills two. This mapping must stay aligned with onClick: with a count of 2, FrameSitioMovil
     * shows the wall icon, and tapping it runs the wall request.
     */
    public void addDinamicLayoutFragment2(){
        Log.d("LayoutFragment2", "LayoutFragment2" + jsonIconos.length());
        fragmentMenu1 newFragment = new fragmentMenu1();
        switch (contadorIconos) {
            case 1:
                newFragment.addFragment(R.id.FrameSitioMovil,R.drawable.icon_biblioteca,R.string.label_biblioteca,mContext,getActivity(),getResources());
                newFragment.addFragment(R.id.FrameMult,R.drawable.icon_sitio_movil,R.string.label_sitio_movil,mContext,getActivity(),getResources());
                newFragment.addFragment(R.id.FrameMenu2Dynamic1,R.drawable.multiplicadores,R.string.label_referid,mContext,getActivity(),getResources());
                break;
            case 2:
                newFragment.addFragment(R.id.FrameSitioMovil,R.drawable.icon_muro,R.string.label_clasificados,mContext,getActivity(),getResources());
                newFragment.addFragment(R.id.FrameMult,R.drawable.icon_biblioteca,R.string.label_biblioteca,mContext,getActivity(),getResources());
                newFragment.addFragment(R.id.FrameMenu2Dynamic1,R.drawable.icon_sitio_movil,R.string.label_sitio_movil,mContext,getActivity(),getResources());
                newFragment.addFragment(R.id.FrameMenu2Dynamic2,R.drawable.multiplicadores,R.string.label_referid,mContext,getActivity(),getResources());
                break;
            default:
                newFragment.addFragment(R.id.FrameSitioMovil,R.drawable.icon_sitio_movil,R.string.label_sitio_movil,mContext,getActivity(),getResources());
                newFragment.addFragment(R.id.FrameMult,R.drawable.multiplicadores,R.string.label_referid,mContext,getActivity(),getResources());
                break;
        }
    }

    /**
     * Maps area to the call to repeat: "biblioteca" and "muro" restart the matching Facebook
     * lookup, "facebook" reuses the stored vista, and any other value only closes the dialog.
     */
    private void mostrarMensajeReintentar(String mensaje,final String area) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setMessage(mensaje)
                .setNegativeButton("Reintentar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if(area.equals("biblioteca")){
                            consultarDatosFacebook("cosultarBiblioteca");
                        }else if(area.equals("muro")){
                            consultarDatosFacebook("consultarMuro");
                        }else if(area.equals("facebook")){
                            consultarDatosFacebook(vista);
                        }
                    }
                })
                .setTitle("¡Ups!");

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Plain notice whose single button just closes it.
     */
    private void mostrarMensaje(String mensaje) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setMessage(mensaje)
                .setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setTitle("¡Ups!");

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * The order matters: the loader must exist before any click, and the icon count must be parsed
     * before addDinamicLayoutFragment2 reads it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        helper = new HelperApp();
        host = helper.getHost();
        usuarioApp = helper.getUsuarioPost();
        claveApp = helper.getClaveAppPost();

        // Not cancelable, so it can only be closed by the hide and dismiss calls in the callbacks.
        loader = new ProgressDialog(getActivity());
        loader.setMessage("Cargando...");
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setIndeterminate(true);
        loader.setCancelable(false);

        // Frames are looked up in the activity's view tree; all four must exist there or
        // setOnClickListener throws NullPointerException.
        frameMult = getActivity().findViewById(R.id.FrameMult);
        frameSitioMovil = getActivity().findViewById(R.id.FrameSitioMovil);
            frameSitioMovil.setOnClickListener(this);
            frameMult.setOnClickListener(this);
        frameMenu2Dynamic1 = getActivity().findViewById(R.id.FrameMenu2Dynamic1);
            frameMenu2Dynamic1.setOnClickListener(this);
        frameMenu2Dynamic2 = getActivity().findViewById(R.id.FrameMenu2Dynamic2);
            frameMenu2Dynamic2.setOnClickListener(this);

        // If parsing throws JSONException, url keeps the default set just before.
        data = getActivity().getIntent().getStringExtra("app.data");
        url = "http://sitio-profesional.example/";
        try {
            JSONObject jdata = new JSONObject(data);
            url = jdata.getString("url_multi");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The same extra is read again and parsed for the icon count before the frames are filled.
        String stringData = getActivity().getIntent().getStringExtra("app.data");
        System.out.println("fragment2 " + stringData);
        stringDataToJson(stringData);
        addDinamicLayoutFragment2();
    }

    /**
     * getJSONArray throws when "iconos" is missing or not an array; the broad catch only logs, so
     * contadorIconos keeps its previous value, 0 on first use.
     */
    private void stringDataToJson(String data) {
        try {
            JSONObject jsonData = new JSONObject(data);
            jsonIconos = jsonData.getJSONArray("iconos");
            if (jsonIconos == null) {
                contadorIconos = 0;
            } else {
                contadorIconos = jsonIconos.length();
            }
        } catch (Exception e) {
            Log.d("stringDataToJson Error", e.getMessage());
        }
    }

    /**
     * Same table as addDinamicLayoutFragment2. With a count of 1, FrameSitioMovil opens the
     * library, FrameMult and FrameMenu2Dynamic1 open URLs, and FrameMenu2Dynamic2 does nothing.
     * With a count of 2, the four frames run wall, library, URL, URL. Any other count gives URLs
     * on the first two frames and no action on the others.
     */
    @Override
    public void onClick(View v) {
        if(v == frameSitioMovil) {
            switch (contadorIconos) {
                case 0:
                default:
                    openUrl("http://sitio-profesional.example/");
                    break;
                case 1:
                    consultarDatosFacebook("cosultarBiblioteca");
                    break;
                case 2:
                    consultarDatosFacebook("consultarMuro");
                    break;
            }
        }
        else if (v == frameMult) {
            switch (contadorIconos) {
                case 0:
                default:
                    openUrl("http://invitados.example/");
                    break;
                case 1:
                    openUrl("http://sitio-profesional.example/");
                    break;
                case 2:
                    consultarDatosFacebook("cosultarBiblioteca");
                    break;
            }
        }
        else if (v == frameMenu2Dynamic1) {
            // No default branch: for counts the layout leaves unfilled, a tap does nothing.
            switch (contadorIconos) {
                case 1:
                    openUrl("http://invitados.example/");
                    break;
                case 2:
                    openUrl("http://sitio-profesional.example/");
                    break;
            }
        }
        else if (v == frameMenu2Dynamic2) {
            switch (contadorIconos) {
                case 2:
                    openUrl("http://invitados.example/");
                    break;
            }
        }
    }

    /**
     * Same request shape as cosultarBiblioteca against "obtenerMuro". Here any answer other than
     * "correcto" shows fm03, and success passes the whole response string to MuroHome.
     */
    private void consultarMuro() {
        loader.show();
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        String url = this.host + "obtenerMuro";
        Map<String, String> params = new HashMap<String, String>();
        params.put("usuario", usuarioApp);
        params.put("password", claveApp);
        params.put("id_facebook", id_facebook);
        Log.d("Parametros:", params.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loader.hide();
                try {
                    String respuesta = response.getString("respuesta");
                    if (respuesta.equals("correcto")) {
                        getActivityMuro(response.toString());
                    } else {
                        mostrarMensaje("Error fm03, compruebe su conexión a internet");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                loader.hide();
                error.printStackTrace();
                mostrarMensajeReintentar("Error fm04, compruebe su conexión a internet","muro");
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    private void getActivityMuro(String response) {
        Intent i = new Intent(getActivity(), MuroHome.class);
        i.putExtra("app.data", response);
        startActivity(i);
    }

    /**
     * Hands the URI to whichever installed app handles ACTION_VIEW.
     */
    public void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Opens SitioWeb with the url field in "app.url"; getActivitySitioMovil opens it with no
     * extra.
     */
    private void getSitioMultiplicadores() {
        Intent i = new Intent(getActivity(),SitioWeb.class);
        i.putExtra("app.url", url);
        startActivity(i);
    }

    private void getActivitySitioMovil() {
        Intent i = new Intent(getActivity(),SitioWeb.class);
        startActivity(i);
    }

    /**
     * Takes its context from FacebookSdk rather than the fragment.
     */
    public void toast(String mensaje){
        Toast.makeText(FacebookSdk.getApplicationContext(), mensaje,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes only the response's "biblioteca" string as "app.data".
     */
    private void getActivityBiblioteca(String biblioteca){

        Intent i = new Intent(getActivity(), BibliotecaHome.class);
        i.putExtra("app.data", biblioteca);
        startActivity(i);
    }
}
