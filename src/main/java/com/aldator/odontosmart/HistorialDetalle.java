/*
 * Shows a user's chat history for one specialty and opens a chosen conversation. onCreate parses
 * the "data" intent extra as a JSON array, turns each element into a
 * ContenidoListViewHistorialDetalle and hands the results to the list adapter. Tapping a row posts
 * that row's chat id, the credentials from HelperApp and the id_facebook extra to the obtenerChat
 * endpoint. A correct reply launches chatConExperto with the chat and the expert's details. Server
 * errors and network failures appear in dialogs, and the network-failure dialog offers a retry
 * that reissues the same request.
 */
package com.aldator.odontosmart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistorialDetalle extends AppCompatActivity {

    /**
     * Taken from the launching intent in onCreate and sent with every obtenerChat request.
     */
    private String id_facebook;
    /**
     * Created on the first request and reused by later ones, including retries.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial_detalle);

        Intent intent=getIntent();
        String data=intent.getStringExtra("data");
        // Used as the toolbar title and forwarded as the "area" extra when a chat is opened.
        final String especialidad=intent.getStringExtra("especialidad");
        id_facebook=intent.getStringExtra("id_facebook");

        Toolbar toolbar = findViewById(R.id.toolbarHist);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icono_atras_blanco);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(especialidad);
        }

        toolbar.setOverflowIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icono_menu_blanco));


        ListView lv = findViewById(R.id.listHistorialChat);

        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(data);
            // One slot per history element; a missing id_chat in any element throws out of the
            // whole block, so no adapter is set.
            ContenidoListViewHistorialDetalle[] datos=new ContenidoListViewHistorialDetalle[jsonArray.length()];

            for(int i=0; i<jsonArray.length(); i++){
                JSONObject jsonObject;

                // fechaEnLetras starts empty so it stays blank when the student message or its
                // date is missing.
                String id_chat, mensaje, fechaEnLetras="", respuesta, experto, usuario;
                id_chat=jsonArray.getJSONObject(i).getString("id_chat");

                // Each part is read in its own try block, so a missing student message, expert
                // reply, expert or user only blanks that field and does not drop the row.
                try {
                    jsonObject= jsonArray.getJSONObject(i).getJSONObject("mensaje_estudiante");
                    // The text before the first space is split on "-" into year, month and day,
                    // then rebuilt as the day, the month name and the year joined by " de ".
                    String []fecha=jsonObject.getString("fecha").split(" ")[0].split("-");
                    fechaEnLetras=fecha[2]+" de "+mesesEnLetras(fecha[1])+" de "+fecha[0];
                    mensaje=jsonObject.getString("mensaje");

                } catch (JSONException e) {
                    e.printStackTrace();
                    mensaje="";
                }
                try {
                    jsonObject= jsonArray.getJSONObject(i).getJSONObject("mensaje_experto");
                    respuesta=jsonObject.getString("mensaje");
                } catch (JSONException e) {
                    e.printStackTrace();
                    respuesta="";
                }
                try {
                    jsonObject= jsonArray.getJSONObject(i).getJSONObject("experto");
                    experto=jsonObject.getString("nombre");
                } catch (JSONException e) {
                    e.printStackTrace();
                    experto="";
                }
                try {
                    jsonObject= jsonArray.getJSONObject(i).getJSONObject("usuario");
                    usuario=jsonObject.getString("nombre");
                } catch (JSONException e) {
                    e.printStackTrace();
                    usuario="";
                }

                datos[i]=new ContenidoListViewHistorialDetalle(respuesta,mensaje,fechaEnLetras,experto,usuario,id_chat);
            }
            AdaptadorListViewHistorialDetalle adaptador=new AdaptadorListViewHistorialDetalle(this,R.layout.listview_item_historial_detalle,datos);
            lv.setAdapter(adaptador);
            lv.setItemsCanFocus(false);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The chat id is read back from the row's id_chatH view, so this depends on
                    // the adapter writing it there.
                    TextView txtIdChat=view.findViewById(R.id.id_chatH);

                    consultarChat(txtIdChat.getText().toString(),especialidad);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps a two-digit month ("01" to "12") to its Spanish name; any other input, such as "1" or
     * "13", is returned unchanged.
     */
    public String mesesEnLetras(String mes){
        switch (mes){
            case "01":
                mes="enero";
                break;
            case "02":
                mes="febrero";
                break;
            case "03":
                mes="marzo";
                break;
            case "04":
                mes="abril";
                break;
            case "05":
                mes="mayo";
                break;
            case "06":
                mes="junio";
                break;
            case "07":
                mes="julio";
                break;
            case "08":
                mes="agosto";
                break;
            case "09":
                mes="septiembre";
                break;
            case "10":
                mes="octubre";
                break;
            case "11":
                mes="noviembre";
                break;
            case "12":
                mes="diciembre";
                break;
        }

        return mes;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's back arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a spinner that cannot be cancelled, then posts usuario, password, id_facebook and
     * id_chat as a JSON body; both callbacks dismiss the spinner before doing anything else.
     */
    public void consultarChat(final String id_chat, final String especialidad){

        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Cargando...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        HelperApp app=new HelperApp();
        String host=app.getHost(),
                usuarioApp=app.getUsuarioPost(),
                claveApp=app.getClaveAppPost();

        progressDialog.show();
        if (requestQueue == null) requestQueue= Volley.newRequestQueue(this);

        String url=host+"obtenerChat";

        Map<String, String> params = new HashMap<String, String>();
        params.put("usuario", usuarioApp);
        params.put("password", claveApp);
        params.put("id_facebook",id_facebook);
        params.put("id_chat",id_chat);

        JsonObjectRequest jsonObjectRequest= new JsonObjectRequest(
                Request.Method.POST,
                url,
                new JSONObject(params),
                response -> {
                    progressDialog.dismiss();
                    try {
                        // respuesta selects the outcome: "correcto" opens the chat, "error" shows
                        // the server's mensaje, and anything else shows a generic message; a
                        // JSONException here is only logged.
                        String respuesta=response.getString("respuesta");
                        if(respuesta.equals("correcto")){
                            String chat= response.getString("chat");

                            JSONObject experto=response.getJSONObject("experto");

                            String fotoExperto=experto.getString("img_experto");
                            String nombre=experto.getString("nombre");
                            String profesion=experto.getString("profesion");
                            // Read as a double and narrowed to float, so the receiving activity
                            // must read this extra as a float.
                            float calificacionExperto=(float)experto.getDouble("calificacion");
                            String descripcion=experto.getString("descripcion");

                            Intent intent=new Intent(HistorialDetalle.this,chatConExperto.class);
                            intent.putExtra("nombre",nombre);
                            intent.putExtra("especialidad",profesion);
                            intent.putExtra("id_chat",id_chat);
                            intent.putExtra("data.chat",chat);
                            intent.putExtra("fotoExperto",fotoExperto);
                            intent.putExtra("calificacionExperto",calificacionExperto);
                            intent.putExtra("descripcion",descripcion);
                            intent.putExtra("area",especialidad);
                            startActivity(intent);

                        }else if(respuesta.equals("error")){
                            mostrarMensaje(response.getString("mensaje"));
                        }else{
                            mostrarMensaje("Error fm04, compruebe su conexión a internet");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // Runs once the retry policy gives up; the dialog lets the user rerun this
                    // request with the same chat id and specialty.
                    progressDialog.dismiss();
                    error.printStackTrace();
                    mostrarMensajeReintentar("Error fm02, compruebe su conexión a internet",id_chat,especialidad);
                }
        );
        // 20 s initial timeout with up to 2 retries; with the default multiplier of 1 each retry
        // doubles the timeout, so the attempts wait 20, 40 and 80 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,2,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Single-button alert for server-reported errors and unexpected replies.
     */
    private void mostrarMensaje(String mensaje) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(mensaje)
                .setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setTitle("¡Ups!");

        AlertDialog dialog=builder.create();
        dialog.show();
    }

    /**
     * The only button dismisses the dialog and calls consultarChat again with the same arguments,
     * reusing the existing request queue.
     */
    private void mostrarMensajeReintentar(String mensaje, final String id_chat, final String especialidad) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(mensaje)
                .setNegativeButton("Reintentar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        consultarChat(id_chat,especialidad);
                    }
                })
                .setTitle("¡Ups!");

        AlertDialog dialog=builder.create();
        dialog.show();
    }

}
