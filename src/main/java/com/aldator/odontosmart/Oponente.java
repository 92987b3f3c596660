/*
 * Shows a found opponent's profile and leads into a duel. On creation it first opens
 * OponenteEncontrado on top as a short notice that closes itself. It then binds the views, reads
 * the intent extras passed by OponenteBusqueda and fills the labels from the opponent JSON. The
 * opponent's picture is loaded through Picasso with rounded corners. The duel button forwards the
 * carried extras to Area, marked as a duel game, while the close frame only ends this screen.
 */
package com.aldator.odontosmart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import org.json.JSONException;
import org.json.JSONObject;

public class Oponente extends AppCompatActivity {
    private TextView textNombre,textPuntos,textNivel,textUniversidad,textCiudad;
    private Button btnComenzarDuelo;
    private FrameLayout frameCerrar;
    private String nombre,puntos,nivel,universidad,ciudad,data_oponente;
    private JSONObject jsonData;
    private ImageView imgOponente;
    private String imageUrl;
    private String id_facebook,id_facebook_oponente,urlUsuarioOponente, data_main,stringAmigos;
    private Tracker mTracker;

    String name = "Duelo: Información del oponente";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oponente);
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        inicializarVariables();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, including after the OponenteEncontrado notice
        // closes, so a screen view is sent each time.
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void inicializarVariables() {

        // Called before the views are bound, it opens the notice activity over this one; this
        // layout is what remains once the notice finishes.
        getActivityEncontrado();
        imgOponente = findViewById(R.id.imgOponente);
        textNombre = findViewById(R.id.textNombreOponente);
        textPuntos = findViewById(R.id.textPuntosOponente);
        textNivel = findViewById(R.id.textNivelOponente);
        textUniversidad = findViewById(R.id.textUniversidadOponente);
        textCiudad = findViewById(R.id.textCiudadOponente);
        btnComenzarDuelo = findViewById(R.id.btnDueloOponente);
        btnComenzarDuelo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showArea();
            }
        });
        frameCerrar = findViewById(R.id.FrameCerrarOponente);
        frameCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // These extras come from OponenteBusqueda.getActivityOponente, and most are kept only to
        // be handed on to Area.
        imageUrl = intent.getStringExtra("app.imageUrl");
        id_facebook = intent.getStringExtra("app.id_facebook");
        id_facebook_oponente = intent.getStringExtra("app.id_facebook_oponente");
        urlUsuarioOponente = intent.getStringExtra("app.image_url_oponente");
        data_oponente = intent.getStringExtra("app.data_oponente");
        data_main = intent.getStringExtra("app.data");
        stringAmigos = intent.getStringExtra("app.amigos");


        // All five getString calls run before any setText, so one missing key throws a
        // JSONException that is only printed and leaves every label with its layout text.
        try {
            jsonData = new JSONObject(data_oponente);
            nombre = jsonData.getString("nombre");
            puntos = jsonData.getString("puntos");
            nivel = jsonData.getString("nivel");
            universidad = jsonData.getString("universidad");
            ciudad = jsonData.getString("ciudad");
            textNombre.setText(nombre);
            textPuntos.setText(puntos);
            textNivel.setText(nivel);
            textUniversidad.setText(universidad);
            textCiudad.setText(ciudad);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        Transformation transformation;
        int imgSize;

        transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(10)
                .oval(false)
                .build();

        // The dimension resource is converted to pixels, and the image is center-cropped to a
        // square of that size, with the placeholder shown until loading finishes.
        imgSize = (int) getResources().getDimension(R.dimen.width_100dp);
        Picasso.with(this)
                .load(urlUsuarioOponente)
                .centerCrop()
                .resize(imgSize, imgSize)
                .placeholder(R.drawable.progress_animation_profile)
                .transform(transformation)
                .into(imgOponente);

    }

    private void getActivityEncontrado() {
        Intent intent = new Intent(this, OponenteEncontrado.class);
        startActivity(intent);
    }

    /**
     * This activity is not finished here, so leaving Area comes back to this screen. data_main is
     * the areas_duelo JSON from the search screen, passed on unchanged.
     */
    private void showArea() {
        Intent intent = new Intent(this, Area.class);
        intent.putExtra("app.data", data_main);
        intent.putExtra("app.imageUrl", imageUrl);
        intent.putExtra("app.id_facebook", id_facebook);
        intent.putExtra("app.id_facebook_oponente", id_facebook_oponente);
        intent.putExtra("app.image_url_oponente", urlUsuarioOponente);
        intent.putExtra("app.tipo_juego", "juego_duelo");
        intent.putExtra("app.amigos", stringAmigos);
        startActivity(intent);
    }
}
