/*
 * Shows the community list of answered expert chats and opens a single chat on request. On every
 * resume the fragment posts credentials and the Facebook id to the "obtenerSesiones" endpoint. It
 * keeps the JSON text of a "correcto" reply, then parses it into a ContenidoListViewComunidad
 * array for AdaptadorListViewComunidad, passing itself as the IExpComunidadFragment callback.
 * Calls back into verChat post to "obtenerChat" and start chatConExperto with the expert data as
 * extras. A network failure in either request shows a retry dialog, which picks the request to
 * repeat by whether the chat id is empty. Both requests share one lazily built Volley queue and
 * one progress dialog.
 */
package com.aldator.odontosmart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpComunidadFragment extends Fragment implements IExpComunidadFragment {
    /**
     * Bundle key under which newInstance stores the Facebook id and onCreate reads it back.
     */
    private static final String ID_FACEBOOK = "idfacebook";

    private String id_facebook;
    private ListView lv;
    /**
     * JSON text of the last "correcto" reply from obtenerSesiones, parsed again by
     * inicializarVariables.
     */
    private String dataExperto;
    RequestQueue requestQueue;
    String usuarioApp;
    String claveApp;
    ProgressDialog loader;
    String host;
    HelperApp helper;

    /**
     * Puts the id into the fragment arguments rather than a field, so it comes back in onCreate
     * when the system recreates the fragment.
     */
    public static ExpComunidadFragment newInstance(String id_facebook) {
        ExpComunidadFragment fragment = new ExpComunidadFragment();
        Bundle args = new Bundle();
        args.putString(ID_FACEBOOK, id_facebook);
        fragment.setArguments(args);
        return fragment;
    }

    public ExpComunidadFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id_facebook = getArguments().getString(ID_FACEBOOK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exp_comunida, container, false);
    }

    /**
     * Builds the loader and reads host and credentials from HelperApp. This must run before
     * onResume, which sends a request that uses all of them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loader = new ProgressDialog(getActivity());
        loader.setMessage("Cargando...");
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setIndeterminate(true);
        // Not cancelable, so the user cannot close the spinner while a request is pending; only
        // the response and error listeners hide it.
        loader.setCancelable(false);

        helper = new HelperApp();
        host = helper.getHost();
        usuarioApp = helper.getUsuarioPost();
        claveApp = helper.getClaveAppPost();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched again on every resume, so returning from the chat screen reloads it.
        cosultarExperto();
    }

    /**
     * Parses dataExperto in two passes. The first pass adds up the "chats" lengths of every
     * community group to size the array exactly. The second pass fills it in order. Example:
     * groups with 2, 0 and 1 chats give an array of 3, and only the entry from the third group
     * gets separador true.
     */
    private void inicializarVariables() {
        lv = getActivity().findViewById(R.id.listV_comunidad);
        try {
            comunidad = new JSONObject(dataExperto).getJSONArray("comunidad");
            int totalchats = 0;
            for (int i = 0; i < comunidad.length(); i++) {
                JSONArray chats = comunidad.getJSONObject(i).getJSONArray("chats");

                if(chats.length()>0){
                    totalchats = totalchats+chats.length();
                }
            }
            ContenidoListViewComunidad[] data = new ContenidoListViewComunidad[totalchats];
            int total = 0;
            boolean separador=false;
            boolean hayInformacion=false;
            for (int i = 0; i < comunidad.length(); i++) {
                JSONArray chats = comunidad.getJSONObject(i).getJSONArray("chats");
                // Every group after the first starts with the separator flag set. It is cleared
                // once that group's first chat is stored, so the flag marks only the first row of
                // each later group.
                if(i>0)
                    separador = true;

                if(chats.length()>0){
                    hayInformacion=true;
                    for(int j=0;j<chats.length();j++){
                        String id_chat = chats.getJSONObject(j).getString("id_chat");
                        JSONObject msg_estudiante = chats.getJSONObject(j).getJSONObject("mensaje_estudiante");
                        String fecha = msg_estudiante.getString("fecha");
                        // Keeps the part before the first space, splits it on '-' and rebuilds it
                        // as day "de" month name "de" year. This needs a year-month-day date, or
                        // the index 2 access fails.
                        String soloFecha = fecha.split(" ")[0];
                        String[] partesFecha = soloFecha.split("-");
                        String fechaEnLetras = partesFecha[2]+" de "+mesesEnLetras(partesFecha[1])+" de "+partesFecha[0];
                        String msg_enviado = msg_estudiante.getString("mensaje");
                        String msg_recibido =  chats.getJSONObject(j).getJSONObject("mensaje_experto").getString("mensaje");
                        String nombre_experto =chats.getJSONObject(j).getJSONObject("experto").getString("nombre");
                        JSONObject usuario = chats.getJSONObject(j).getJSONObject("usuario");
                        String nombre_usuario = usuario.getString("nombre");
                        String foto_user = usuario.getString("url_imagen");
                        // The rating stays 0 when "calificacion" is an empty array. It is also set
                        // to 0 when the key is missing or not an array, so one unrated chat does
                        // not abort the list.
                        float calif = 0;

                        try {
                            JSONArray calificacion = chats.getJSONObject(j).getJSONArray("calificacion");
                            if(calificacion.length()>0)
                                calif = (float) calificacion.getJSONObject(0).getDouble("calificacion");

                        }catch (JSONException e){
                            e.printStackTrace();
                            calif=0;
                        }
                        String area = chats.getJSONObject(j).getJSONObject("area").getString("nombre");
                        data[total] = new ContenidoListViewComunidad(foto_user,nombre_usuario,nombre_experto,fechaEnLetras,area,msg_enviado,calif,msg_recibido,id_chat,separador);

                        total++;
                        // Cleared after each stored chat, so later chats in the same group get no
                        // separator.
                        separador =false;
                    }
                }
            }

            // If every group is empty, no adapter is set and the ListView keeps whatever it showed
            // before.
            if(hayInformacion) {
                AdaptadorListViewComunidad adaptador = new AdaptadorListViewComunidad(getContext(), R.layout.listview_comunidad, data, ExpComunidadFragment.this);
                lv.setAdapter(adaptador);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Community array from the last parse, set in inicializarVariables.
     */
    JSONArray comunidad = null;
    /**
     * Callback from the list adapter; it only forwards to consultarChat.
     */
    @Override
    public void verChat(String id_chat,String area,String nombreUsu) {
        consultarChat(id_chat,area,nombreUsu);
    }

    /**
     * Opens a share chooser with a plain-text message built from the user name and the expert's
     * answer.
     */
    @Override
    public void compartir(String nombreUser, String respuesta) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,"Esta es la respuesta que obtuvo "+nombreUser+" en Pregúntale a un Experto de Odontosmart: "+respuesta +" ¡Descarga ya Odontosmart! http://app-descarga.example");
        sendIntent.setType("text/*");

        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
    }

    /**
     * Maps a two-digit month "01" to "12" to its Spanish name. Any other value, such as "1" or
     * "13", is returned unchanged.
     */
    public String mesesEnLetras(String numMes){
        switch (numMes){
            case "01":
                numMes="enero";
                break;
            case "02":
                numMes="febrero";
                break;
            case "03":
                numMes="marzo";
                break;
            case "04":
                numMes="abril";
                break;
            case "05":
                numMes="mayo";
                break;
            case "06":
                numMes="junio";
                break;
            case "07":
                numMes="julio";
                break;
            case "08":
                numMes="agosto";
                break;
            case "09":
                numMes="septiembre";
                break;
            case "10":
                numMes="octubre";
                break;
            case "11":
                numMes="noviembre";
                break;
            case "12":
                numMes="diciembre";
                break;
        }
        return numMes;
    }

    public void consultarChat(final String id_chat,final String area, final String nombreUsu) {
        // Both listeners dismiss the loader while the fragment is attached, so it never stays up
        // after a response or failure.
        loader.show();
        // One RequestQueue for both requests, created by the first of them.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        // host comes from HelperApp in onActivityCreated.
        String url = host + "obtenerChat";

        Map<String, String> postParam= new HashMap<String, String>();
        postParam.put("usuario", usuarioApp);
        postParam.put("password", claveApp);
        postParam.put("id_facebook", id_facebook);
        postParam.put("id_chat", id_chat);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                url,
                new JSONObject(postParam),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // After the fragment is detached, getActivity and startActivity cannot be
                        // used, so the reply is ignored.
                        if (!isAdded()) return;
                        loader.dismiss();
                        try {
                            String respuesta = response.getString("respuesta");
                            // Only "correcto" opens the chat. "error" shows the server's own
                            // message, and any other value shows a fixed error text.
                            if(respuesta.equals("correcto")){
                                // The chat is read as a string and passed as is under the
                                // "data.chat" extra. The receiving activity parses it.
                                String chat= response.getString("chat");
                                final JSONObject experto = response.getJSONObject("experto");
                                final String foto = experto.getString("img_experto");
                                final String nombre = experto.getString("nombre");
                                final String especialidad = experto.getString("profesion");
                                // A missing or non-numeric "calificacion" throws before
                                // startActivity, so the chat screen does not open.
                                final float calificacionExperto = (float) experto.getDouble("calificacion");
                                final String descripcionExperto = experto.getString("descripcion");


                                Intent i = new Intent(getActivity(),chatConExperto.class);
                                i.putExtra("nombre", nombre);
                                i.putExtra("especialidad", especialidad);
                                i.putExtra("id_chat", id_chat);
                                i.putExtra("data.chat", chat);
                                i.putExtra("fotoExperto", foto);
                                i.putExtra("id_facebook", id_facebook);
                                i.putExtra("calificacionExperto", calificacionExperto);
                                i.putExtra("descripcion", descripcionExperto);
                                i.putExtra("area", area);
                                i.putExtra("nameUser",nombreUsu);

                                startActivity(i);

                            }else if (respuesta.equals("error")) {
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
                        if (!isAdded()) return;
                        loader.dismiss();
                        error.printStackTrace();
                        // The same chat id, area and user name are handed to the dialog, so
                        // "Reintentar" repeats this exact request.
                        mostrarMensajeReintentar("Error fm02, compruebe su conexión a internet",id_chat,area,nombreUsu);
                    }
                }
        );

        // Each attempt first waits 20000 ms, with up to 2 retries. With Volley's default
        // multiplier of 1 the timeout doubles each time, to 40000 ms and then 80000 ms.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonRequest);

    }

    private void mostrarMensaje(String mensaje) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(getActivity());
        alerta.setMessage(mensaje)
                .setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setTitle("¡Ups!")
                .create();

        alerta.show();

    }


    /**
     * Shared retry dialog for both requests. The chat id chooses which one is sent again.
     */
    private void mostrarMensajeReintentar(String mensaje,final String id_chat,final String area,final String nombreUsu) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(getActivity());
        alerta.setMessage(mensaje)
                .setNegativeButton("Reintentar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // cosultarExperto passes an empty chat id, so this branch reloads the
                        // list. A non-empty id retries the single chat.
                        if(id_chat.equals("")){
                            cosultarExperto();
                        }else {
                            consultarChat(id_chat,area,nombreUsu);
                        }

                    }
                })
                .setTitle("¡Ups!")
                .create();

        alerta.show();

    }

    /**
     * Posts credentials, the Facebook id and a fixed "version" value. A "correcto" reply is stored
     * in dataExperto and the list is rebuilt from it.
     */
    private void cosultarExperto() {
        loader.show();
        /* creamos la nueva petición JSON */
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());


        String url = host + "obtenerSesiones";

        Map<String, String> map = new HashMap<String, String>();
        map.put("usuario", usuarioApp);
        map.put("password", claveApp);
        map.put("id_facebook", id_facebook);
        map.put("version", "2");

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(map),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) return;
                        // hide keeps the same dialog object, which the next request shows again.
                        loader.hide();
                        try {
                            String respuesta = response.getString("respuesta");

                            if (respuesta.equals("correcto")) {
                                dataExperto = response.toString();
                                inicializarVariables();
                            } else if (respuesta.equals("error")) {
                                mostrarMensaje(response.getString("mensaje"));
                            } else {
                                mostrarMensaje("Error fm04, compruebe su conexión a internet");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                loader.hide();
                error.printStackTrace();
                // Empty strings make the retry dialog call cosultarExperto again instead of
                // consultarChat.
                mostrarMensajeReintentar("Error fm02, compruebe su conexión a internet","","","");
            }
        });

        // Same policy as consultarChat: a 1.0 multiplier makes the 20000 ms timeout grow to 40000
        // ms and then 80000 ms over the two retries.
        req.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                2,
                1.0f));

        // Añadir petición a la cola
        requestQueue.add(req);
    }
}
