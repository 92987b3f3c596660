/*
 * Builds a menu screen of four tiles, where the wall and library tiles can be replaced by icons
 * described in a JSON string passed as the fragment argument. onCreate parses that string into
 * jsonIconos and contadorIconos. onActivityCreated then reads settings from HelperApp, fills the
 * tiles and wires the clicks. A click either opens a link taken from a server icon or first
 * fetches the Facebook profile through consultarDatosFacebook, which stores the id and dispatches
 * on the vista string to one of the Volley POST requests. A successful reply opens another
 * activity with the response JSON as "app.data"; otherwise a dialog is shown, some with a retry
 * button. One ProgressDialog and one lazily built RequestQueue are shared by all requests.
 */
package com.aldator.odontosmart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link fragmentMenu1#newInstance} factory method to
 * create an instance of this fragment.
 */
public class fragmentMenu1 extends Fragment implements View.OnClickListener   {
    /**
     * Bundle key under which newInstance stores the JSON menu data that onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * The four clickable tiles, looked up in the activity's view tree by inicializarVariables;
     * onClick tells them apart by comparing view references.
     */
    private FrameLayout frameExperto,frameMuro,frameNerdent,frameBiblioteca;
    private ProgressDialog loader;
    private RequestQueue requestQueue;
    private HelperApp helper;
    /**
     * Settings copied from HelperApp in inicializarVariables. id_facebook is filled by the Graph
     * callback before any request sends it, and data keeps the raw argument string, later
     * forwarded to ExpertoActivity as "data_logos".
     */
    private String host, usuarioApp, claveApp,url_base,data,url_validar_usuario ,id_facebook,player_id;
    /**
     * vista remembers which action the current Facebook lookup continues with, so a retry after a
     * failed lookup can repeat the same action.
     */
    private String email_usuario,vista,profile_uri_key;
    /**
     * Link taken from a server icon placed in the wall frame. It is reset to "" in
     * inicializarVariables, and an empty value makes the click fall back to a server request.
     */
    private String urlMuro;

    private String urlBiblioteca;

    private OnFragmentInteractionListener mListener;
    /**
     * Application context saved in onCreate, only when arguments are present, and used to build
     * views and Picasso loads. Being static, it is shared by every instance of the fragment.
     */
    private  static Context mContext;
    /**
     * Server icon entries, each expected to carry "nombre" and "valor". It starts empty so that
     * addDinamicLayout shows the default tiles when parsing fails. contadorIconos mirrors its
     * length and drives the library-click fallback in onClick.
     */
    private JSONArray jsonIconos = new JSONArray();
    private int contadorIconos = 0;

    public fragmentMenu1() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment fragmentMenu.
     */
    public static fragmentMenu1 newInstance(String param1) {
        // Only the first argument is stored; onCreate reads it back as data.
        fragmentMenu1 fragment = new fragmentMenu1();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments nothing is parsed, so jsonIconos stays empty and the default tiles are
        // shown.
        if (getArguments() != null) {
            data = getArguments().getString(ARG_PARAM1);
            this.stringDataToJson(data);
            mContext = getActivity().getApplicationContext();
        }

    }

    /**
     * Reads the "iconos" array from the argument JSON. getJSONArray throws when the key is missing
     * or is not an array, and the catch only logs. On a fresh instance the fields then keep an
     * empty array and zero. Example: {"iconos":[a,b]} gives contadorIconos 2.
     */
    private void stringDataToJson(String data){
        try {
            JSONObject obj = new JSONObject(data);
            JSONArray jsonArrIconos = obj.getJSONArray("iconos");
            jsonIconos = jsonArrIconos;
            if(jsonArrIconos == null){
                contadorIconos = 0;
            }else{
                contadorIconos = jsonArrIconos.length();
            }
        }
        catch (Exception e){
            Log.d("stringDataToJson Error",e.getMessage());

        }
    }

