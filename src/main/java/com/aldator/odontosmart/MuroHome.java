/*
 * Reads a JSON string from the "app.data" extra and keeps its "muro" array along with the
 * "categorias", "ciudades" and "terminos" values. It adds one tappable row per muro entry to
 * linearContenedor, or a single message when the array is empty. Row background and arrow image
 * alternate by even or odd position. A row tap sends that entry's JSON to MuroListaPost.
 * frameBtnPost forwards categorias and ciudades to MuroFormPost, frameBtnTerminos forwards
 * terminos to MuroTerminos, and imgHome closes the screen. inicializarVariables must run before
 * parsing, because the row builders add views into linearContenedor.
 */
package com.aldator.odontosmart;

import android.content.Intent;
import android.graphics.Color;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MuroHome extends AppCompatActivity implements View.OnClickListener{

    private LinearLayout linearContenedor;
    private ImageView imgHome;
    private FrameLayout frameBtnPost,frameBtnTerminos;
    /**
     * Taken from AnalyticsApplication in onCreate and used in onResume, so it must be set before
     * the first resume.
     */
    private Tracker mTracker;

    /**
     * categorias and ciudades hold JSON array text, and terminos holds a plain string. Each is set
     * only if parsing reaches its key; otherwise it stays null and is forwarded as such by the
     * button handlers.
     */
    private String data,categorias,ciudades,terminos;
    /**
     * Kept after onCreate so getActivityListaPost can fetch the entry for a tapped row by its
     * index.
     */
    private JSONArray jsonMuro;
    int match_parent= LinearLayout.LayoutParams.MATCH_PARENT;
    int wrap_content=LinearLayout.LayoutParams.WRAP_CONTENT;
    /**
     * Screen name reported to the tracker on every resume.
     */
    String name = "Categorías Clasificados";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muro_home);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();


        // Must come before the JSON loop, since mostrarCategoria and mostrarMuroVacio add children
        // to linearContenedor.
        inicializarVariables();

        Intent intent = getIntent();
        data=intent.getStringExtra("app.data");
        System.out.println(data);

            try {
                JSONObject json= new JSONObject(data);
                // All four top-level keys are read before any row is built, so a missing
                // "terminos" means no rows and no empty message appear at all.
                jsonMuro=json.getJSONArray("muro");
                // The array is serialised back to text with toString so it can be sent as a String
                // extra.
                categorias=json.getJSONArray("categorias").toString();
                ciudades=json.getJSONArray("ciudades").toString();
                terminos=json.getString("terminos");
                int lenght=jsonMuro.length();
                // With zero entries, one text message is shown instead of rows.
                if(lenght>0){
                    for(int i=0;i<lenght;i++){
                        JSONObject tempObject=jsonMuro.getJSONObject(i);
                        String categoria_temp=tempObject.getString("categoria");
                        String items_temp=tempObject.getString("numero_items");
                        // The index decides the row's colour and is the position used later to
                        // look the entry up again.
                        mostrarCategoria(categoria_temp,items_temp,i);
                    }
                }
                else{
                    mostrarMuroVacio();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on first display and on every return from a child screen, so each visit
        // logs one screen view.
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Binds the views from activity_muro_home and makes the activity the click listener for the
     * two buttons and the home image, which onClick tells apart.
     */
    private void inicializarVariables(){

        frameBtnPost=findViewById(R.id.FrameBtnPostMuro);
        frameBtnTerminos=findViewById(R.id.FrameBtnTerminosMuro);
        frameBtnPost.setOnClickListener(this);
        frameBtnTerminos.setOnClickListener(this);

        linearContenedor=findViewById(R.id.LinearLayoutContenedorHomeMuro);

        imgHome=findViewById(R.id.imgCasaHomeMuro);
        imgHome.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // Views are compared by reference against the stored fields, so only these three views
        // take effect here.
        if(v==frameBtnPost){
            getActivityNuevoPost();
        }
        else if (v==imgHome){
            finish();
        }
        else if(v==frameBtnTerminos){
            getTerminosActivity();
        }


    }

    /**
     * Opens the terms screen, passing the terminos text under "app.data_terminos".
     */
    private void getTerminosActivity(){

        Intent intent=new Intent(this,MuroTerminos.class);
        intent.putExtra("app.data_terminos",terminos);
        startActivity(intent);
    }

    /**
     * Opens the post form, passing the categorias and ciudades JSON array text as two String
     * extras.
     */
    private void getActivityNuevoPost(){

        Intent intent=new Intent(this,MuroFormPost.class);
        intent.putExtra("app.data_categorias",categorias);
        intent.putExtra("app.data_ciudades",ciudades);
        startActivity(intent);

    }

    /**
     * Multiplies dp by the screen density, adds 0.5 and truncates, which rounds to the nearest
     * pixel. For example, 10 dp at density 0.75 gives 7.5 + 0.5 = 8.0, so 8 px.
     */
    public int dpToPixels(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;

        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Empty-state view: a single-line, 20 sp black text added directly to linearContenedor.
     */
    private void mostrarMuroVacio(){

        TextView mensajeMuroVacio=new TextView(this);
        mensajeMuroVacio.setText("No hay publicaciones recientes");
        mensajeMuroVacio.setTextColor(Color.BLACK);
        mensajeMuroVacio.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        mensajeMuroVacio.setSingleLine(true);
        LinearLayout.LayoutParams mensajeMuroVacioParams=new LinearLayout.LayoutParams(wrap_content,wrap_content);
        mensajeMuroVacio.setLayoutParams(mensajeMuroVacioParams);

        linearContenedor.addView(mensajeMuroVacio);

    }

    /**
     * Sends the whole muro entry, nested data included, as JSON text. MuroListaPost reads its
     * "publicaciones" array. If the lookup throws, the activity still starts, just without the
     * extra.
     */
    private void getActivityListaPost(int position){

        Intent intent=new Intent(this,MuroListaPost.class);


            try {

                intent.putExtra("app.data_publicaciones",jsonMuro.getJSONObject(position).toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }


        startActivity(intent);

    }

    /**
     * Builds one full-width row 80 dp high: a vertical block with the category and item count,
     * beside an arrow image. With wrap_content widths, any leftover width is split 95 to 5 between
     * them.
     */
    private void mostrarCategoria(String categoria,String items,final int position) {

        //textView categoria
        // textView items
        //textView arrow

        LinearLayout linearVertical=new LinearLayout(this);
        LinearLayout.LayoutParams linearVerticalParams=new LinearLayout.LayoutParams(wrap_content,dpToPixels(80));
        linearVerticalParams.weight=95;
        linearVertical.setLayoutParams(linearVerticalParams);
        linearVertical.setOrientation(LinearLayout.VERTICAL);
        linearVertical.setGravity(Gravity.CENTER_VERTICAL);
        linearVertical.setPadding(dpToPixels(10),0,0,0);

        // Parity of the row index: positions 0, 2, 4 get color_muro_1 and flecha1_muro, and
        // positions 1, 3 get color_muro_2 and flecha2_muro.
        int residuo=position%2;
        if(residuo==0){
            linearVertical.setBackgroundResource(R.color.color_muro_1);
        }
        else{
            linearVertical.setBackgroundResource(R.color.color_muro_2);
        }

        // Only the text block, not the arrow, is clickable. position is final so the listener can
        // capture it.
        linearVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivityListaPost(position);
            }
        });

        TextView textCategoria=new TextView(this);
        textCategoria.setText(categoria);
        textCategoria.setTextColor(Color.BLACK);
        textCategoria.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        textCategoria.setSingleLine(true);

        LinearLayout.LayoutParams textCategoriaParams=new LinearLayout.LayoutParams(wrap_content,wrap_content);
        textCategoria.setLayoutParams(textCategoriaParams);


        TextView textItems=new TextView(this);
        // For example, items "3" becomes "3 Post".
        String items_final=items+" Post";
        textItems.setText(items_final);
        textItems.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        textItems.setSingleLine(true);
        LinearLayout.LayoutParams textItemsParams=new LinearLayout.LayoutParams(wrap_content,wrap_content);
        textItems.setLayoutParams(textItemsParams);

        ImageView imgArrow=new ImageView(this);
        if(residuo==0){
            imgArrow.setImageResource(R.drawable.flecha1_muro);
        }
        else{
            imgArrow.setImageResource(R.drawable.flecha2_muro);
        }

        // Lets the ImageView size itself to the drawable's aspect ratio instead of keeping its
        // original box.
        imgArrow.setAdjustViewBounds(true);
        LinearLayout.LayoutParams imgArrowParams=new LinearLayout.LayoutParams(wrap_content,wrap_content);
        imgArrowParams.weight=5;
        imgArrowParams.gravity=Gravity.CENTER_VERTICAL;
        imgArrow.setLayoutParams(imgArrowParams);
        imgArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);


        linearVertical.addView(textCategoria);
        linearVertical.addView(textItems);


        LinearLayout linearHorizontal=new LinearLayout(this);
        LinearLayout.LayoutParams linearHorizontalParams= new LinearLayout.LayoutParams(match_parent,dpToPixels(80));
        linearHorizontal.setLayoutParams(linearHorizontalParams);
        linearHorizontal.setOrientation(LinearLayout.HORIZONTAL);

        linearHorizontal.addView(linearVertical);
        linearHorizontal.addView(imgArrow);

        // Rows are appended in loop order, so screen order matches the muro array order.
        linearContenedor.addView(linearHorizontal);
    }
}
