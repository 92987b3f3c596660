/*
 * Registration screen: reads a JSON string of catalogs (countries, cities, ID types, user types,
 * universities, terms text) from the launching intent, fills the spinners from it, checks the form
 * and POSTs it with Volley to the host's registrarUsuario endpoint. The spinners cascade: choosing
 * a country refills cities filtered by id_pais, and choosing a city refills universities filtered
 * by id_ciudad. Each filtered list has a position-to-id map, so a selected position can be turned
 * back into a server id. Every spinner gets a placeholder label appended last and selected first.
 * Its position falls past the id lookup, so the getter returns "0", which checkValidation rejects.
 * A "usuario_creado" reply moves on to MenuPrincipal, and any other reply shows the server's
 * message.
 */
package com.aldator.odontosmart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends AppCompatActivity {

    private EditText textNumeroIdentificacion,textNombre,textEmail,editTextSemestre;
    /**
     * The id_* fields hold the server ids of the current spinner choices as strings, with "0"
     * meaning the placeholder is selected; inicializarVariables starts several of them at null
     * before any listener runs.
     */
    private String host,usuarioApp,claveApp,id_ciudad,id_tipo_identificacion,id_universidad,id_tipo_usuario,id_pais;
    private JSONArray ciudades,tipo_identificacion,tipo_usuarios,paises;
    private JSONArray universidades;
    private HelperApp helper;
    private TableRow tRowSemestre;
    private ProgressDialog loader;
    private MediaPlayer mediaPlayer;
    private RequestQueue queue;
    /**
     * Keyed by position in the filtered adapter, not by position in the JSON array; seleccionoPais
     * rebuilds this map on every country change.
     */
    private HashMap<Integer,String> mapCiudades;
    /**
     * Rebuilt in step with adapterUniversidades by seleccionoCiudad and cleared by seleccionoPais,
     * so keys always match the university spinner's positions.
     */
    private HashMap<Integer,String> mapUniversidades;
    private Button btnRegistro;
    private Spinner ciudadesSPinner,tipoUsuarioSPinner;
    private Spinner identificacionSPinner;
    private Spinner universidadesSPinner;
    private Spinner paisesSPinner;
    private CheckBox cbTerminos, cbNewsletter;
    private String email_facebook, id_facebook;
    private String player_id;
    private String terminosYcondiciones;
    private String font_path_asap = "fonts/Asap-Bold.otf";
    private String profile_id_key,profile_uri_key;
    private String user_info_key,name_key,name_default;
    /**
     * Screen name sent with the analytics screen-view hit in onResume.
     */
    String name = "Registro";

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Util.darkenStatusBar(this, R.color.colorPrimaryCustom);

        // Tracker obtención de la instancia
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // Must run first: it finds the views, builds both id maps and the loader, and sets the
        // prefs keys that getSharedData on the next line needs.
        inicializarVariables();

        // Prefills the name from shared preferences; getSharedData falls back to name_default when
        // nothing is stored.
        textNombre.setText(getSharedData(name_key));

        //Get Email and id passed from facebook
        Intent intent = getIntent();

        // JSON text with the catalog arrays and the terms text that the block below parses.
        String usuario_encontrado = intent.getStringExtra("app.data");

        this.id_facebook  = intent.getStringExtra("app.id_facebook");
        email_facebook = intent.getStringExtra("app.email_facebook");

        // The Facebook email is only a prefill; the field stays editable and its current text is
        // what gets validated and sent.
        this.textEmail.setText(this.email_facebook);

        Log.d("USUARIO *",usuario_encontrado);

        Log.d("Facebook ID: ", id_facebook);
        // If parsing throws, the catch only prints, so the arrays not yet read stay null and the
        // spinner setup methods below skip filling them.
        try {
            JSONObject usuario_json = new JSONObject(usuario_encontrado);
            this.ciudades = usuario_json.getJSONArray("ciudades");
            this.tipo_identificacion = usuario_json.getJSONArray("tipo_identificacion");
            this.tipo_usuarios = usuario_json.getJSONArray("tipo_usuarios");
            this.universidades = usuario_json.getJSONArray("universidades");
            this.terminosYcondiciones = usuario_json.getString("terminos_condiciones");
            this.paises = usuario_json.getJSONArray("paises");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Country goes first because its listener fills the city and university adapters. Those
        // adapters are created by asignarSpinnerCiudad and asignarSpinnerUniversidad, so both must
        // exist before the country selection callback fires.
        asignarSpinnerPais();
        asignarSpinnerCiudad();
        asignarSpinnerIdentificacion();
        asignarSpinnerUniversidad();
        asignarSpinnerTipoUsuario();


        TextView textTerminos = findViewById(R.id.textTerminos);

        // Underlined, coloured markup only makes the text look like a link; the actual navigation
        // is the click listener below.
        String htmlString="Acepto los <u><font color=#fce805>t\u00E9rminos y condiciones</font></u>";
        textTerminos.setText(Html.fromHtml(htmlString));
        textTerminos.setClickable(true);
        textTerminos.setMovementMethod(LinkMovementMethod.getInstance());

        // Opens Terminos and hands over the terms text parsed from app.data.
        textTerminos.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Terminos.class);
                intent.putExtra("app.terminos", terminosYcondiciones);
                startActivity(intent);
                return;
            }
        });
    }

    /**
     * Reads from the preferences file named by user_info_key and returns name_default when the key
     * is absent.
     */
    public String getSharedData(String clave) {
        SharedPreferences prefs = getSharedPreferences(this.user_info_key, MODE_PRIVATE);
        return  prefs.getString(clave,this.name_default);
    }

    /**
     * Takes a View so it can act as a click handler; finish() takes this screen off the back stack
     * after opening Home.
     */
    public void getActivityHome(View view) {
        Intent intent = new Intent(getApplicationContext(), Home.class);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
        finish();
    }



    /**
     * Refills the university spinner with only the universities whose id_ciudad matches the
     * selected city, and records the selected city id.
     */
    private AdapterView.OnItemSelectedListener seleccionoCiudad = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // For the placeholder position the map lookup is out of range, so id_ciudad becomes
            // "0".
            id_ciudad = getIdCiudadPorIndex(position);

            adapterUniversidades.clear();
            mapUniversidades.clear();
            // key counts only matching entries, so map keys equal adapter positions. Example:
            // universities A (city 5), B (city 7), C (city 5) with city 5 chosen give adapter [A,
            // C, placeholder] and map {0→A, 1→C}; position 2 equals the map size and yields "0".
            int key = 0;
            if (universidades != null && universidades.length() > 0) {
                for (int i = 0; i < universidades.length(); i++) {
                    try {
                        String nombre = universidades.getJSONObject(i).getString("nombre");
                        String idUniversidad = universidades.getJSONObject(i).getString("id_universidad");
                        String id_ciudad_search = universidades.getJSONObject(i).getString("id_ciudad");

                        if(id_ciudad_search.equals(getIdCiudadPorIndex(position))) {
                            adapterUniversidades.add(nombre);
                            mapUniversidades.put(key,idUniversidad);
                            key = key + 1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            // Placeholder goes last and is selected, so id_universidad reads "0" until the user
            // picks one; with no matches it is the only entry.
            adapterUniversidades.add("Universidad *");
            universidadesSPinner.setAdapter(adapterUniversidades);
            universidadesSPinner.setSelection((adapterUniversidades.getCount()-1));

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    ArrayAdapter<String> adapterCiudades;
    ArrayAdapter<String> adapterUniversidades;
    ArrayAdapter<String> adapterPaises;

    /**
     * Filters cities by the selected country's id_pais and resets the university list, since
     * universities depend on the city.
     */
    private AdapterView.OnItemSelectedListener seleccionoPais = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            id_pais = getIdPaisPorIndex(position);

            // Both adapters and both maps are cleared together so positions and ids cannot drift
            // apart across a country change.
            adapterCiudades.clear();
            adapterUniversidades.clear();
            mapCiudades.clear();
            mapUniversidades.clear();

            int key = 0;
            if (ciudades != null && ciudades.length() > 0) {
                for (int i = 0; i < ciudades.length(); i++) {
                    try {
                        String nombre = ciudades.getJSONObject(i).getString("nombre");
                        String idCiudad = ciudades.getJSONObject(i).getString("id_ciudad");
                        String id_pais_search = ciudades.getJSONObject(i).getString("id_pais");

                        // Same position-to-key scheme as the university filter: only matching
                        // cities advance key.
                        if(id_pais_search.equals(getIdPaisPorIndex(position))) {
                            adapterCiudades.add(nombre);
                            mapCiudades.put(key,idCiudad);
                            key = key + 1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            adapterCiudades.add("Ciudad *");
            adapterUniversidades.add("Universidad *");
            ciudadesSPinner.setAdapter(adapterCiudades);
            // Attached after the adapter is set; selecting the placeholder then runs
            // seleccionoCiudad, setting id_ciudad to "0" and leaving universities with only their
            // placeholder.
            ciudadesSPinner.setOnItemSelectedListener(seleccionoCiudad);
            ciudadesSPinner.setSelection((adapterCiudades.getCount()-1));
            // Returning false leaves the touch unconsumed, so the spinner's normal touch handling
            // still opens the dropdown.
            ciudadesSPinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            universidadesSPinner.setAdapter(adapterUniversidades);
            universidadesSPinner.setSelection((adapterUniversidades.getCount()-1));


        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Builds the semester field in code inside tRowSemestre and hides it (GONE), so it takes no
     * space until the user-type listener shows it.
     */
    private void crearInputSemestre(){
        // Creating EditText View (Dynamically)
        editTextSemestre = new EditText(this);
        // setting Layout Params like 'width' & 'height'
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,  // width
                dpToPixels(45)  // height
        );
        // Margins and size go through dpToPixels so they scale with screen density.
        params.setMargins(0, 0, 0, dpToPixels(10));
        params.weight = 1.0f;
        editTextSemestre.setLayoutParams(params);
        editTextSemestre.setBackgroundResource(R.drawable.rounded_corner_input);
        editTextSemestre.setInputType(InputType.TYPE_CLASS_NUMBER);
        editTextSemestre.setHint("Semestre");
        editTextSemestre.setPadding(dpToPixels(10),0,0,0);
        editTextSemestre.setVisibility(View.GONE);

        // Adding (dynamically) View to TableRow
        tRowSemestre.addView(editTextSemestre);

    }

    /**
     * Multiplies by screen density and adds 0.5 before truncating, which rounds to the nearest
     * pixel: 45 dp at density 1.5 is 67.5 + 0.5 = 68 px, and at density 2.0 it is 90.5, which
     * truncates to 90 px.
     */
    public int dpToPixels(float dpValue) {
        float d = getResources().getDisplayMetrics().density;
        return (int) (dpValue * d + 0.5f);
    }

    /**
     * Binds views, loads host and post credentials from HelperApp, and builds the loader, sound,
     * id maps and button font that later steps use.
     */
    private void inicializarVariables(){
        tRowSemestre = this.findViewById(R.id.tRowSemestre);
        helper = new HelperApp();
        this.host = helper.getHost();
        this.usuarioApp = helper.getUsuarioPost();
        this.claveApp = helper.getClaveAppPost();
        this.name_key =     helper.NAME_KEY;
        this.user_info_key = helper.USER_INFO;
        this.name_default = helper.NAME_DEFAULT;


        this.profile_id_key = helper.PROFILE_ID_KEY;
        this.profile_uri_key = helper.PROFILE_URI_KEY;

        // VARIABLE INICIALIZADA

        this.id_ciudad = null;
        this.id_tipo_identificacion = null;
        this.id_universidad = null;
        this.id_tipo_usuario = null;

        // INPUTS
        this.textNombre = this.findViewById(R.id.textName);
        this.textEmail = this.findViewById(R.id.textEmail);
        this.textNumeroIdentificacion = this.findViewById(R.id.textCedula);

        // LOADER

        this.loader = new ProgressDialog(this);
        this.loader.setMessage("Conectando...");
        this.loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.loader.setIndeterminate(true);
        this.loader.setCancelable(false);

        // SOUND
        mediaPlayer = MediaPlayer.create(this, R.raw.sonido_boton_general);

        mapUniversidades = new HashMap<Integer,String>();
        mapCiudades = new HashMap<Integer,String>();

        Typeface myTypeFace = Typeface.createFromAsset(getAssets(), this.font_path_asap);
        this.btnRegistro = this.findViewById(R.id.btRegistro);
        this.btnRegistro.setTypeface(myTypeFace);

        cbTerminos = findViewById(R.id.cbTerminos);
        cbNewsletter = findViewById(R.id.cbInfo);

        // Reset here, then overwritten in onCreate by the intent's app.email_facebook value.
        this.email_facebook = "";

    }

    /**
     * The country list is not filtered, so a position is used directly as an array index; the
     * placeholder position equals paises.length() and yields "0".
     */
    private String getIdPaisPorIndex (int index) {
        try {
            if (index < this.paises.length()) {
                return paises.getJSONObject(index).getString("id_pais");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // "0" is also what a JSON read error produces, so a malformed entry counts as no
        // selection.
        return "0";
    }

    /**
     * Cities are filtered, so the position is resolved through mapCiudades rather than the
     * ciudades array; an empty map or the placeholder position gives "0".
     */
    private String getIdCiudadPorIndex (int index) {

        if (mapCiudades.isEmpty() || index >= mapCiudades.size()){
            return "0";
        }

        return mapCiudades.get(index);

    }

    /**
     * Unfiltered list: position is the array index, and the id is read from the "id" key; the
     * placeholder index equals the length and gives "0".
     */
    private String getIdIdentificacionPorIndex (int index) {

        try {
            if(index < this.tipo_identificacion.length()) {
                return tipo_identificacion.getJSONObject(index).getString("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "0";
    }

    /**
     * Same index scheme as identification, but reads the "id_tipo_usuarios" key.
     */
    private String getIdTipoUsuarioPorIndex (int index) {

        try {
            if(index < this.tipo_usuarios.length()) {
                return tipo_usuarios.getJSONObject(index).getString("id_tipo_usuarios");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "0";
    }

    /**
     * Resolves through mapUniversidades, which seleccionoCiudad keeps aligned with the university
     * adapter.
     */
    private String getIdUniversidadPorIndex (int index) {

        if (mapUniversidades.isEmpty() || index >= mapUniversidades.size()){
            return "0";
        }

        return mapUniversidades.get(index);

    }

    /**
     * The adapter, listener and placeholder are set only when paises is non-empty; without them no
     * country callback runs, so the city and university spinners are never filled.
     */
    private void asignarSpinnerPais () {

        paisesSPinner = findViewById(R.id.selectPais);

        adapterPaises = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);


        if (paises != null && paises.length() > 0) {

            for (int i = 0; i < paises.length(); i++) {
                try {
                    String nombre = paises.getJSONObject(i).getString("nombre");
                    paises.getJSONObject(i).getString("id_pais");

                    adapterPaises.add(nombre);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Placeholder is added after all countries, so its position equals paises.length().
            adapterPaises.add("Pa\u00EDs *");
            paisesSPinner.setAdapter(adapterPaises);
            paisesSPinner.setOnItemSelectedListener(seleccionoPais);
            paisesSPinner.setSelection((adapterPaises.getCount()-1));
            paisesSPinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }

    }

    /**
     * Only creates an empty adapter; the city names are filled in later by seleccionoPais.
     */
    private void asignarSpinnerCiudad () {

        ciudadesSPinner = findViewById(R.id.selectIdCiudad);

        adapterCiudades = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);

        if (ciudades != null && ciudades.length() > 0) {
            ciudadesSPinner.setAdapter(adapterCiudades);
            ciudadesSPinner.setSelection((adapterCiudades.getCount()-1));
        }

    }

    /**
     * Lists identification types in array order, then the placeholder, and keeps
     * id_tipo_identificacion in step with the selected position.
     */
    private void asignarSpinnerIdentificacion () {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);

        identificacionSPinner = findViewById(R.id.selectTipoDoc);

        if(this.tipo_identificacion != null && this.tipo_identificacion.length() > 0) {
            for (int i = 0; i < this.tipo_identificacion.length(); i++) {
                try {
                    adapter.add(this.tipo_identificacion.getJSONObject(i).getString("nombre"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            adapter.add("Tipo identificaci\u00F3n *");
            identificacionSPinner.setAdapter(adapter);
            identificacionSPinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    id_tipo_identificacion = getIdIdentificacionPorIndex(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            identificacionSPinner.setSelection((adapter.getCount()-1));
        }

    }

    /**
     * Registers the university listener now, but leaves the adapter empty; seleccionoCiudad and
     * seleccionoPais fill it.
     */
    private void asignarSpinnerUniversidad () {

        universidadesSPinner = findViewById(R.id.selectIdUniversidad);

        universidadesSPinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                id_universidad = getIdUniversidadPorIndex(position);
                Log.d("id universidad", id_universidad);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        adapterUniversidades = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);

    }

    /**
     * Lists user types, then the placeholder, and shows the semester field only for the first type
     * in the list.
     */
    private void asignarSpinnerTipoUsuario () {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);

        tipoUsuarioSPinner = findViewById(R.id.selectTipoUsuario);

        //Creamos el input para Semestre

        crearInputSemestre();

        if(this.tipo_usuarios != null && this.tipo_usuarios.length() > 0) {
            for (int i = 0; i < this.tipo_usuarios.length(); i++) {
                try {
                    adapter.add(this.tipo_usuarios.getJSONObject(i).getString("nombre"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            adapter.add("Tipo Usuario *");
            tipoUsuarioSPinner.setAdapter(adapter);
            tipoUsuarioSPinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    id_tipo_usuario = getIdTipoUsuarioPorIndex(position);

                    // Position 0 is the first user type in the array. Whether semester is actually
                    // sent depends on id_tipo_usuario being "1" in createUser.
                    if(position == 0) {
                        editTextSemestre.setVisibility(View.VISIBLE);
                    }
                    else {
                        editTextSemestre.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            tipoUsuarioSPinner.setSelection((adapter.getCount()-1));
        }

    }

    /**
     * Click handler for the register button: plays the button sound, then builds and sends the
     * request only if checkValidation passes.
     */
    public void createUser(View view) {
        mediaPlayer.start();
        if (this.checkValidation()) {
            this.loader.show();
            if (queue == null) queue = Volley.newRequestQueue(this);
            final String nombre = this.textNombre.getText().toString();
            final String email = this.textEmail.getText().toString();
            // Spaces are stripped here, after checkValidation counted them toward the 7-character
            // minimum; the result is URL-encoded before sending.
            String id = this.textNumeroIdentificacion.getText().toString().replace(" ", "").trim();
            String semestre = this.editTextSemestre.getText().toString();

            // An empty semester is sent as "0".
            if (semestre.equals("")) {
                semestre = "0";
            }

            // Semester is forced to "0" for any user type whose id is not "1", even if the hidden
            // field still has text.
            if(!this.id_tipo_usuario.equals("1")){
                semestre = "0";
            }

            try {
                id = URLEncoder.encode( id, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Checkbox state is sent as the string "1" or "0".
            String newsletter = "0";

            if(cbNewsletter.isChecked()) {
                newsletter = "1";
            }

            String urlLink = this.host + "registrarUsuario";
            // Profile image URI stored earlier under profile_uri_key, read through HelperApp.
            String profile_uri = this.helper.getSharedData(this.profile_uri_key,getApplicationContext());

            //APP Version
            int app_version = helper.getVersion(getApplicationContext());

            // These keys become the JSON body of the POST; the server reads the field names
            // exactly as written here.
            HashMap<String, String> postData = new HashMap<String, String>();

            postData.put("usuario", this.usuarioApp);
            postData.put("password", this.claveApp);
            postData.put("id_facebook", this.id_facebook);
            postData.put("nombre", nombre);
            postData.put("email", email.trim());
            postData.put("id_universidad", this.id_universidad);
            postData.put("id_tipo_identificacion", this.id_tipo_identificacion);
            postData.put("numero_identificacion",id);
            postData.put("newsletter",newsletter);
            postData.put("player_id",this.player_id);
            postData.put("id_tipo_usuario",this.id_tipo_usuario);
            postData.put("semestre",semestre);
            postData.put("url_imagen",profile_uri);
            postData.put("version",String.valueOf(app_version));
            postData.put("requiredEmail","yes");


            // The password is kept out of the log
            HashMap<String, String> logData = new HashMap<String, String>(postData);
            logData.remove("password");
            Log.d("Parametros",logData.toString());

            // The request queue is built on the first call and reused.
            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, urlLink, new JSONObject(postData),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            loader.dismiss();
                            Log.d("CREAR USUARIO ok", response.toString());
                            try {
                                // On "usuario_creado", the whole response plus
                                // previa_actividad="registro" goes to MenuPrincipal as app.data,
                                // and this screen finishes.
                                if(response.getString("respuesta").equals("usuario_creado")){
                                    Intent intent = new Intent(getApplicationContext(), MenuPrincipal.class);
                                    response.put("previa_actividad","registro");
                                    intent.putExtra("app.data", response.toString());
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // Any other respuesta is treated as a failure, and the
                                    // server's "mensaje" text is shown.
                                    String mensaje = response.getString("mensaje");
                                    mostrarMensaje(mensaje);
                                }

                            } catch (JSONException e) {
                                // Reached when respuesta or mensaje is missing from the reply, so
                                // the user sees code R02 instead of the callback crashing.
                                mostrarMensaje("Error R02, compruebe su conexión a internet");
                                e.printStackTrace();
                                Log.d("ERROR registro",e.toString());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loader.dismiss();
                            // Code R01 covers every Volley failure (no connection, timeout, HTTP
                            // error) with one message.
                            mostrarMensaje("Error R01, compruebe su conexión a internet");

                            Log.d("ERROR registro",error.toString());

                        }
                    }
            );

            queue.add(postRequest);
        }

    }

    /**
     * Modal alert with a single "Aceptar" button that only closes it.
     */
    private void mostrarMensaje (String mensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mensaje)
                .setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setTitle("\u00A1Ups!");

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one message shows at a
     * time. The identification number must be at least 7 characters after trim; inner spaces
     * count, so "123 456" passes here and is sent as "123456".
     */
    private boolean checkValidation() {

       if (!Validation.tieneTexto(this.textNombre)) {
           mostrarMensaje("El nombre es requerido");
           return false;
       }

        if (!Validation.isEmailValid(this.textEmail)) {
            mostrarMensaje("Ingresa un email válido");
            return false;
        }

        // "0" comes from the placeholder position in the identification spinner.
        if (this.id_tipo_identificacion.equals("0")) {
            mostrarMensaje("Selecciona el tipo de identificación");
            return false;
        }

        if (!Validation.tieneTexto(this.textNumeroIdentificacion)) {
            mostrarMensaje("El número de identificación es requerido");
            return false;
        }

        if (this.textNumeroIdentificacion.getText().toString().trim().length() < 7) {
            mostrarMensaje("El número de identificación debe tener al menos 7 dígitos");
            return false;
        }

        if (this.id_tipo_usuario.equals("0")) {
            mostrarMensaje("Selecciona el tipo de usuario");
            return false;
        }

        // id_ciudad is "0" while the city placeholder is selected, including right after a country
        // change.
        if (this.id_ciudad.equals("0")) {
            mostrarMensaje("Selecciona la ciudad");
            return false;
        }

        if (this.id_universidad.equals("0")) {
            mostrarMensaje("Selecciona la universidad");
            return false;
        }

        if (!cbTerminos.isChecked()) {
            mostrarMensaje("Para continuar debes  aceptar los t\u00E9rminos y condiciones");
            return false;
        }

        return true;
    }

    /**
     * Releases the player when the screen is hidden; onResume creates a new one, so the sound
     * works again after returning.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    @Override
    protected void onResume() {

        // Any existing player is released before a new one is created, so only one is held at a
        // time.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(this, R.raw.sonido_boton_general);
        super.onResume();

        // Sends an analytics screen-view hit named "Registro" each time the screen resumes.
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
