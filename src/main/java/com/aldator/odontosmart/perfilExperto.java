/*
 * The activity shows an expert's profile from intent extras: name and specialty as text, a photo
 * URL loaded by Picasso with rounded corners, a rating and an HTML description in a WebView. Its
 * only interaction is the back icon, which closes the activity.
 */
package com.aldator.odontosmart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class perfilExperto extends AppCompatActivity implements View.OnClickListener {

    private ImageView iconoAtras;
    private ImageView fotoExperto;
    private TextView nombreExperto,especialidadExperto;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil_experto);

        iconoAtras = findViewById(R.id.img_iconoAtras);
        fotoExperto = findViewById(R.id.img_fotoExperto);
        RatingBar ratingBar = findViewById(R.id.ratingBarP);
        nombreExperto = findViewById(R.id.txtv_nombreExperto);
        especialidadExperto = findViewById(R.id.txtv_especialidadExperto);
        WebView descripcionExperto = findViewById(R.id.webV_descripcionExperto);

        // JavaScript and DOM storage are enabled so the description HTML can run scripts and use
        // web storage.
        WebSettings webSettings = descripcionExperto.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        iconoAtras.setOnClickListener(this);

        Intent i = getIntent();
        String nombre = i.getStringExtra("nombre");
        nombreExperto.setText(nombre);
        String especialidad = i.getStringExtra("especialidad");
        especialidadExperto.setText(especialidad);
        String foto = i.getStringExtra("fotoExperto");
        // A missing rating defaults to 0, which leaves the bar empty.
        float calificacion = i.getFloatExtra("calificacion",0);
        String descripcion = i.getStringExtra("descripcion");

        // Renders the description as UTF-8 HTML with an empty base URL and an empty history URL.
        descripcionExperto.loadDataWithBaseURL("", descripcion, "text/html", "UTF-8","");


        // Rounds corners by 56 dp while keeping a rectangle rather than an oval.
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(56)
                .oval(false)
                .build();
        // Shows a placeholder while loading and the launcher icon on failure; fit waits until the
        // view is measured, then scales the image to its bounds, centered inside.
        Picasso.with(getApplicationContext())
                .load(foto)
                .error(R.mipmap.ic_launcher)
                .fit()
                .placeholder(R.drawable.progress_animation_circle)
                .transform(transformation)
                .centerInside()
                .into(fotoExperto);

        ratingBar.setRating(calificacion);
    }

    /**
     * Only the back icon registers this listener, so the id check passes for no other view.
     */
    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.img_iconoAtras){
            finish();
        }
    }
}
