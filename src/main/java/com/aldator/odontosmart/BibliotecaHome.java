/*
 * Reads a JSON array string from the launching intent's "app.data" extra and builds one tappable
 * row per element into a container from the layout. Each row shows the element's "area" text and
 * its "numero_items" value followed by " items", with a gray separator under it. Tapping a row
 * turns that same element back into a JSON string and passes it, under the same "app.data" key, to
 * BibliotecaItemsContenido. The parsed array stays in a field so each click listener can fetch its
 * element by the index captured when the row was built.
 */
package com.aldator.odontosmart;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MotionEventCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BibliotecaHome extends AppCompatActivity{
    /**
     * Kept after onCreate because row click listeners read elements from it by position; row order
     * matches array order.
     */
    private JSONArray jsonBiblioteca;
    private String biblioteca;
    /**
     * Shorthand copies of the layout size constants, used when building rows in code.
     */
    int match_parent = ViewGroup.LayoutParams.MATCH_PARENT;
    int wrap_content = ViewGroup.LayoutParams.WRAP_CONTENT;
    private LinearLayout linearLayoutAreasBiblioteca;
    private ImageView imgCasa;
    private Tracker mTracker;
    private AnalyticsApplication application;
    /**
     * Screen name used for both the analytics screen view and the application event in onResume.
     */
    String name = "Biblioteca: Selección del área";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biblioteca_home);

        //Get the instanse of google analytics
        application = (AnalyticsApplication) getApplication();
        // The tracker must be set here because onResume, which Android always calls after
        // onCreate, uses it.
        mTracker = application.getDefaultTracker();

        linearLayoutAreasBiblioteca = findViewById(R.id.LinearLayoutAreasBiblioteca);
        imgCasa  = findViewById(R.id.imgCasaHomeBiblioteca);

        imgCasa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                terminarBibliotecaHome();
            }
        });

        Intent intent = getIntent();
        // Malformed JSON, or an element missing "area" or "numero_items", throws JSONException,
        // caught below; rows already added stay on screen and later elements are skipped.
        biblioteca =   intent.getStringExtra("app.data");
        try {
            jsonBiblioteca = new JSONArray(biblioteca);

            int len          = jsonBiblioteca.length();

            // With an empty array no rows are added and the container keeps only what the layout
            // inflated.
            if(jsonBiblioteca != null && len > 0){
                for(int i = 0; i < len; i++){
                    JSONObject jsonObject = jsonBiblioteca.getJSONObject(i);
                    String area           = jsonObject.getString("area");
                    String numeroItems    = jsonObject.getString("numero_items");

                    // Passing i lets the row's click listener fetch the whole element later, not
                    // just the two displayed fields.
                    mostrarArea(area, numeroItems, i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //Reports the screen name to google analytics
    @Override
    protected void onResume() {
        super.onResume();
        // The name is set on the tracker first so the screen view hit built next is recorded under
        // it.
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Also hands this class name and the screen name to the application's own event
        // registration.
        application.registerEvent("BibliotecaHome", name);
    }

    /**
     * Opens the item list screen, passing one area element as a JSON string under the same key
     * this screen reads.
     */
    private void getActivityItemsContenido(String areaSeleccionada){
        Intent intentBibliotecaItemsContenido = new Intent(this, BibliotecaItemsContenido.class);
        intentBibliotecaItemsContenido.putExtra("app.data", areaSeleccionada);
        startActivity(intentBibliotecaItemsContenido);
    }


    private void mostrarArea(String nombreArea, String numeroItems, final int index){

        //Definir el layout general
        LinearLayout        generalLayout = new LinearLayout(BibliotecaHome.this);
        generalLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams parametrosGeneral = new LinearLayout.LayoutParams(match_parent, wrap_content);
        generalLayout.setLayoutParams(parametrosGeneral);

        //Definir el layout del texto
        LinearLayout linearTextos   = new LinearLayout(BibliotecaHome.this);
        linearTextos.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams parametrosLayoutTextos = new LinearLayout.LayoutParams(wrap_content, wrap_content);
        // Text block and arrow frame get weights 85 and 15, so spare row width is split in that
        // ratio; for example 200 px of spare width gives the text 170 px and the arrow 30 px
        // beyond their own sizes.
        parametrosLayoutTextos.weight = 85;

        // With density 2.0 this is (int)(30 + 0.5) = 30 px; the text block gets no right padding
        // so it runs up to the arrow.
        int paddingLeftRight = dpToPixels(15F);
        int paddingTopBottom = dpToPixels(15F);

        linearTextos.setPadding(paddingLeftRight, paddingTopBottom, 0, paddingTopBottom);
        linearTextos.setLayoutParams(parametrosLayoutTextos);

        // Definir textview title area
        TextView txtTituloArea        = new TextView(BibliotecaHome.this);
        txtTituloArea.setText(nombreArea);
        txtTituloArea.setSingleLine(true);
        // Long area names are cut with an ellipsis at the end instead of wrapping onto more lines.
        txtTituloArea.setEllipsize(TextUtils.TruncateAt.END);
        // Definir estilo de la fuente
        txtTituloArea.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        txtTituloArea.setTypeface(Typeface.DEFAULT_BOLD);
        txtTituloArea.setPadding(0, 0, 0, 0);

        txtTituloArea.setLayoutParams(new LinearLayout.LayoutParams(wrap_content,wrap_content));
        //Definir textview numero de items
        TextView txtNumeroItems     = new TextView(BibliotecaHome.this);
        txtNumeroItems.setText(numeroItems + " items");
        //Establecer solo una linea para el texto
        txtNumeroItems.setSingleLine(true);
        txtNumeroItems.setEllipsize(TextUtils.TruncateAt.END);
        txtNumeroItems.setPadding(0, 0, 0, 0);

        txtNumeroItems.setLayoutParams(new LinearLayout.LayoutParams(wrap_content,wrap_content));

        //Agregar los textview al layout de los textos
        linearTextos.addView(txtTituloArea);
        linearTextos.addView(txtNumeroItems);

        //Layout Flecha
        //Get width for img arrow
        int widthImgFlecha = (int) getResources().getDimension(R.dimen.width_img_flecha);

        // The frame starts at the dimension resource's pixel width and fills the row's height, so
        // the arrow spans the row vertically.
        FrameLayout flechaFrameLayout = new FrameLayout(BibliotecaHome.this);
        LinearLayout.LayoutParams parametrosFlecha = new LinearLayout.LayoutParams(widthImgFlecha, match_parent);
        parametrosFlecha.weight = 15;
        parametrosFlecha.gravity = Gravity.CENTER;
        flechaFrameLayout.setLayoutParams(parametrosFlecha);

        //Add img flecha to FrameLayout
        final ImageView imgFlecha = new ImageView(BibliotecaHome.this);
        imgFlecha.setImageResource(R.drawable.icon_arrow);
        FrameLayout.LayoutParams iconArrowLayoutParams = new FrameLayout.LayoutParams(match_parent, match_parent);
        iconArrowLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        imgFlecha.setAdjustViewBounds(true);
        // FIT_XY stretches the arrow to fill the frame without keeping its aspect ratio.
        imgFlecha.setScaleType(ImageView.ScaleType.FIT_XY);
        imgFlecha.setLayoutParams(iconArrowLayoutParams);

        flechaFrameLayout.addView(imgFlecha);

        //Add the layouts to the main layout
        generalLayout.addView(linearTextos);
        generalLayout.addView(flechaFrameLayout);

        // A TextView used only for its gray background; its height comes from a dimension
        // resource.
        TextView separador = new TextView(BibliotecaHome.this);//separador

        separador.setBackgroundColor(Color.GRAY);
        int height = (int) getResources().getDimension(R.dimen.separador_height);
        separador.setLayoutParams(new LinearLayout.LayoutParams(match_parent, height));//set the height

        //Set click listeners
        generalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The element is looked up again by the captured index; if that throws, the
                    // error is only printed and no screen opens.
                    getActivityItemsContenido(jsonBiblioteca.getJSONObject(index).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Swaps the arrow to its hover image while the row is pressed and back when the touch
        // lifts or is cancelled.
        generalLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:
                        imgFlecha.setImageResource(R.drawable.icon_arrow_hover);
                        break;
                    case MotionEvent.ACTION_UP:
                        imgFlecha.setImageResource(R.drawable.icon_arrow);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        imgFlecha.setImageResource(R.drawable.icon_arrow);
                        break;
                }
                // Returning false leaves the event unconsumed, so the row's own handling still
                // runs and the click listener above still fires.
                return false;
            }
        });

        // Row first, then separator, so every row, the last one included, is followed by a
        // separator.
        linearLayoutAreasBiblioteca .addView(generalLayout);
        linearLayoutAreasBiblioteca .addView(separador);
    }

    public int dpToPixels(float dps) {
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values: 15 dp at
        // density 1.5 gives 22.5 + 0.5 = 23 px.
        return (int) (dps * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void terminarBibliotecaHome(){
        finish();
    }

}
