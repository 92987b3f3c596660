/*
 * Takes one muro entry as JSON text from "app.data_publicaciones", reads its "publicaciones"
 * array, and adds one tappable row per item to linearLayoutContenedor, each followed by a 1 dp
 * separator. A row shows a square thumbnail loaded by Picasso beside the title, nombre and ciudad.
 * Tapping a row sends that item's JSON under "app.data" to MuroPost, and imgBack closes the
 * screen. jsonPublicaciones stays a field so click handlers can find items by index.
 */
package com.aldator.odontosmart;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MuroListaPost extends AppCompatActivity {

    private LinearLayout linearLayoutContenedor;
    private ImageView imgBack;
    private Tracker mTracker;

    private String data;
    /**
     * Read in onCreate and used again on each row tap by getActivityPost.
     */
    private JSONArray jsonPublicaciones;
    int match_parent= LinearLayout.LayoutParams.MATCH_PARENT;
    int wrap_content=LinearLayout.LayoutParams.WRAP_CONTENT;
    /**
     * Screen name logged by the tracker on every resume.
     */
    String name = "Selección clasificados";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muro_lista_post);
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // Must run before the loop, because mostrarLista adds rows into linearLayoutContenedor.
        inicializarVariables();

        Intent intent=getIntent();
        data=intent.getStringExtra("app.data_publicaciones");

        try {
            JSONObject json=new JSONObject(data);
            jsonPublicaciones=json.getJSONArray("publicaciones");
            int lenght_publicaciones=jsonPublicaciones.length();

            // An empty array adds nothing; no empty-state message is shown on this screen.
            if(lenght_publicaciones>0){

                for(int i=0;i<lenght_publicaciones;i++){
                    JSONObject temp=jsonPublicaciones.getJSONObject(i);
                    String titulo_temp=temp.getString("titulo");
                    String nombre_temp=temp.getString("nombre");
                    String ciudad_temp=temp.getString("ciudad");
                    // All four keys are read with getString, so an item missing any of them throws
                    // and ends the loop. Rows built before it stay visible.
                    String thumbnail_temp=temp.getString("thumbnail");

                    mostrarLista(titulo_temp,nombre_temp,ciudad_temp,thumbnail_temp,i);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on each return from MuroPost as well, so every visit is counted.
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    private void inicializarVariables(){
        linearLayoutContenedor=findViewById(R.id.LinearContenedorListaPostMuro);
        imgBack=findViewById(R.id.imgBackListaMuro);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Rounds dp times density to the nearest pixel. For example, 7 dp at density 1.5 gives 10.5 +
     * 0.5 = 11.0, so 11 px.
     */
    public int dpToPixels(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Forwards the item at this index as JSON text. If the lookup throws, MuroPost still starts,
     * without "app.data".
     */
    private void getActivityPost(int position){
        Intent intent=new Intent(this,MuroPost.class);
        try {
            intent.putExtra("app.data",jsonPublicaciones.getJSONObject(position).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }


    /**
     * Adds one row and one separator to the container. The row's click carries position, which
     * must match the item's index in jsonPublicaciones.
     */
    private void mostrarLista(String titulo,String nombre,String ciudad,String url,final int position){

        /*
        1.-Linear Horizontal (parent)
        2.-FrameLayout -->imagen. [Relleno (FrameLayout))-->imagen]
        3.-LinearVerticalContenido (parent)--> textos y líneas
                3.1-textView -->título
                3.2-textView -->nombre
                3.3-textView -->ciudad
        */

        LinearLayout linearHorizontal=new LinearLayout(this);
        LinearLayout.LayoutParams linearHorizontalParams=new LinearLayout.LayoutParams(match_parent,wrap_content);
        linearHorizontal.setLayoutParams(linearHorizontalParams);
        linearHorizontal.setOrientation(LinearLayout.HORIZONTAL);
        linearHorizontal.setGravity(Gravity.CENTER_VERTICAL);
        // The same 7 dp converted value is used as padding on all four sides of the row.
        int dpPadding=dpToPixels(7);
        linearHorizontal.setPadding(dpPadding,dpPadding,dpPadding,dpPadding);

        linearHorizontal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivityPost(position);
            }
        });

        //FrameLayout img
        FrameLayout frameLayout=new FrameLayout(this);
        // The thumbnail box is a square 75 dp on each side, with a 10 dp right margin separating
        // it from the texts.
        int ladoMiniatura=dpToPixels(75);
        LinearLayout.LayoutParams frameLayoutParams=new LinearLayout.LayoutParams(ladoMiniatura,ladoMiniatura);
        frameLayoutParams.setMargins(0,0,dpToPixels(10),0);
        frameLayout.setLayoutParams(frameLayoutParams);

        //frameLayout -> imgPost
        ImageView imgPost=new ImageView(this);
        // fit() waits until the view has been measured and scales the image to it, and centerCrop
        // fills that box and trims the overflow.
        FrameLayout.LayoutParams imgPostParams=new FrameLayout.LayoutParams(wrap_content,wrap_content);
        imgPost.setLayoutParams(imgPostParams);
        // A null or empty url loads the bundled icon_sin_imagen through the same Picasso chain, so
        // it gets the same fit, crop and placeholder.
        if(url!=null && !url.equals("")){
            Picasso.with(this).load(url).fit().centerCrop().placeholder(R.drawable.progress_animation_profile).into(imgPost);
        }
        else{
            Picasso.with(this).load(R.drawable.icon_sin_imagen).fit().centerCrop().placeholder(R.drawable.progress_animation_profile).into(imgPost);
        }

        frameLayout.addView(imgPost);

        //Linear contenido
        LinearLayout linearContenido=new LinearLayout(this);
        linearContenido.setOrientation(LinearLayout.VERTICAL);
        // match_parent width makes the text column take the remaining row width after the
        // thumbnail box.
        linearContenido.setLayoutParams(new LinearLayout.LayoutParams(match_parent,match_parent));

            //Título
            TextView tituloPost=new TextView(this);
            tituloPost.setLayoutParams(new LinearLayout.LayoutParams(wrap_content,wrap_content));
            tituloPost.setText(titulo);
            tituloPost.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
            tituloPost.setSingleLine(true);

            //nombre
            TextView nombrePost=new TextView(this);
            nombrePost.setLayoutParams(new LinearLayout.LayoutParams(wrap_content,wrap_content));
            nombrePost.setText(nombre);
            nombrePost.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            nombrePost.setSingleLine(true);


            //ciudad
            TextView ciudadPost=new TextView(this);
            ciudadPost.setLayoutParams(new LinearLayout.LayoutParams(wrap_content,wrap_content));
            ciudadPost.setText(ciudad);
            ciudadPost.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            ciudadPost.setSingleLine(true);

            // A TextView with no text, used as a full-width bar 1 dp high coloured
            // color_separador_muro.
            TextView linea= new TextView(this);
            linea.setLayoutParams(new LinearLayout.LayoutParams(match_parent,dpToPixels(1)));
            linea.setBackgroundResource(R.color.color_separador_muro);


        //linearContenido-->parent
        linearContenido.addView(tituloPost);
        linearContenido.addView(nombrePost);
        linearContenido.addView(ciudadPost);

        linearHorizontal.addView(frameLayout);
        linearHorizontal.addView(linearContenido);

        linearLayoutContenedor.addView(linearHorizontal);
        // The separator is added to the container after the row, not inside it, so it spans the
        // full width outside the row padding.
        linearLayoutContenedor.addView(linea);
        /*
        1.-Linear parent (linearLayoutContenedor)
        2.-FrameLayout
            2.1-imgPost
        3.-Linear contenido
            3.1-titulo
            3.2-nombre
            3.3-ciudad
        4.-linea
        */
    }
}
