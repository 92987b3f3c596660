/*
 * Shows one ranking entry in detail: the rank number, name, points, level, city, university and
 * profile picture. The data comes as a JSON string in the launching intent's "app.data" extra. A
 * touch anywhere on the main layout closes the screen, and each resume sends an analytics screen
 * view.
 */
package com.aldator.odontosmart;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingUsuario extends AppCompatActivity {
    private TextView tvNumero,tvNombre,tvPuntos,tvUniversidad,tvCiudad,tvNivel;
    private ImageView imgRanking;
    private Tracker mTracker;
    /**
     * Screen name that onResume sends to analytics.
     */
    String name= "Genius: Ranking Usuario";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ranking_usuario);

        // The cast requires the Application class to be AnalyticsApplication.
        mTracker= ((AnalyticsApplication)getApplication()).getDefaultTracker();

        // Views are looked up first, so the setText calls below have targets.
        inicializarVariables();
        Intent intent=getIntent();

        // All seven keys are read before any view is filled. If one key is absent, getString
        // throws and none of the views are updated, so each keeps its layout default.
        try {
            JSONObject jsonObject =new JSONObject(intent.getStringExtra("app.data"));
            String numero = jsonObject.getString("numero");
            String nombre = jsonObject.getString("nombre");
            String puntos = jsonObject.getString("puntos");
            String nivel = jsonObject.getString("nivel");
            String ciudad = jsonObject.getString("ciudad");
            String universidad = jsonObject.getString("universidad");
            String url_imagen = jsonObject.getString("url_imagen");

            tvNumero.setText(numero);
            tvNombre.setText(nombre);
            // A points value of "120" is shown as "120 Pts".
            tvPuntos.setText(puntos+" Pts");
            tvNivel.setText(nivel);
            tvUniversidad.setText(universidad);
            tvCiudad.setText(ciudad);
            // Rounds the image corners with a 65dp radius instead of cutting a full oval.
            Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(65)
                    .oval(false)
                    .build();

            // fit() scales the image to the ImageView's measured size, and the placeholder
            // animation shows until the download finishes.
            Picasso.with(this).load(url_imagen).fit().placeholder(R.drawable.progress_animation_circle).transform(transformation).into(imgRanking);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void inicializarVariables(){
        tvNumero=findViewById(R.id.textNumeroRankingIndividual);
        tvNombre=findViewById(R.id.textNombreRankingIndividual);
        tvPuntos=findViewById(R.id.textPuntosRankingIndividual);
        tvNivel=findViewById(R.id.textNivelRankingIndividual);
        tvUniversidad=findViewById(R.id.textUniversidadRankingIndividual);
        tvCiudad=findViewById(R.id.textCiudadRankingIndividual);
        imgRanking=findViewById(R.id.imgPerfilRankingIndividual);
        LinearLayout tocar=findViewById(R.id.LinearLayoutRankingIndividual);
        // Any touch on the layout ends the activity.
        tocar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                finish();
                // Returning false leaves the event unconsumed, so it can still reach the other
                // touch handlers in the view hierarchy.
                return false;
            }
        });
    }
}
