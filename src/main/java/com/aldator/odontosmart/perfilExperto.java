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

        iconoAtras = (ImageView)findViewById(R.id.img_iconoAtras);
        fotoExperto = (ImageView)findViewById(R.id.img_fotoExperto);
        RatingBar ratingBar = (RatingBar)findViewById(R.id.ratingBarP);
        nombreExperto = (TextView)findViewById(R.id.txtv_nombreExperto);
        especialidadExperto = (TextView)findViewById(R.id.txtv_especialidadExperto);
        WebView descripcionExperto = (WebView)findViewById(R.id.webV_descripcionExperto);

        WebSettings webSettings = descripcionExperto.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        iconoAtras.setOnClickListener(this);

        Intent i = getIntent();
        String nombreE = i.getStringExtra("nombre");
        nombreExperto.setText(nombreE);
        String especialidadE = i.getStringExtra("especialidad");
        especialidadExperto.setText(especialidadE);
        String imageE = i.getStringExtra("fotoExperto");
        float calificacionP = i.getFloatExtra("calificacion",0);
        String descripcionE = i.getStringExtra("descripcion");

        descripcionExperto.loadDataWithBaseURL("", descripcionE, "text/html", "UTF-8","");


        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(56)
                .oval(false)
                .build();
        Picasso.with(getApplicationContext())
                .load(imageE)
                .error(R.mipmap.ic_launcher)
                .fit()
                .placeholder(R.drawable.progress_animation_circle)
                .transform(transformation)
                .centerInside()
                .into(fotoExperto);

        ratingBar.setRating(calificacionP);
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.img_iconoAtras){
            finish();
        }
    }
}
