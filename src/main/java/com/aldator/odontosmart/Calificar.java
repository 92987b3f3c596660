/*
 * Lets the user pick a rating of one to five stars for the chat named by the intent's "id_chat"
 * and "id_facebook" extras, then posts it with Retrofit through the Api interface. The five stars,
 * the send button and the skip text all use the one click handler in this class, which redraws the
 * stars and stores the choice in calificacionDada. Sending is refused while that field is still 0.
 * When the intent's "result" extra is true the caller gets a result: code 300 with the server's
 * rating as JSON after a "correcto" reply, or 333 on skip. Host and credentials come from a
 * HelperApp instance.
 */
package com.aldator.odontosmart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.aldator.odontosmart.model.Api;
import com.aldator.odontosmart.model.CalificarData;
import com.aldator.odontosmart.model.CalificarResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Calificar extends AppCompatActivity implements View.OnClickListener {

    private ImageView star1, star2, star3, star4, star5;
    private Button btnEnviarCalificacion;
    private TextView txtOmitirCalificacion;
    /**
     * 0 means no star chosen yet; star taps set it to 1 through 5.
     */
    int calificacionDada;
    String urlBase="";
    private String host, usuarioApp, claveApp, id_chat, idSesion, id_facebook;
    RequestQueue requestQueue;
    /**
     * Taken from the intent; decides whether a result code is set before the screen finishes.
     */
    private  boolean result = false;
    /**
     * Result codes the caller can tell apart: 300 after a rating is accepted, 333 after a skip.
     */
    private final int CALIFICAR = 300, FINISH_RESULT = 333;
    private Tracker mTracker;

    String name = "Calificar";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calificar);

        //Get the instanse of google analytics
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        star1 = findViewById(R.id.img_estrellaCal1);
        star2 = findViewById(R.id.img_estrellaCal2);
        star3 = findViewById(R.id.img_estrellaCal3);
        star4 = findViewById(R.id.img_estrellaCal4);
        star5 = findViewById(R.id.img_estrellaCal5);

        btnEnviarCalificacion   = findViewById(R.id.btnEnviarCalificacionExp) ;
        txtOmitirCalificacion = findViewById(R.id.txtV_omitirCalificacion);

        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);
        btnEnviarCalificacion.setOnClickListener(this);
        txtOmitirCalificacion.setOnClickListener(this);

        HelperApp app = new HelperApp();
        host        =   app.getHost();
        usuarioApp  =   app.getUsuarioPost();
        claveApp    =   app.getClaveAppPost();
        // The host serves as the Retrofit base URL for the send request.
        urlBase   =   host;

        Intent intentCalificar = getIntent();
        id_chat = intentCalificar.getStringExtra("id_chat");
        id_facebook = intentCalificar.getStringExtra("id_facebook");
        // Defaults to false when the extra is absent, so no result code is set in that case.
        result = intentCalificar.getBooleanExtra("result", false);


    }
    //Reports the screen name to google analytics
    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            // Each star case highlights every star up to the tapped one and resets the rest;
            // tapping the third gives three selected stars, two plain ones and a rating of 3. A
            // lower star can be tapped later to lower the rating.
            case R.id.img_estrellaCal1:

                star1.setImageResource(R.drawable.estrella_calificacion_seleccionada);
                star2.setImageResource(R.drawable.estrella_calificacion);
                star3.setImageResource(R.drawable.estrella_calificacion);
                star4.setImageResource(R.drawable.estrella_calificacion);
                star5.setImageResource(R.drawable.estrella_calificacion);

                calificacionDada = 1;

                break;
            case R.id.img_estrellaCal2:

                star1.setImageResource(R.drawable.estrella_calificacion_seleccionada);
                star2.setImageResource(R.drawable.estrella_calificacion_seleccionada);
                star3.setImageResource(R.drawable.estrella_calificacion);
                star4.setImageResource(R.drawable.estrella_calificacion);
                star5.setImageResource(R.drawable.estrella_calificacion);

                calificacionDada = 2;

                break;
            case R.id.img_estrellaCal3:

                star1.setImageResource(R.drawable.estrella_calificacion_seleccionada);
                star2.setImageResource(R.drawable.estrella_calificacion_seleccionada);
                star3.setImageResource(R.drawable.estrella_calificacion_seleccionada);
                star4.setImageResource(R.drawable.estrella_calificacion);
                star5.setImageResource(R.drawable.estrella_calificacion);

                calificacionDada = 3;

                break;
            case R.id.img_estrellaCal4:

                star1.setImageResource(R.drawable.estrella_calificacion_seleccionada);
                star2.setImageResource(R.drawable.estrella_calificacion_seleccionada);
                star3.setImageResource(R.drawable.estrella_calificacion_seleccionada);
                star4.setImageResource(R.drawable.estrella_calificacion_seleccionada);
                star5.setImageResource(R.drawable.estrella_calificacion);

                calificacionDada = 4;


                break;
            case R.id.img_estrellaCal5:

                star1.setImageResource(R.drawable.estrella_calificacion_seleccionada);
                star2.setImageResource(R.drawable.estrella_calificacion_seleccionada);
                star3.setImageResource(R.drawable.estrella_calificacion_seleccionada);
                star4.setImageResource(R.drawable.estrella_calificacion_seleccionada);
                star5.setImageResource(R.drawable.estrella_calificacion_seleccionada);

                calificacionDada = 5;

                break;
            case R.id.btnEnviarCalificacionExp:

                // The field starts at 0, so sending without first tapping a star only shows a
                // prompt.
                if(calificacionDada == 0){

                    Toast.makeText(getApplicationContext(), "Seleccione su calificación.", Toast.LENGTH_SHORT).show();
                }else{

                    enviarCalificacion();
                }

                break;
            case R.id.txtV_omitirCalificacion:
                // The activity finishes either way; without "result" no result code is set here
                // and the caller gets the default cancelled code.
                if(result){
                    setResult(FINISH_RESULT);
                }
                finish();

                break;
            default:
                break;
        }

    }
    private void enviarCalificacion(){

        // A new Retrofit instance is built on each send, with a Gson converter that maps the reply
        // body to CalificarResponse.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(urlBase).addConverterFactory(GsonConverterFactory.create()).build();
        Api api = retrofit.create(Api.class);

        // The request body carries the credentials, the facebook id, the chat id and the chosen
        // rating.
        CalificarData calificar = new CalificarData(usuarioApp, claveApp, id_facebook, id_chat, calificacionDada);

        // The call runs asynchronously; on Android Retrofit delivers these callbacks on the main
        // thread, so the toasts and finish can run directly.
        api.calificaChat(calificar).enqueue(new Callback<CalificarResponse>() {
            @Override
            public void onResponse(Call<CalificarResponse> call, Response<CalificarResponse> response) {
                // A reply outside the 2xx range falls through with no message, and the screen
                // stays open.
                if (response.isSuccessful()){

                    CalificarResponse calificarResponse = response.body();
                    // "existe" and "error" only show the server's message; "correcto" also sends
                    // the server's rating back when a result was requested.
                    if (calificarResponse.getRespuesta().equals("existe")){
                        Toast.makeText(getApplicationContext(), calificarResponse.getMensaje(), Toast.LENGTH_SHORT).show();
                    }
                    if (calificarResponse.getRespuesta().equals("error")){
                        Toast.makeText(getApplicationContext(), calificarResponse.getMensaje(), Toast.LENGTH_SHORT).show();
                    }
                    if (calificarResponse.getRespuesta().equals("correcto")){
                        if (result){
                            Gson gson = new Gson();
                            // The rating object from the reply is serialized to JSON and returned
                            // under the "response" extra with result code 300.
                            String calificacionJson = gson.toJson(calificarResponse.getCalificacion());
                            Intent intentReturnRate = new Intent();
                            intentReturnRate.putExtra("response", calificacionJson);
                            setResult(CALIFICAR, intentReturnRate);
                            int calificacionResponse = calificarResponse.getCalificacion().getCalificacion();
                        }
                    }

                    // Runs for every successful HTTP reply whatever its respuesta, so the screen
                    // also closes after "existe" or "error".
                    Toast.makeText(getApplicationContext(), "La calificacición fue de: " + calificacionDada + " estrellas", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<CalificarResponse> call, Throwable t) {
                // A network failure is logged and shown. The screen stays open and the send button
                // can be pressed again.
                System.out.println(t.getMessage());
                Toast.makeText(getApplicationContext(), "Error fm02, compruebe su conexión a internet", Toast.LENGTH_SHORT).show();
            }
        });

    }

}
