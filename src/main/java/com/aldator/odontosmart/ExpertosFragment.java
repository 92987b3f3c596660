/*
 * Loads the user's expert sessions and areas from the server each time the fragment resumes, and
 * lists them in one ListView. onCreate reads the user name and id_facebook from the arguments set
 * by newInstance. onActivityCreated builds the loading dialog and takes the host and app
 * credentials from HelperApp, and onResume then POSTs these to host + "obtenerSesiones" through
 * Volley. A "correcto" reply is kept as text in dataExperto and parsed by inicializarVariables
 * into session rows and area rows, joined by a MergeAdapter. An "error" reply shows the server's
 * mensaje, any other reply shows a fixed message, and a network failure offers a retry that
 * repeats the request. Tapping a session row opens chatConExperto.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ExpertosFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ExpertosFragment extends Fragment {
    /**
     * The keys of the user's name and of the Facebook id, which becomes
     * id_facebook in onCreate.
     */
    private static final String ARG_NOMBRE_USUARIO = "nameUser";
    private static final String ARG_ID_FACEBOOK = "param2";

    private String vista;
    private String nameUser;
    private String id_facebook;
    /**
     * Whole JSON text of the last "correcto" reply, set just before inicializarVariables parses it
     * again.
     */
    private String dataExperto;


    private String url_validar_usuario;
    /**
     * Spinner dialog that the user cannot cancel; only the response and error callbacks hide it.
     */
    private ProgressDialog loader;
    private RequestQueue queue;


    /**
     * Overwritten for each session in the parse loop, so after parsing they hold the last
     * session's values.
     */
    private String nombreExperto;
    private String especialidadExperto;
    private String horarioExperto;
    private String fotoExperto;

    /**
     * Filled in onActivityCreated and sent as "usuario" and "password" with every request; host is
     * the URL prefix.
     */
    String usuarioApp;
    String claveApp;
    String host;


    private String id_session;

    /**
     * Parsed form of dataExperto, rebuilt on every successful load.
     */
    private JSONObject jsonResultadoData;

    HelperApp helper;

    public ExpertosFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param nameUser User name.
     * @param id_facebook Facebook id.
     * @return A new instance of fragment ExpertosFragment.
     */
    public static ExpertosFragment newInstance(String nameUser, String id_facebook) {
        // id_facebook is the only user-specific value sent to "obtenerSesiones".
        ExpertosFragment fragment = new ExpertosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NOMBRE_USUARIO, nameUser);
        args.putString(ARG_ID_FACEBOOK, id_facebook);
        fragment.setArguments(args);
        return fragment;
    }
    private String profile_uri_key;

    private String email_usuario;

    private String player_id;


    /**
     * Scratch value for the area loop; it ends up holding the last area's name.
     */
    private String nombreArea;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments (empty constructor used directly) nameUser and id_facebook stay null.
        if (getArguments() != null) {
            nameUser = getArguments().getString(ARG_NOMBRE_USUARIO);
            id_facebook = getArguments().getString(ARG_ID_FACEBOOK);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_expertos, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onResume's request shows this dialog, so it must exist by then; onActivityCreated runs
        // before onResume.
        loader =new ProgressDialog(getActivity());
        loader.setMessage("Cargando...");
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setIndeterminate(true);
        loader.setCancelable(false);
        helper=new HelperApp();
        // host is joined directly to the endpoint name, so any separator must already be part of
        // it.
        host = helper.getHost();
        usuarioApp  = helper.getUsuarioPost();
        claveApp = helper.getClaveAppPost();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to the fragment shows the loader and reloads the
        // list.
        cosultarExperto();

    }

    private void inicializarVariables(){


        // The list is looked up in the activity's views, not in the view returned by onCreateView.
        ListView lv = getActivity().findViewById(R.id.lv);

        try {
            // "sesiones" and "areas" are top-level keys of the same reply that holds "respuesta";
            // if either is missing, JSONException skips the rest and the list keeps its old
            // adapter.
            jsonResultadoData = new JSONObject(dataExperto);
            JSONArray sesiones = jsonResultadoData.getJSONArray("sesiones");
            JSONArray areas = jsonResultadoData.getJSONArray("areas");

            // Area rows carry only the name; the other two constructor values are fixed at zero.
            ContenidoListViewPestanaExperto2[] itemsList2 = new ContenidoListViewPestanaExperto2[areas.length()];

            for (int i = 0; i < areas.length(); i++) {
                nombreArea = areas.getJSONObject(i).getString("nombre");

                itemsList2[i] = new ContenidoListViewPestanaExperto2(nombreArea,0,0);

            }

            // One row per session; getString throws on any missing key, so one incomplete session
            // aborts the whole list.
            ContenidoListViewPestanaExperto[] itemsList = new ContenidoListViewPestanaExperto[sesiones.length()];

            String boton;
            String estado;
            for (int i = 0; i < sesiones.length(); i++) {
                boton = sesiones.getJSONObject(i).getString("boton");
                estado = sesiones.getJSONObject(i).getString("estado");
                especialidadExperto = sesiones.getJSONObject(i).getString("area");
                fotoExperto =sesiones.getJSONObject(i).getString("img_experto");
                horarioExperto = sesiones.getJSONObject(i).getString("horario");
                nombreExperto = sesiones.getJSONObject(i).getString("nombre");
                id_session = sesiones.getJSONObject(i).getString("id_session");
                String id_area = sesiones.getJSONObject(i).getString("id_area");

                itemsList[i] = new ContenidoListViewPestanaExperto(fotoExperto, especialidadExperto, horarioExperto,
                        nombreExperto,estado,boton,id_session,id_area);

            }

            AdaptadorListViewPestExp adapterExp = new AdaptadorListViewPestExp(getContext(),R.layout.listview_expertos, itemsList);
            AdaptadorListViewPestExp2 adapterExp2 = new AdaptadorListViewPestExp2(getContext(),R.layout.listview_expertos_2, itemsList2);

            // The sessions adapter is added first and the areas adapter second.
            MergeAdapter mergeAdapter = new MergeAdapter();
            mergeAdapter.addAdapter(adapterExp);
            mergeAdapter.addAdapter(adapterExp2);


            lv.setAdapter(mergeAdapter);

            //GESTION CLIC
            lv.setItemsCanFocus(false);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    TextView txtNombre;
                    TextView txtEspecialidad;
                    TextView txtIdSession;
                    TextView txtIdArea;

                    try {
                        txtNombre = view.findViewById(R.id.txtv_nombreExperto);
                        txtEspecialidad = view.findViewById(R.id.txtv_especialidadExperto);
                        txtIdSession = view.findViewById(R.id.id_session);
                        txtIdArea = view.findViewById(R.id.id_area);

                        // Only session rows carry session and area ids
                        if((txtIdSession!=null)&&(txtIdArea!=null)) {
                            // Values are read back from the tapped row's views rather than from
                            // itemsList by position, so the merged positions need no mapping.
                            Intent intent = new Intent(getActivity(), chatConExperto.class);
                            intent.putExtra("id_sesion", txtIdSession.getText().toString());
                            intent.putExtra("id_area", txtIdArea.getText().toString());
                            intent.putExtra("area", txtEspecialidad.getText().toString());
                            intent.putExtra("nameUser",nameUser);

                            startActivity(intent);

                        }

                    }catch (Exception e){
                        // Any failure here, such as a session row lacking the specialty view, is
                        // only logged and nothing opens.
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            // Bad or incomplete data is only logged; no message is shown.
            e.printStackTrace();

        }



    }


    private void cosultarExperto(){

        // Shown before the request is built; both callbacks hide it again.
        loader.show();
        // One queue for every call, including calls made from the retry dialog.
        if (queue == null) queue = Volley.newRequestQueue(getActivity());
        String url = host + "obtenerSesiones";

        Map<String, String> params = new HashMap<String, String>();
        params.put("usuario",usuarioApp);
        params.put("password",claveApp);
        params.put("id_facebook",id_facebook);
        // Fixed version value sent with every request.
        params.put("version", "2");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, url, new JSONObject(params),   new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Replies that arrive after the fragment is detached are ignored, since the
                // handlers need its activity for dialogs and views.
                if (!isAdded()) return;
                loader.hide();

                try {

                    // A reply without "respuesta" throws here; the catch only logs it, with the
                    // loader already hidden.
                    String respuesta = response.getString("respuesta");


                    if (respuesta.equals("correcto")) {

                        dataExperto = response.toString();

                        inicializarVariables();

                    } else if(respuesta.equals("error")){
                        //mensaje
                        String mensaje = response.getString("mensaje");
                        mostrarMensaje(mensaje);

                    }else{
                        mostrarMensaje("Error fm04, compruebe su conexión a internet");
                    }



                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same detach check as the success path before any dialog is built.
                if (!isAdded()) return;
                loader.hide();
                error.printStackTrace();

                mostrarMensajeReintentar("Error fm02, compruebe su conexión a internet","");
            }
        });



        // With 2 retries Volley makes up to 3 attempts; each retry adds timeout times the
        // multiplier (default 1), so 20000, 40000 and 80000 ms, about 140 s before the error
        // callback.
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        queue.add(jsonObjectRequest);

    }

    /**
     * The retry button calls cosultarExperto again, which shows the loader and reuses the queue;
     * closing the dialog another way makes no further request.
     */
    private void mostrarMensajeReintentar(String mensaje,final String area){

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setMessage(mensaje)
                .setNegativeButton("Reintentar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cosultarExperto();

                    }
                }).setTitle("¡Ups!").create();

        builder.show();

    }


    /**
     * Message-only dialog with a single button that just closes it.
     */
    private void mostrarMensaje(String mensaje){

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setMessage(mensaje)
                .setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setTitle("¡Ups!").create();

        builder.show();

    }

}
