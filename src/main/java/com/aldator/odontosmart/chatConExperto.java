/*
 * Shows one expert conversation and lets the user add to it. onCreate takes the expert, session
 * and chat data from the intent, then either parses a JSON chat array at once or POSTs to
 * validarSesion with Volley for the chats, expert details and character limit. Sending builds a
 * Retrofit multipart call whose variant depends on how many attachments were picked, and a
 * successful answer replaces the expert data and redraws the list. The list is a MergeAdapter of
 * message rows followed by at most one rating row, which onActivityResult updates when the rating
 * screen returns.
 */
package com.aldator.odontosmart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.aldator.odontosmart.model.Api;
import com.aldator.odontosmart.model.Chat;
import com.aldator.odontosmart.model.Experto;
import com.aldator.odontosmart.model.ResponseChat;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.Profile;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Chat with an expert. With "id_chat" and "data.chat" it shows that conversation; with only
 * "id_sesion" and "id_area" it asks validarSesion for it. Messages are sent with Api.enviarChat or
 * Api.enviarArchivo1/2/3 (up to three attachments).
 */
public class chatConExperto extends AppCompatActivity implements IchatConExperto, View.OnClickListener {

    /**
     * Request codes for startActivityForResult. Only ADJUNTAR is compared with the request code in
     * onActivityResult.
     */
    private final int ADJUNTAR = 1, CALIFICAR = 2;
    /**
     * Compared with resultCode alone, whatever request came back: 300 updates the rating row and
     * 333 closes this screen.
     */
    private final int RESULT_CALIFICAR = 300, RESULT_FINALIZAR = 333;

    /**
     * id_sesion decides whether the user can write. id_sesion and id_area are sent both to
     * validarSesion and with every message.
     */
    private String id_sesion, id_area, id_chat, id_facebook, area;
    private String nombre, especialidad, fotoExperto, descripcion;
    /**
     * Starts from the intent, is overwritten by validarSesion or by the expert in a send answer,
     * and is passed on to perfilExperto.
     */
    private float calificacionExperto;

    /**
     * Read once from HelperApp. Volley uses host for its URL, and Retrofit uses it as its base
     * URL.
     */
    private String host, usuarioApp, claveApp;
    /**
     * Not cancelable, so the user waits during a request. Every callback hides it before doing
     * anything else.
     */
    private ProgressDialog loader;
    /**
     * Created on the first validarSesion call and reused by retries.
     */
    private RequestQueue requestQueue;

    private ImageView imgFotoExperto;
    private TextView txtNombreExperto;
    private ListView lvChat;
    private EditText edtMensaje;

