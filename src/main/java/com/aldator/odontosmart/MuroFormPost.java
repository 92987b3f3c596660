/*
 * Runs a form screen for creating a classified post, built from category and city JSON arrays
 * passed in the launching intent. Both arrays fill spinners whose listeners keep id_categoria and
 * id_ciudad in step with the selection. A gallery pick is scaled, then stored as a Base64 PNG in
 * encodedString. Publishing runs checkValidation first, then sends every field plus the app
 * credentials as one JSON POST through Volley. A "correcto" reply disables the publish button and,
 * once the user accepts the dialog, opens MuroHome with the raw response and closes this screen.
 */
package com.aldator.odontosmart;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the image view; the publish area, back arrow, spinners and
 * description field get anonymous listeners in inicializarVariables.
 */
public class MuroFormPost extends AppCompatActivity implements View.OnClickListener{

    // variables propias de la clase
    String name = "Crear nuevo clasificado";
    private Tracker mTracker;
    /**
     * Request code passed to startActivityForResult for the gallery pick and matched again in
     * onActivityResult to recognise its result.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    private LinearLayout linearPublicar;
    /**
     * Feeds only the remaining-characters label under the description; for a 120-character
     * description the label reads 180.
     */
    public static final int CARACTERES_MAXIMO = 300;
    //variables de elementos o widget
    private ImageView imagen,imgBack;
    private EditText tituloPost,descripcionPost,numeroPost,emailPost;
    private Spinner categoriaPost,ciudadPost;
    private TextView textDimensionDescripcion,textImagenSeleccionada;
    //variables personalizadas de helper
    private String host;
    private String usuarioApp;
    private String claveApp;
    //variable de conversion y captura de imagen
    private String encodedString;
    private Uri filePath;
    private Bitmap bitmap;
    //variables de envio y progreso
    private ProgressDialog loader;
    private RequestQueue requestQueue;
    //variables de datos
    private HelperApp helper;
    private String data_ciudades;
    private String data_categorias;
    //manejo de categorias
    private JSONArray categorias;
    private JSONArray ciudades;
    /**
     * Null until a spinner listener fires; the placeholder entry maps to "0", and checkValidation
     * rejects both values.
     */
    private String id_categoria;
    private String id_ciudad;
    private ArrayAdapter<String> adapterCiudades;
    private ArrayAdapter<String> adapterCategorias;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muro_form_post);
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        Intent intent = getIntent();
        // Both extras are expected to hold JSON array text whose objects carry "nombre" plus
        // "id_categoria" or "id_ciudad".
        data_categorias = intent.getStringExtra("app.data_categorias");
        data_ciudades = intent.getStringExtra("app.data_ciudades");

        // Both arrays share one try, so if the categories fail to parse the cities are not parsed
        // either; a null array leaves its spinner without an adapter and its id null, which blocks
        // publishing.
        try{
            categorias = new JSONArray(data_categorias);
            ciudades = new JSONArray(data_ciudades);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println(data_categorias);
        // Has to come after parsing, because the spinner setup inside it reads categorias and
        // ciudades.
        inicializarVariables();
    }

    @Override
    public void onClick(View view) {
        // Only the image view reaches this listener, so any other view passed here does nothing.
        if(view == imagen){
            // On API 23 and later the storage permission is requested if denied, but the request
            // is asynchronous, so the gallery intent below is launched straight away whatever the
            // user answers.
            if (Build.VERSION.SDK_INT >= 23){
                // validar si se tiene los permisos por codigo
                System.out.println("marsch");
                int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 112;
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
            // aqui abrira la galeria de imagenes
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Start the Intent
            startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
        }
    }

    /**
     * Reads the host and app credentials from HelperApp once, binds the views, and wires every
     * listener; it also builds the spinners and the non-cancelable loader used by guardarMuro.
     */
    public void inicializarVariables(){
        // variables y datos del host de configuracion
        helper = new HelperApp();
        host = helper.getHost();
        usuarioApp = helper.getUsuarioPost();
        claveApp = helper.getClaveAppPost();
        // imagen
        imagen = findViewById(R.id.imgPostMuro);
        imagen.setOnClickListener(this);
        // datos a capturar
        tituloPost = findViewById(R.id.textNombrePost);
        descripcionPost = findViewById(R.id.textDescripcionPost);
        categoriaPost = findViewById(R.id.spinnerCategoriaPost);
        ciudadPost = findViewById(R.id.spinnerCiudadPost);
        numeroPost = findViewById(R.id.textNumeroPost);
        emailPost = findViewById(R.id.textEmailPost);
        //other variables
        textImagenSeleccionada = findViewById(R.id.tvImagenSeleccionada);
        linearPublicar = findViewById(R.id.LinearLayoutPublicarPost);
        //descripcion dimencion
        textDimensionDescripcion = findViewById(R.id.textDimensionDescMuro);
        textDimensionDescripcion.setText(CARACTERES_MAXIMO + " caracteres restantes");
        descripcionPost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The first two branches print what the subtraction in the last branch would also
                // give; for example, 300 typed characters gives 0 and an empty field gives 300.
                if(s.length() == 0){
                    textDimensionDescripcion.setText(CARACTERES_MAXIMO + " caracteres restantes");
                } else if(s.length() == CARACTERES_MAXIMO){
                    textDimensionDescripcion.setText("0 caracteres restantes");
                } else {
                    System.out.println(s.length());
                    int restantes = CARACTERES_MAXIMO - s.length();
                    textDimensionDescripcion.setText(restantes + " caracteres restantes");
                }
            }
        });
        // click de publicar
        linearPublicar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarMuro();
            }
        });
        //initialize spinners
        id_categoria = null;
        id_ciudad = null;
        asignarSpinnerCategoria();
        asignarSpinnerCiudades();
        // configurar loader
        loader = new ProgressDialog(this);
        loader.setMessage("Cargando...");
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setIndeterminate(true);
        loader.setCancelable(false);

        imgBack = findViewById(R.id.imgBackFormMuro);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data leaves the current image and encoded string as
        // they were.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            filePath = data.getData();
            System.out.println("imagen url " + filePath);
            InputStream image_stream = null;
            try {
                // If the URI cannot be opened the stream stays null, nothing is decoded, and the
                // null-bitmap check below shows the mfp03 message.
                image_stream = getContentResolver().openInputStream(filePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Local variable; the bitmap field of the class is not set by this method.
            Bitmap bitmap = BitmapFactory.decodeStream(image_stream);
            try {
                if (image_stream != null) image_stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A pick that cannot be read as an image keeps the previous image.
            if (bitmap == null) {
                mostrarMensaje("Error mfp03, no se pudo leer la imagen seleccionada");
                return;
            }
            // Caps the longest side at 800 pixels before encoding, so the size of the Base64
            // payload depends on that bound rather than on the original photo.
            int tamanio_imagen = 800;
            bitmap = getResizedBitmap(bitmap,tamanio_imagen);
            // The scaled bitmap is only encoded; the preview below is loaded by Picasso from the
            // original URI.
            convertirImagenBase64(bitmap);
            // Clears the label that shows while no image has been chosen.
            textImagenSeleccionada.setText("");
            Picasso.with(this).load(filePath)
                    .placeholder(R.drawable.progress_animation_profile) // optional
                    .fit()
                    .centerCrop()
                    .into(imagen);
        }
    }


    /**
     * Keeps the aspect ratio and sets the longer side to maxSize, scaling up as well as down;
     * 4000x3000 gives ratio 1.333 and 800x600, 3000x4000 gives ratio 0.75 and 600x800, and a
     * square image takes the else branch and becomes 800x800.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a screen view under the label in name each time the screen returns to the
        // foreground.
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }


    // convertir imagen a base 64
    private void convertirImagenBase64(Bitmap img) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the bytes produced.
        img.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byte_arr = stream.toByteArray();
        // Base64.DEFAULT wraps the output with line breaks, and the server receives the string
        // with those breaks inside it.
        encodedString = Base64.encodeToString(byte_arr, Base64.DEFAULT);
    }

    /**
     * Names are added in array order and the "Categoría *" placeholder is appended last, so
     * adapter index i matches categorias index i and the placeholder sits at index
     * categorias.length(), which getIdCategoriaPorIndex maps to "0".
     */
    private void asignarSpinnerCategoria(){
        adapterCategorias = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
        // An empty or unparsed array leaves the spinner without an adapter or listener, so
        // id_categoria stays null.
        if(categorias != null && categorias.length() > 0){
            // list de categorias
            for(int i = 0 ; i < categorias.length() ; i++){
                try {
                    String nombre = categorias.getJSONObject(i).getString("nombre");
                    adapterCategorias.add(nombre);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // agregar el listado a este tipo de adaptador
            adapterCategorias.add("Categoría *");
            categoriaPost.setAdapter(adapterCategorias);
            categoriaPost.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    id_categoria = getIdCategoriaPorIndex(i);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Starts on the placeholder, so the listener's first call sets id_categoria to "0" and
            // the user must choose a real category.
            categoriaPost.setSelection(adapterCategorias.getCount() - 1);
        }
    }

    /**
     * Mirrors asignarSpinnerCategoria for cities, with "Ciudad *" as the trailing placeholder that
     * maps to "0".
     */
    private void asignarSpinnerCiudades(){
        adapterCiudades = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
        if(ciudades != null && ciudades.length() > 0){
            // list de ciudades
            for(int i = 0 ; i < ciudades.length() ; i++){
                try {
                    String nombre = ciudades.getJSONObject(i).getString("nombre");
                    adapterCiudades.add(nombre);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // agregar el listado a este tipo de adaptador
            adapterCiudades.add("Ciudad *");
            ciudadPost.setAdapter(adapterCiudades);
            ciudadPost.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    id_ciudad = getIdCiudadPorIndex(i);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            ciudadPost.setSelection(adapterCiudades.getCount() - 1);
        }
    }


    /**
     * Any index past the array returns "0"; with three cities the placeholder at index 3 gives
     * "0", and an entry without "id_ciudad" also yields "0" after the caught exception.
     */
    private String getIdCiudadPorIndex(int index){
        String idCiudad = "0";
        try {
            if(index < ciudades.length()){
                idCiudad = ciudades.getJSONObject(index).getString("id_ciudad");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return idCiudad;
    }

    /**
     * Same mapping as getIdCiudadPorIndex for categories: out-of-range indexes and entries without
     * "id_categoria" give "0".
     */
    private String getIdCategoriaPorIndex(int index){
        String idCategoria = "0";
        try {
            if(index < categorias.length()){
                idCategoria = categorias.getJSONObject(index).getString("id_categoria");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return idCategoria;
    }

    /**
     * Does nothing unless validation passes; otherwise it shows the loader, builds the JSON body
     * from the form and stored ids, and queues a single POST whose listeners close the loader and
     * choose a dialog.
     */
    private void guardarMuro() {
        if(checkValidation()){
            // send data
            loader.show();
            // One queue per screen, reused by every publish attempt.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
            String url = host + "guardarMuro";
            String nombre = tituloPost.getText().toString();
            String descripcion = descripcionPost.getText().toString();
            String numero = numeroPost.getText().toString();
            String email = emailPost.getText().toString();
            // The profile id is read from shared data stored under "appGame.profile.id".
            String id_facebook = helper.getSharedData("appGame.profile.id",MuroFormPost.this);
            // send request to server
            Map<String, String> params = new HashMap<String, String>();
            // sending key and codes
            params.put("usuario",usuarioApp);
            params.put("password",claveApp);
            params.put("imagen",encodedString);
            params.put("nombre",nombre);
            params.put("descripcion",descripcion);
            params.put("id_categoria",id_categoria);
            params.put("id_ciudad",id_ciudad);
            params.put("numero",numero);
            params.put("email",email);
            params.put("id_facebook",id_facebook);
            // The map becomes the JSON request body, keyed exactly as the server-side guardarMuro
            // endpoint reads it.
            JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The loader is not cancelable, so both the response and the error paths must
                    // dismiss it or the screen stays blocked.
                    loader.dismiss();
                    try {
                        // A reply without "respuesta", or a "correcto" or "error" reply without
                        // "mensaje", throws here; the catch only logs it, so no dialog appears.
                        String respuesta = response.getString("respuesta");
                        System.out.println(response.toString());
                        if(respuesta.equals("correcto")){
                            // Further taps on the publish area are ignored from here on, so the
                            // same post cannot be sent again while the success dialog is open.
                            linearPublicar.setClickable(false);
                            String mensaje = response.getString("mensaje");
                            mostrarMensajeGuardado(mensaje,response.toString());
                        } else if(respuesta.equals("datos_incorrectos")){
                            mostrarMensaje("Error mfp00, datos incorrectos");
                        } else if(respuesta.equals("error")){
                            String mensaje = response.getString("mensaje");
                            mostrarMensaje(mensaje);
                        } else {
                            // Any other "respuesta" value is treated like a connection problem and
                            // gets the retry dialog.
                            mostrarMensajeReintentar("Error mfp01, compruebe su conexión a internet");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loader.dismiss();
                    error.printStackTrace();
                    mostrarMensajeReintentar("Error mfp02, compruebe su conexión a internet");
                }
            });
            // set retry policy
            int socketTimeout = 20000;//20 seconds, sin reintentos
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonObjRequest.setRetryPolicy(policy);
            requestQueue.add(jsonObjRequest);
        }
    }

    /**
     * Shows a non-cancelable dialog; "Reintentar" only closes it, and a new attempt happens when
     * the user taps publish again.
     */
    private void mostrarMensajeReintentar(String mensaje){
        AlertDialog.Builder dialog = new AlertDialog.Builder(MuroFormPost.this);
        dialog.setCancelable(false);
        dialog.setMessage(mensaje)
                .setNegativeButton("Reintentar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setTitle("¡Ups!");
        dialog.create();
        dialog.show();
    }

    /**
     * Unlike the other two dialogs this one keeps the default cancelable setting, so back or an
     * outside tap also closes it.
     */
    private void mostrarMensaje(String mensaje){
        AlertDialog.Builder dialog = new AlertDialog.Builder(MuroFormPost.this);
        dialog.setMessage(mensaje)
                .setNegativeButton("Salir", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setTitle("¡Ups!");
        dialog.create();
        dialog.show();
    }

    // start activity MuroHome
    private void getActivityMuroHome(String response){
        // intent
        Intent intent = new Intent(this,MuroHome.class);
        // set flags and extra
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Hands the full JSON reply text from guardarMuro to MuroHome under "app.data".
        intent.putExtra("app.data",response);
        // start activity
        startActivity(intent);
        // Closing the form here means back from MuroHome does not return to the submitted form.
        finish();
    }

    /**
     * Non-cancelable, so the only way out is "Aceptar", which carries the response on to MuroHome.
     */
    private void mostrarMensajeGuardado(String mensaje, final String response){
        AlertDialog.Builder dialog = new AlertDialog.Builder(MuroFormPost.this);
        dialog.setCancelable(false);
        dialog.setMessage(mensaje)
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        getActivityMuroHome(response);
                    }
                })
                .setTitle("Guardado!");
        dialog.create();
        dialog.show();
    }

    /**
     * Checks run in a fixed order and only the first failure is shown; for a filled form with an
     * invalid email only "El Email no es valido" appears, and ids fail both when null and when
     * "0".
     */
    private boolean checkValidation() {
        boolean ret = true;
        if (!Validation.tieneTexto(tituloPost)){
            mostrarMensaje("El nombre es requerido");
            ret = false;
        } else if(!Validation.tieneTexto(descripcionPost)){
            mostrarMensaje("La descripción es requerida");
            ret = false;
        } else if(id_categoria == null || id_categoria.equals("0")){
            mostrarMensaje("Selecciona la categoría");
            ret = false;
        } else if(id_ciudad == null || id_ciudad.equals("0")){
            mostrarMensaje("Selecciona la ciudad");
            ret = false;
        } else if (!Validation.tieneTexto(numeroPost)){
            mostrarMensaje("El número de contacto es requerido");
            ret = false;
        } else if (!Validation.tieneTexto(emailPost)){
            mostrarMensaje("El Email es requerido");
            ret = false;
        } else if (!Validation.isEmailValid(emailPost)){
            mostrarMensaje("El Email no es valido");
            ret = false;
        }
        return ret;
    }
}
