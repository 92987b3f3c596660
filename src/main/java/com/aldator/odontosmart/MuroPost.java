/*
 * Shows one publication parsed from the JSON string in "app.data": its title, description, date
 * and image. It also has call and email buttons that hand the number and address to other apps.
 * onCreate reads six keys into fields, and only then calls inicializarVariables, which both binds
 * the views and writes those fields into them. If a key is missing, parsing stops there and later
 * fields stay null.
 */
package com.aldator.odontosmart;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class MuroPost extends AppCompatActivity {

    private String data;

    private ImageView imgBack,imgCall,imgEmail,imgPost;
    private Tracker mTracker;

    private TextView textTitulo,textDescripcion,textFecha;
    /**
     * Filled from the JSON in onCreate and read later by the click listeners when they fire.
     */
    private String titulo,descripcion,numero,email,fecha;
    private String urlImagen;
    private JSONObject jsonData;

    String name = "Visor clasificado";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muro_post);
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        Intent intent=getIntent();
        data=intent.getStringExtra("app.data");

        try {
            jsonData=new JSONObject(data);
            titulo=jsonData.getString("titulo");
            descripcion=jsonData.getString("descripcion");
            urlImagen=jsonData.getString("url");
            fecha=jsonData.getString("fecha");
            numero=jsonData.getString("numero");
            email=jsonData.getString("email");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Must come after parsing, because it writes the parsed values into the views.
        inicializarVariables();
    }

    private void inicializarVariables(){
        textTitulo=findViewById(R.id.textPostMuro);
        textFecha=findViewById(R.id.tvFechaPost);
        textDescripcion=findViewById(R.id.tvDescripcionPost);
        imgPost=findViewById(R.id.imgPost);
        imgCall=findViewById(R.id.imgCallMuro);
        imgEmail=findViewById(R.id.imgEmailMuro);

        imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                intent.setAction(Intent.ACTION_DIAL);
                // Prefixing "tel:" turns the raw numero string into a tel URI for the dialer.
                String telefono="tel:"+numero;
                intent.setData(Uri.parse(telefono));
                startActivity(intent);

            }
        });

        imgEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                // EXTRA_EMAIL takes an array of recipients, here a single address.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                // resolveActivity returns null when no installed app can handle the intent;
                // starting it then would throw, so the tap does nothing.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }

            }
        });


        textTitulo.setText(titulo);
        textDescripcion.setText(descripcion);
        textFecha.setText(fecha);
        // The image loads only for a non-empty url; otherwise imgPost keeps whatever the layout
        // gives it.
        if(urlImagen!=null && !urlImagen.equals("")){
            Picasso.with(this).load(urlImagen).placeholder(R.drawable.progress_animation_profile).into(imgPost);
        }

        imgBack=findViewById(R.id.imgBackPostMuro);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Logs one screen view each time this screen comes to the front.
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }
}