    /**
     * Only inflates the layout. The tiles are found later through getActivity().findViewById in
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_menu1, container, false);
    }

    /**
     * The Nerdent and expert tiles always go through the Facebook lookup. The wall and library
     * tiles open their server link with an ACTION_VIEW intent when addNewIcon stored one, and
     * otherwise take the lookup too. Each string passed becomes vista and must match the checks in
     * consultarDatosFacebook character for character.
     */
    @Override
    public void onClick(View v) {
        if (v == frameNerdent) {
            System.out.println("nerdent");
            consultarDatosFacebook("consultarUsuario");

        } else if (v == frameExperto) {
            consultarDatosFacebook("cosultarExperto");
        } else if (v == frameMuro) {
            if (!urlMuro.isEmpty()) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlMuro));
                startActivity(i);
            } else {
                consultarDatosFacebook("consultarMuro");
            }

        } else if (v == frameBiblioteca) {
            if (!urlBiblioteca.isEmpty()) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlBiblioteca));
                startActivity(i);
            } else  {
                // With one or two server icons but no library link, the library tile opens the
                // wall instead, matching the one-icon layout where this frame shows the wall icon.
                // With none, or three or more, the frame shows the default library tile.
                if(contadorIconos == 0 || contadorIconos > 2){
                    consultarDatosFacebook("cosultarBiblioteca");
                }else{
                    consultarDatosFacebook("consultarMuro");
                }
            }
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Runs once the activity's layout exists, which inicializarVariables needs because it searches
     * the activity for the tiles.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inicializarVariables();
    }

    /**
     * Opens SplashJuego with the user-check response as "app.data". The loader is shown and
     * dismissed within this same call.
     */
    private void getActivityNerdent(String data){
        loader.show();
        Intent intent = new Intent(getActivity(),SplashJuego.class);
        intent.putExtra("app.data", data);
        startActivity(intent);
        loader.dismiss();
    }



    private void getActivityMuro(String response){
        Intent intent = new Intent(getActivity(),MuroHome.class);
        intent.putExtra("app.data", response);
        startActivity(intent);
    }

    /**
     * Posts the app credentials and id_facebook to host+"obtenerMuro". A "respuesta" of "correcto"
     * opens MuroHome with the whole response, and any other answer shows fm03. A network failure
     * shows fm04 with a retry that calls this method again, reusing the id already fetched. A
     * reply without "respuesta" makes getString throw, so after the loader hides only a stack
     * trace is printed.
     */
    private void consultarMuro(){
        loader.show();
        // The queue is built on the first request and reused by the later ones.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        String URLDestino = host+"obtenerMuro";

        Map <String, String> params = new HashMap<String, String>();
        params.put("usuario", usuarioApp);
        params.put("password", claveApp);
        params.put("id_facebook", id_facebook);

        Log.d("Parametros:","usuario="+usuarioApp+"&id_facebook="+id_facebook);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, URLDestino,
                new JSONObject(params),  new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loader.hide();

                try {
                    String respuesta = response.getString("respuesta");
                    if(respuesta.equals("correcto")){
                        getActivityMuro(response.toString());
                    }else{
                        mostrarMensaje("Error fm03, compruebe su conexión a internet");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loader.hide();
                error.printStackTrace();
                mostrarMensajeReintentar("Error fm04, compruebe su conexión a internet","muro");
            }
        });

        // Volley's DefaultRetryPolicy adds timeout times multiplier after each failed attempt, so
        // a 20000 ms start with 2 retries and multiplier 1 gives timeouts of 20, 40 and 80
        // seconds. That is up to about 140 s before the error listener runs.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 2, 1));
        requestQueue.add(jsonObjRequest);


    }

    private void getActivityBiblioteca(String response){
        Intent intent = new Intent(getActivity(),BibliotecaHome.class);
        intent.putExtra("app.data", response);
        startActivity(intent);
    }

    /**
     * Must run before any click can happen. It resets both links, reads the host, credentials,
     * user-check URL, image base URL and shared-data key from HelperApp, and finds the four tiles.
     * Only then does it fill the frames, attach the listeners and build the loader.
     */
    private void inicializarVariables(){

        // Reset before addDinamicLayout, which may overwrite either link through setUrlMuro or
        // setUrlBiblioteca.
        urlMuro = "";
        urlBiblioteca ="";
        helper = new HelperApp();

        host = helper.getHost();
        usuarioApp = helper.getUsuarioPost();
        claveApp = helper.getClaveAppPost();
        url_validar_usuario = helper.URL_VALIDAR_USUARIO;
        url_base = helper.getUrlBase();
        profile_uri_key = helper.PROFILE_URI_KEY;
        frameBiblioteca = getActivity().findViewById(R.id.FrameBiblioteca);

        frameExperto = getActivity().findViewById(R.id.FrameExperto);
        frameMuro = getActivity().findViewById(R.id.FrameMuro);
        frameNerdent = getActivity().findViewById(R.id.FrameNerdent);

        // Must come after url_base is read, because getImg builds icon URLs from it.
        addDinamicLayout();
        frameBiblioteca.setOnClickListener(this);
        frameMuro.setOnClickListener(this);
        frameNerdent.setOnClickListener(this);
        frameExperto.setOnClickListener(this);

        loader = new ProgressDialog(getActivity());
        loader.setMessage("Cargando...");
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setIndeterminate(true);
        loader.setCancelable(false);

    }

    /**
     * Appends a label anchored bottom-centre to the frame; resources are passed on to getTextView
     * for its dp-based sizing.
     */
    public void addTextToLayout(FrameLayout frameLayout, String nombre, Resources resources,int frame){
        TextView text = getTextView(nombre,Gravity.CENTER_HORIZONTAL| Gravity.BOTTOM,resources);
        frameLayout.addView(text);

    }

    /**
     * Fills a frame with a built-in drawable and string label, then colours its background by the
     * label's string id via getColorDefaultsFrame. Views are added rather than replaced, so a
     * second call on the same frame stacks another image and label.
     */
    public void addFragment(int frame,int img,int title,Context context,Activity activity,Resources resources){
        FrameLayout frameLayout = activity.findViewById(frame);
        ImageView imagen = new ImageView(context);
        imagen.setImageDrawable(resources.getDrawable(img));
        addImageToLayout(imagen,frameLayout,resources);
        addTextToLayout(frameLayout, resources.getString(title), resources, frame);
        frameLayout.setBackgroundColor(Color.parseColor(getColorDefaultsFrame(title)));
    }
    /**
     * Reads the "valor" entry (itself JSON text) and the "nombre" entry at posicionArray and hands
     * them to addNewIcon. A missing key or index skips the call, leaving that frame empty.
     */
    public void addFragmentDinamic(int posicionArray,int frame,Resources resources){
        String data = "";
        String nombre = "";
        try {
            data = jsonIconos.getJSONObject(posicionArray).getString("valor");
            nombre = jsonIconos.getJSONObject(posicionArray).getString("nombre");
            addNewIcon(data, nombre, frame, resources);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    // Uses the server-provided icons when there are one or two, otherwise the default ones
    private void addDinamicLayout(){
        Log.d("addDinamicLayout",jsonIconos.toString());
        if(jsonIconos == null){
            addFragment(R.id.FrameMuro, R.drawable.icon_muro, R.string.label_clasificados, mContext,getActivity(),getResources());
            addFragment(R.id.FrameBiblioteca, R.drawable.icon_biblioteca, R.string.label_biblioteca, mContext,getActivity(),getResources());
        }else{
            // Example: two entries put entry 0 in the wall frame and entry 1 in the library frame.
            // Three or more entries ignore the array and show both default tiles.
            int tamanioArray = jsonIconos.length();
            switch (tamanioArray){
                case 0:{
                    addFragment(R.id.FrameMuro, R.drawable.icon_muro, R.string.label_clasificados, mContext,getActivity(),getResources());
                    addFragment(R.id.FrameBiblioteca, R.drawable.icon_biblioteca, R.string.label_biblioteca, mContext,getActivity(),getResources());
                }; break;
                case 1:{
                    addFragmentDinamic(0,R.id.FrameMuro,getResources());
                    // With one entry, the library frame shows the default wall icon and label. Its
                    // background is #AC84EE because label_clasificados has no case in
                    // getColorDefaultsFrame.
                    addFragment(R.id.FrameBiblioteca, R.drawable.icon_muro, R.string.label_clasificados, mContext,getActivity(),getResources());
                }; break;
                case 2:{
                    addFragmentDinamic(0,R.id.FrameMuro,getResources());
                    addFragmentDinamic(1,R.id.FrameBiblioteca,getResources());
                }; break;
                default:{
                    addFragment(R.id.FrameMuro, R.drawable.icon_muro, R.string.label_clasificados, mContext,getActivity(),getResources());
                    addFragment(R.id.FrameBiblioteca, R.drawable.icon_biblioteca, R.string.label_biblioteca, mContext,getActivity(),getResources());
                }
            }
        }

    }
    /**
     * Parses an icon's "valor" text. Anything that fails to parse yields an empty object, so the
     * getString calls in addNewIcon throw and are caught there.
     */
    public JSONObject iconToObject(String dataIcon) {

        JSONObject jsonObject ;
        try {
            jsonObject = new JSONObject(dataIcon);
            Log.d("My App", jsonObject.toString());
        } catch (Throwable t) {
            jsonObject = new JSONObject();
            Log.d("My App", "Could not parse malformed JSON: \"" + dataIcon + "\"");
        }
        return jsonObject;


    }

    /**
     * Expects "icono", "enlace" and "color" in the parsed value, read in that order. The first
     * missing key stops the try block. Without "icono" the image URL is url_base alone, and
     * without "enlace" or "color" neither the background nor the link is set. The image and label
     * are still added in every case. An empty colour falls back to getDefaultColor for the frame.
     */
    private void addNewIcon(String data, String nombre,int frame,Resources resources){
        JSONObject jsonIcon ;
        jsonIcon = iconToObject(data);
        String icono = "";
        FrameLayout frameLayout = getActivity().findViewById(frame);
        ImageView image = null;
        try {
            icono = jsonIcon.getString("icono");
            String enlace = jsonIcon.getString("enlace");
            String colorStr = jsonIcon.getString("color");
            if(colorStr == null || colorStr.isEmpty()){
                colorStr = getDefaultColor(frame);
            }
            frameLayout.setBackgroundColor(Color.parseColor(colorStr));

            // Both setters are called, but each stores the link only when frame is its own, so the
            // link lands in exactly one field.
            setUrlMuro(enlace,frame);
            setUrlBiblioteca(enlace,frame);
        } catch (JSONException e) {
            Log.e("Error Parse Obj",e.toString() );

        }
        image = getImg(icono);
        addImageToLayout(image,frameLayout,resources);
        addTextToLayout(frameLayout, nombre, resources, frame);
    }

    /**
     * Adds the image as a full-width strip 93 dp tall, centred horizontally. At density 2.0 that
     * is (int)(93 * 2.0) = 186 px.
     */
    public void addImageToLayout(ImageView imagen, FrameLayout frameLayout, Resources resources){
                int height = (int) (93 * resources.getDisplayMetrics().density);
                int gravity = Gravity.CENTER_HORIZONTAL;
                frameLayout.addView(imagen,paramsLayout(gravity,height));
    }
    public void setUrlMuro(String enlace, int frame){
        if(R.id.FrameMuro == frame){
            Log.d("setUrlMuro",enlace);
            urlMuro = enlace;
        }
    }
    public void setUrlBiblioteca(String enlace, int frame){

        if(R.id.FrameBiblioteca == frame){
            Log.d("setUrlBiblioteca",enlace);
            urlBiblioteca = enlace;
        }
    }
    public FrameLayout.LayoutParams getBasicLayout(int heightLayout){
        return new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, heightLayout);
    }
    public FrameLayout.LayoutParams paramsLayout(int gravity, int heightLayout){
        FrameLayout.LayoutParams layoutParams = getBasicLayout( heightLayout);
        layoutParams.gravity = gravity;
        return layoutParams;
    }
    /**
     * Starts an asynchronous Picasso load of url_base+urlImagen and returns the view at once. The
     * picture appears when the load completes, and a failure only logs, leaving the view blank.
     */
    public ImageView getImg(String urlImagen){
        ImageView imagen = new ImageView(mContext);

        urlImagen = getUrlImg(urlImagen);

        Picasso.with(mContext).load(urlImagen).into(imagen, new Callback() {
            @Override
            public void onSuccess() {
                Log.d("onSuccess","onSuccess");
            }

            @Override
            public void onError() {
                Log.d("onError","onError");
            }
        });

        return imagen;
    }

    /**
     * Builds a white, bold, 14 sp label. A title under 19 characters gets a 10 dp bottom padding
     * and a 140 dp width cap; a longer one gets a 120 dp cap and no padding, so it wraps sooner.
     * Example: "Biblioteca" has 10 characters, giving padding 10 dp and a cap of 140 dp.
     */
    public TextView getTextView(String title, int alineamiento, Resources resources){
        int heightIn = (int) (10  * resources.getDisplayMetrics().density);
        TextView text = new TextView(mContext);
        text.setText(title);
        text.setTextSize(14);
        text.setTextColor(Color.parseColor("#FFFFFF"));
        text.setTypeface(Typeface.DEFAULT_BOLD);
        text.setGravity(alineamiento);
        int maxWidth;
        if(title.length() < 19){
            text.setPadding(0,0,0,heightIn);
            maxWidth = (int) (140  * resources.getDisplayMetrics().density);
        }else{
            maxWidth = (int) (120  * resources.getDisplayMetrics().density);
        }

        text.setMaxWidth(maxWidth);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = alineamiento;
        text.setLayoutParams(layoutParams);
        return text;
    }

    /**
     * Plain concatenation with no separator added, so icon paths are taken as relative to url_base
     * exactly as given.
     */
    public String getUrlImg(String url){
        Log.d("getUrlImg", url);
        return url_base + url;
    }

    /**
     * Opens the URL and decodes the stream into a Drawable in the calling thread. Any exception,
     * including Android's refusal of network access on the main thread, returns null.
     */
    public static Drawable LoadImageFromWebOperations(String url) {
        try {
            InputStream is = (InputStream) new URL(url).getContent();
            Drawable d = Drawable.createFromStream(is, "src name");
            Log.d("LoadImageF","Correct");
            return d;
        } catch (Exception e) {
            Log.d("LoadImageF","LoadImageFromWebOperations");
            return null;
        }
    }

    /**
     * Shows a "¡Ups!" dialog with the given message and a single "Aceptar" button that only
     * dismisses it.
     */
    private void mostrarMensaje(String titulo){
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(titulo)
                .setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .setTitle("¡Ups!");
        android.app.AlertDialog alert11 = alertDialogBuilder.create();
        alert11.show();
    }
    /**
     * The same dialog as mostrarMensaje, but its only button, "Reintentar", reruns the failed step
     * chosen by area.
     */
    private void mostrarMensajeReintentar(String titulo, final String area){
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(titulo)
                .setNegativeButton("Reintentar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Area must be "biblioteca", "muro", "juego", "experto" or "facebook" (a
                        // failed profile lookup, asked again for the same view); any other value
                        // only closes the dialog. The first two and "experto" reuse the id fetched.
                        if(area.equals("biblioteca")){
                            cosultarBiblioteca();
                        }else if(area.equals("muro")){
                            consultarMuro();
                        }else if(area.equals("juego")){
                            consultarDatosFacebook("consultarUsuario");

                        }else if(area.equals("experto")){
                            cosultarExperto();
                        }else if(area.equals("facebook")){
                            consultarDatosFacebook(vista);
                        }


                    }
                })
                .setTitle("¡Ups!");
        android.app.AlertDialog alert11 = alertDialogBuilder.create();
        alert11.show();
    }
    /**
     * Posts credentials and id_facebook to host+"obtenerBiblioteca". On "correcto", only the
     * "biblioteca" field is passed to BibliotecaHome; getString turns a nested object into its
     * JSON text. "sin_biblioteca" and "error" show the server's "mensaje", and other answers show
     * fm01. A network failure offers a retry of this request.
     */
    private void cosultarBiblioteca() {
        loader.show();
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        String URLDestino = host+"obtenerBiblioteca";


        Map<String, String> params = new HashMap<String, String>();
        params.put("usuario", usuarioApp);
        params.put("password", claveApp);
        params.put("id_facebook", id_facebook);

        Log.d("Parametros:","usuario="+usuarioApp+"&id_facebook="+id_facebook);

        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, URLDestino,
                new JSONObject(params),  new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loader.hide();

                try {
                    String respuesta = response.getString("respuesta");
                    Log.d("fragment menu 1*",response.toString());
                    if(respuesta.equals("correcto")){
                        String biblioteca = response.getString("biblioteca");
                         getActivityBiblioteca(biblioteca);
                    }else if(respuesta.equals("sin_biblioteca")) {
                        mostrarMensaje(response.getString("mensaje"));
                    }else if(respuesta.equals("error")) {
                        mostrarMensaje(response.getString("mensaje"));
                    }else {
                        mostrarMensaje("Error fm01, compruebe su conexión a internet");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loader.hide();
                error.printStackTrace();
                mostrarMensajeReintentar("Error fm02, compruebe su conexión a internet","biblioteca");
            }
        });
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 2, 1));
        requestQueue.add(jsonObjRequest);
    }



    /**
     * Asks the Graph API for the current token's id, name, link and email. When a profile comes
     * back, id_facebook and email_usuario are stored (optString gives "" for a missing field) and
     * vista selects the request to send. A null profile dismisses the loader and offers a retry of
     * the same vista. The loader stays up from the lookup into the chosen request.
     */
    private void consultarDatosFacebook(final String vistaRetorno){
        Log.d("consulta face main*","hiii");
        // Kept in a field, not only in the final parameter, so the "facebook" retry in
        // mostrarMensajeReintentar can repeat this lookup with the same target.
        vista = vistaRetorno;
        loader.show();
        GraphRequest request = GraphRequest.newMeRequest(
        AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (null != object) {
                    email_usuario = object.optString("email");
                    id_facebook = object.optString("id");
                    if(vista.equals("consultarUsuario")){
                        cosultarUsuario();
                    }else if(vista.equals("consultarMuro")){
                        consultarMuro();
                    }else if(vista.equals("cosultarExperto")){
                        cosultarExperto();
                    }else if(vista.equals("cosultarBiblioteca")){

                        cosultarBiblioteca();
                    }
                    Log.d("email *",object.optString("email"));

                }else{
                    loader.dismiss();

                    mostrarMensajeReintentar("Error fm00, compruebe su conexión a internet","facebook");

                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,email");
        request.setParameters(parameters);
        request.executeAsync();
    }
    /**
     * Posts credentials, id_facebook, player_id, the profile image URI saved under profile_uri_key
     * and the app version as text to url_validar_usuario. "existe" opens SplashJuego through
     * getActivityNerdent, and "no_existe" shows a generic error. Any other answer or a network
     * failure offers a retry that restarts with a fresh Facebook lookup.
     */
    private void cosultarUsuario() {
        loader.show();
        // The queue is built once per screen; the user check names the application context, unlike
        // the other requests.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        String URLDestino = url_validar_usuario;

        String profile_uri = helper.getSharedData(profile_uri_key,getActivity().getApplicationContext());
        int versionNew = helper.getVersion(getActivity().getApplicationContext());
        Map<String, String> params = new HashMap<String, String>();
        params.put("usuario", usuarioApp);
        params.put("password", claveApp);
        params.put("id_facebook", id_facebook);
        params.put("player_id", player_id);
        params.put("url_imagen", profile_uri);
        params.put("version", versionNew+"");
        System.out.println("usuario="+usuarioApp+"&id_facebook="+id_facebook+"&player_id="+player_id+"&url_imagen2="+profile_uri+"&version2="+versionNew);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, URLDestino,
                new JSONObject(params),  new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Dismissed first inside the try, so the loader goes away even when
                    // "respuesta" is missing and getString throws.
                    loader.dismiss();
                    String respuesta = response.getString("respuesta");
                    Log.d("response main*",response.toString());

                    if(respuesta.equals("existe")){
                        getActivityNerdent(response.toString());
                    }else if(respuesta.equals("no_existe")){

                        mostrarMensaje("Ha ocurrido un error");

                    }else{

                        mostrarMensajeReintentar("Error mf01, compruebe su conexión a internet","juego");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loader.dismiss();
                error.printStackTrace();
                mostrarMensajeReintentar("Error mf02, compruebe su conexión a internet","juego");
            }
        });
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 2, 1));
        requestQueue.add(jsonObjRequest);
    }

    /**
     * Posts credentials, id_facebook and a fixed version "2" to host+"obtenerSesiones". "error"
     * shows the server's "mensaje", and other answers show fm04. A network failure shows fm02 with
     * a retry of this request.
     */
    private void cosultarExperto() {
        loader.show();
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        String URLDestino = host+"obtenerSesiones";
        Map <String, String> params = new HashMap<String, String>();
        params.put("usuario", usuarioApp);
        params.put("password", claveApp);
        params.put("id_facebook", id_facebook);
        params.put("version", "2");

        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, URLDestino,
                new JSONObject(params),  new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loader.hide();

                try {
                    String respuesta = response.getString("respuesta");
                    if(respuesta.equals("correcto")){
                        // Drop the history and community data before passing the response on
                        JSONObject jsonSesiones = new JSONObject(response.toString());
                        jsonSesiones.remove("historial");
                        jsonSesiones.remove("comunidad");

                        getExpertoActivity(jsonSesiones.toString());
                    }else if(respuesta.equals("error")) {
                        mostrarMensaje(response.getString("mensaje"));
                    }else {
                        mostrarMensaje("Error fm04, compruebe su conexión a internet");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loader.hide();
                error.printStackTrace();
                mostrarMensajeReintentar("Error fm02, compruebe su conexión a internet","experto");
            }
        });
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 2, 1));
        requestQueue.add(jsonObjRequest);
    }

    /**
     * Besides the trimmed sessions, passes the raw menu argument as "data_logos" and the Facebook
     * id. The expert screen thus receives the same icon data this fragment was created with.
     */
    private void getExpertoActivity(String response){
        Intent intent = new Intent(getContext(),ExpertoActivity.class );
        intent.putExtra("app.data", response);
        intent.putExtra("data_logos", data);
        intent.putExtra("id_facebook", id_facebook);
        startActivity(intent);
    }

    /**
     * Maps a label string id to a tile colour. Any label without a case, such as
     * label_clasificados, keeps #AC84EE.
     */
    public String getColorDefaultsFrame(int title){
        String color = "#AC84EE";
        switch (title){
            case R.string.label_biblioteca: color =  "#41C3D2";break;
            case R.string.label_referid: color =  "#E21EE2";break;
            case R.string.label_sitio_movil: color =  "#BED423";break;
        }
        return color;
    }
    /**
     * The same palette keyed by frame id instead of label, used when a server icon gives an empty
     * colour. The wall frame has no case, so it gets #AC84EE, matching the colour of its default
     * tile.
     */
    public String getDefaultColor(int frame){
        if(R.id.FrameBiblioteca == frame){
            return "#41C3D2";
        }else if(R.id.FrameMult == frame){
            return "#E21EE2";
        }else if(R.id.FrameSitioMovil == frame){
            return "#BED423";
        }
        return "#AC84EE";
    }
}