    /**
     * The list shown last. mostrarChats replaces it as a whole.
     */
    private List<Chat> chats = new ArrayList<Chat>();
    /**
     * Holds zero or one row. The rating adapter holds this same array, so onActivityResult edits
     * the element in place and only needs to notify mergeAdapter.
     */
    private ContenidoListViewIrCalificar[] filaCalificar = new ContenidoListViewIrCalificar[0];
    /**
     * Null until mostrarChats has run once. onActivityResult only touches it when filaCalificar
     * has a row, which mostrarChats is the only one to create.
     */
    private MergeAdapter mergeAdapter;
    /**
     * Picked attachment URIs, at most three. They are cleared after a successful send or an
     * unreadable file, and kept after a server error so that a retry sends them again.
     */
    private final ArrayList<Uri> archivos = new ArrayList<Uri>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_con_experto);

        HelperApp helper = new HelperApp();
        host = helper.getHost();
        usuarioApp = helper.getUsuarioPost();
        claveApp = helper.getClaveAppPost();

        loader = new ProgressDialog(this);
        loader.setMessage("Cargando...");
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setIndeterminate(true);
        loader.setCancelable(false);

        Intent intent = getIntent();
        id_sesion = intent.getStringExtra("id_sesion");
        id_area = intent.getStringExtra("id_area");
        id_chat = intent.getStringExtra("id_chat");
        area = intent.getStringExtra("area");
        nombre = intent.getStringExtra("nombre");
        especialidad = intent.getStringExtra("especialidad");
        fotoExperto = intent.getStringExtra("fotoExperto");
        descripcion = intent.getStringExtra("descripcion");
        // Falls back to 0 when the intent has no rating.
        calificacionExperto = intent.getFloatExtra("calificacionExperto", 0);
        id_facebook = intent.getStringExtra("id_facebook");
        // ExpertosFragment, HistorialDetalle and MainFragment don't send it: the signed-in
        // profile gives it.
        if (id_facebook == null && Profile.getCurrentProfile() != null) {
            id_facebook = Profile.getCurrentProfile().getId();
        }
        // A JSON array of chats. When present it is shown directly and no request is made.
        String dataChat = intent.getStringExtra("data.chat");

        imgFotoExperto = findViewById(R.id.img_fotoExpertoChat);
        txtNombreExperto = findViewById(R.id.txtv_nombreExpertoChat);
        TextView txtArea = findViewById(R.id.txtv_areaChat);
        Button btnAdvertencia = findViewById(R.id.btn_advertenciaChat);
        lvChat = findViewById(R.id.lv_chat);
        edtMensaje = findViewById(R.id.edt_mensajeChat);
        Button btnAdjuntar = findViewById(R.id.btn_adjuntarChat);
        Button btnEnviar = findViewById(R.id.btn_enviarChat);
        LinearLayout lytEscribir = findViewById(R.id.lytEscribirChat);

        imgFotoExperto.setOnClickListener(this);
        txtNombreExperto.setOnClickListener(this);
        btnAdvertencia.setOnClickListener(this);
        btnAdjuntar.setOnClickListener(this);
        btnEnviar.setOnClickListener(this);

        txtArea.setText(area);
        // Without a "maxLength" extra the value is 0 and no limit is set. validarSesion can set
        // one later from "max_caracteres".
        ponerLimite(intent.getIntExtra("maxLength", 0));
        // Without a session the chat is only read: there is nothing to send it to.
        if (id_sesion == null) {
            lytEscribir.setVisibility(View.GONE);
        }

        // First shows the expert data the intent carried. A validarSesion answer then overwrites
        // it.
        mostrarExperto();
        // Intent chats win over a request. With neither chats nor a session, no adapter is set and
        // the list stays empty.
        if (dataChat != null) {
            mostrarChats(dataChat);
        } else if (id_sesion != null) {
            validarSesion();
        }
    }

    private void ponerLimite(int maxLength) {
        // setFilters replaces earlier filters, so a later limit overrides an earlier one. A limit
        // of 0 or less leaves them as they are.
        if (maxLength > 0) {
            edtMensaje.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    private void mostrarExperto() {
        txtNombreExperto.setText(nombre);
        // With no photo URL, the image view keeps whatever its layout shows.
        if (fotoExperto != null && !fotoExperto.equals("")) {
            Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(56)
                    .oval(false)
                    .build();
            Picasso.with(this)
                    .load(fotoExperto)
                    .error(R.drawable.ic_account_circle)
                    .fit()
                    .placeholder(R.drawable.progress_animation_circle)
                    .transform(transformation)
                    .centerInside()
                    .into(imgFotoExperto);
        }
    }

    private void ponerExperto(Experto experto) {
        // A send answer without an expert keeps the current expert data.
        if (experto != null) {
            nombre = experto.getNombre();
            especialidad = experto.getProfesion();
            fotoExperto = experto.getImg_experto();
            descripcion = experto.getDescripcion();
            calificacionExperto = experto.getCalificacion();
            mostrarExperto();
        }
    }

    private void mostrarChats(String dataChat) {
        try {
            // Gson returns null for empty JSON, which becomes an empty list. Malformed JSON throws
            // JsonParseException, which is caught, and the previous list stays on screen.
            Chat[] lista = new Gson().fromJson(dataChat, Chat[].class);
            mostrarChats(lista == null ? new ArrayList<Chat>() : Arrays.asList(lista));
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * The messages, then the rating row once the expert has answered.
     */
    private void mostrarChats(List<Chat> lista) {
        chats = lista;
        ContenidoListViewEnviarChat[] mensajes = new ContenidoListViewEnviarChat[chats.size()];
        boolean respondido = false;
        String idChatCalificar = id_chat;
        float calificacion = 0;
        for (int i = 0; i < chats.size(); i++) {
            Chat chat = chats.get(i);
            mensajes[i] = new ContenidoListViewEnviarChat(chat.getMensaje(), hora(chat.getFecha()),
                    chat.getTipo(), chat.getTipo_mensaje(), chat.getThumb());
            // Any message of tipo "2" counts as an answer, which is what makes the rating row
            // appear.
            if ("2".equals(chat.getTipo())) {
                respondido = true;
            }
            if (chat.getId_chat() != null) {
                // The last message that carries an id_chat wins. The intent's id_chat is used only
                // when no message has one.
                idChatCalificar = chat.getId_chat();
            }
            // Overwritten on every pass, so only the last message's rating counts.
            calificacion = chat.getCalificacion();
        }

        if (respondido) {
            // If the last message has rating 4, the row shows 4 stars and no text. With 0 it shows
            // the prompt and no stars.
            filaCalificar = new ContenidoListViewIrCalificar[]{calificacion > 0
                    ? new ContenidoListViewIrCalificar("", calificacion, idChatCalificar)
                    : new ContenidoListViewIrCalificar("¿Te sirvió la respuesta? Califica al experto", 0, idChatCalificar)};
        } else {
            filaCalificar = new ContenidoListViewIrCalificar[0];
        }

        // A new MergeAdapter and new child adapters are built on every call, so the rows always
        // match the latest list.
        mergeAdapter = new MergeAdapter();
        mergeAdapter.addAdapter(new AdaptadorListViewEnviarChat(this, R.layout.listview_enviar_chat, mensajes, this));
        mergeAdapter.addAdapter(new AdaptadorListViewIrCalificar(this, R.layout.listview_ir_calificar, filaCalificar, this));
        lvChat.setAdapter(mergeAdapter);
        // Jumps to the last row, which is the rating row when there is one, so the newest content
        // is in view.
        lvChat.setSelection(mergeAdapter.getCount() - 1);
    }

    // "2018-05-04 10:30:00" -> "10:30"
    private String hora(String fecha) {
        // A missing date shows an empty time.
        if (fecha == null) {
            return "";
        }
        // Keeps the text after the last space. A value without a space is used whole.
        String[] partes = fecha.split(" ");
        String hora = partes[partes.length - 1];
        // Values of five characters or fewer stay as they are, so "9:05" is shown unchanged.
        return hora.length() > 5 ? hora.substring(0, 5) : hora;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_fotoExpertoChat || id == R.id.txtv_nombreExpertoChat) {
            Intent intent = new Intent(this, perfilExperto.class);
            intent.putExtra("nombre", nombre);
            intent.putExtra("especialidad", especialidad);
            intent.putExtra("fotoExperto", fotoExperto);
            intent.putExtra("calificacion", calificacionExperto);
            intent.putExtra("descripcion", descripcion);
            startActivity(intent);
        } else if (id == R.id.btn_advertenciaChat) {
            startActivity(new Intent(this, AdvertenciaChatExperto.class));
        } else if (id == R.id.btn_adjuntarChat) {
            // The cap of three matches the three Retrofit attachment variants in enviarMensaje.
            if (archivos.size() >= 3) {
                Toast.makeText(getApplicationContext(), "Solo puede adjuntar hasta 3 archivos", Toast.LENGTH_SHORT).show();
            } else {
                // Any MIME type is accepted. CATEGORY_OPENABLE asks for content that the
                // ContentResolver can open as a stream, which parteArchivo needs.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, ADJUNTAR);
            }
        } else if (id == R.id.btn_enviarChat) {
            enviarMensaje();
        }
    }

    @Override
    public void abrirImage(String url, View v) {
        // The URL comes from the message row that was tapped and is opened by any app that can
        // view it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void calificar(String idChat, View v) {
        Intent intent = new Intent(this, Calificar.class);
        intent.putExtra("id_chat", idChat);
        intent.putExtra("id_facebook", id_facebook);
        intent.putExtra("result", true);
        // The answer comes back through onActivityResult, where it is matched by result code.
        startActivityForResult(intent, CALIFICAR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a Uri, adds nothing.
        if (requestCode == ADJUNTAR && resultCode == RESULT_OK && data != null && data.getData() != null) {
            archivos.add(data.getData());
            Toast.makeText(getApplicationContext(), "Archivo adjunto (" + archivos.size() + " de 3)", Toast.LENGTH_SHORT).show();
        } else if (resultCode == RESULT_CALIFICAR && data != null) {
            try {
                // The rating screen returns JSON text with an integer "calificacion". For
                // {"calificacion":5} the prompt is cleared and 5 stars are shown.
                int calificacion = new JSONObject(data.getStringExtra("response")).getInt("calificacion");
                // Without a rating row, because the expert has not answered yet, there is nothing
                // to update.
                if (filaCalificar.length > 0) {
                    filaCalificar[0].msj = "";
                    filaCalificar[0].rating = calificacion;
                    mergeAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (resultCode == RESULT_FINALIZAR) {
            finish();
        }
    }

    private void validarSesion() {
        // Shown before the request and hidden in both callbacks.
        loader.show();
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        String url = host + "validarSesion";
        Map<String, String> params = new HashMap<String, String>();
        params.put("usuario", usuarioApp);
        params.put("password", claveApp);
        params.put("id_facebook", id_facebook);
        params.put("id_sesion", id_sesion);
        params.put("id_area", id_area);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.hide();
                        try {
                            String respuesta = response.getString("respuesta");
                            if (respuesta.equals("correcto")) {
                                // "chats" is read as JSON text and parsed again by Gson in
                                // mostrarChats.
                                String chats = response.getString("chats");
                                // A missing "max_caracteres" throws JSONException before anything
                                // is shown, so the screen stays as it was.
                                ponerLimite(response.getInt("max_caracteres"));
                                JSONObject experto = response.getJSONObject("experto");
                                fotoExperto = experto.getString("img_experto");
                                nombre = experto.getString("nombre");
                                especialidad = experto.getString("profesion");
                                descripcion = experto.getString("descripcion");
                                calificacionExperto = (float) experto.getDouble("calificacion");
                                mostrarExperto();
                                mostrarChats(chats);
                            } else if (respuesta.equals("error")) {
                                // An "error" answer carries a message for the user. Any other
                                // answer gets the generic message.
                                mostrarMensaje(response.getString("mensaje"));
                            } else {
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
                        // false makes the retry button repeat validarSesion rather than a send.
                        mostrarMensajeReintentar("Error fm02, compruebe su conexión a internet", false);
                    }
                }
        );
        // A 20 s timeout with two retries. With Volley's default multiplier of 1, each retry
        // doubles the timeout, to 40 s and then 80 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    private void enviarMensaje() {
        String mensaje = edtMensaje.getText().toString().trim();
        // Blank text is still sent when files are attached, as an empty message part.
        if (mensaje.equals("") && archivos.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Escriba su pregunta.", Toast.LENGTH_SHORT).show();
            return;
        }

        // host becomes Retrofit's base URL, which Retrofit requires to end in "/".
        Retrofit retrofit = new Retrofit.Builder().baseUrl(host).addConverterFactory(GsonConverterFactory.create()).build();
        Api api = retrofit.create(Api.class);

        MediaType texto = MediaType.parse("text/plain");
        RequestBody usuario = RequestBody.create(texto, usuarioApp);
        RequestBody password = RequestBody.create(texto, claveApp);
        // Null ids go out as empty text, since RequestBody.create needs content. id_sesion has no
        // fallback because the writing area is visible only when a session id came in the intent.
        RequestBody idFacebook = RequestBody.create(texto, id_facebook == null ? "" : id_facebook);
        RequestBody idSesion = RequestBody.create(texto, id_sesion);
        RequestBody cuerpoMensaje = RequestBody.create(texto, mensaje);
        RequestBody idArea = RequestBody.create(texto, id_area == null ? "" : id_area);

        Call<ResponseChat> call;
        try {
            // The attachment count chooses the Api method. Files go out as fields img, img2 and
            // img3, in the order they were picked.
            switch (archivos.size()) {
                case 1:
                    call = api.enviarArchivo1(usuario, password, idFacebook, idSesion, cuerpoMensaje, idArea,
                            parteArchivo("img", archivos.get(0)));
                    break;
                case 2:
                    call = api.enviarArchivo2(usuario, password, idFacebook, idSesion, cuerpoMensaje, idArea,
                            parteArchivo("img", archivos.get(0)), parteArchivo("img2", archivos.get(1)));
                    break;
                case 3:
                    call = api.enviarArchivo3(usuario, password, idFacebook, idSesion, cuerpoMensaje, idArea,
                            parteArchivo("img", archivos.get(0)), parteArchivo("img2", archivos.get(1)),
                            parteArchivo("img3", archivos.get(2)));
                    break;
                default:
                    call = api.enviarChat(usuario, password, idFacebook, idSesion, cuerpoMensaje, idArea);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // One unreadable file drops every attachment, so the user attaches them all again. The
            // typed text stays in the box.
            archivos.clear();
            mostrarMensaje("No se pudo leer el archivo adjunto, adjúntelo de nuevo");
            return;
        }

        // The loader appears only once all parts are built, so a read failure never shows it.
        loader.show();
        call.enqueue(new Callback<ResponseChat>() {
            @Override
            public void onResponse(Call<ResponseChat> call, retrofit2.Response<ResponseChat> response) {
                loader.hide();
                ResponseChat responseChat = response.body();
                // An HTTP error or an empty body gives the generic message. The text and
                // attachments are kept for another try.
                if (response.isSuccessful() && responseChat != null) {
                    if ("correcto".equals(responseChat.getRespuesta())) {
                        edtMensaje.setText("");
                        archivos.clear();
                        ponerExperto(responseChat.getExperto());
                        // An answer without chats leaves the current list on screen.
                        if (responseChat.getChats() != null) {
                            mostrarChats(responseChat.getChats());
                        }
                    } else if ("error".equals(responseChat.getRespuesta())) {
                        mostrarMensaje(responseChat.getMensaje());
                    } else {
                        mostrarMensaje("Error fm04, compruebe su conexión a internet");
                    }
                } else {
                    mostrarMensaje("Error fm04, compruebe su conexión a internet");
                }
            }

            @Override
            public void onFailure(Call<ResponseChat> call, Throwable t) {
                loader.hide();
                System.out.println(t.getMessage());
                // true makes the retry call enviarMensaje again, which rereads the text box and
                // the current attachments.
                mostrarMensajeReintentar("Error fm02, compruebe su conexión a internet", true);
            }
        });
    }

    private MultipartBody.Part parteArchivo(String campo, Uri uri) throws IOException {
        // The whole file is read into memory before the upload.
        InputStream entrada = getContentResolver().openInputStream(uri);
        if (entrada == null) {
            throw new IOException("Sin contenido: " + uri);
        }
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int leidos;
        while ((leidos = entrada.read(buffer)) != -1) {
            salida.write(buffer, 0, leidos);
        }
        entrada.close();

        // Uses the type the ContentResolver reports for the Uri, or application/octet-stream when
        // it reports none.
        String tipo = getContentResolver().getType(uri);
        RequestBody cuerpo = RequestBody.create(MediaType.parse(tipo == null ? "application/octet-stream" : tipo), salida.toByteArray());
        return MultipartBody.Part.createFormData(campo, nombreArchivo(uri), cuerpo);
    }

    private String nombreArchivo(Uri uri) {
        // The last path segment is the fallback when the provider gives no display name.
        String nombreArchivo = uri.getLastPathSegment();
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                nombreArchivo = cursor.getString(0);
            }
            cursor.close();
        }
        return nombreArchivo;
    }

    private void mostrarMensaje(String mensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mensaje)
                .setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setTitle("¡Ups!").create();
        builder.show();
    }

    /**
     * enviando tells which request to repeat: the message (true) or validarSesion (false).
     */
    private void mostrarMensajeReintentar(String mensaje, final boolean enviando) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mensaje)
                .setNegativeButton("Reintentar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (enviando) {
                            enviarMensaje();
                        } else {
                            validarSesion();
                        }
                    }
                }).setTitle("¡Ups!").create();
        builder.show();
    }
}
