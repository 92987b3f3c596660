/*
 * Receives one area element as a JSON object string under "app.data", reads its "items" array and
 * builds one tappable row per item. Each row shows the item's "titulo" in bold over its "tipo",
 * with a gray separator under it. Tapping a row turns that item back into a JSON string and passes
 * it, under the same key, to BibliotecaContenido. The items array stays in a field so each row's
 * click listener can fetch its element by the index captured when the row was built. Resuming
 * sends an analytics screen view, and the home image closes the screen.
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

public class BibliotecaItemsContenido extends AppCompatActivity {
    private String contenido;
    private JSONObject jsonContenido;
    /**
     * Kept after onCreate because row click listeners read items from it by position.
     */
    private JSONArray jsonItems;
    int match_parent = ViewGroup.LayoutParams.MATCH_PARENT;
    int wrap_content = ViewGroup.LayoutParams.WRAP_CONTENT;
    private LinearLayout linearLayoutItemsBiblioteca;
    private ImageView imgCasa;
    /**
     * Pixel sizes read once in onCreate and reused by every row.
     */
    int widthImgFlecha;
    int width_nombre;

    private Tracker mTracker;
    String name = "Biblioteca: Listado de items en una categoría";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biblioteca_items_contenido);

        //Get the instanse of google analytics
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        linearLayoutItemsBiblioteca = findViewById(R.id.LinearLayoutBibliotecaContenidoItems );
        imgCasa =  findViewById(R.id.imgCasaItemsBiblioteca);

        imgCasa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                terminarBibliotecaItemsContenido();
            }
        });

        Intent intent = getIntent();
        contenido =   intent.getStringExtra("app.data");

        System.out.println(contenido);

        // Both sizes are loaded before the loop below because each row built there reads them.
        widthImgFlecha = (int) getResources().getDimension(R.dimen.width_img_flecha);
        width_nombre = (int) getResources().getDimension(R.dimen.width_nombre_biblioteca);

        //Get title topic
        try {
            // A string that is not an object, a missing or non-array "items", or an item lacking
            // "titulo" or "tipo" throws JSONException, caught below; rows already added stay and
            // later items are skipped.
            jsonContenido = new JSONObject(contenido);
            jsonItems = jsonContenido.getJSONArray("items");

            int len        = jsonItems.length();
            // An empty items array adds no rows.
            if(len > 0){

                for(int i = 0; i < len; i++){
                    JSONObject jsonObject = jsonItems.getJSONObject(i);

                    String titulo         = jsonObject.getString("titulo");
                    String tipo           = jsonObject.getString("tipo");

                    mostrarItems(titulo, tipo, i);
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
        // The name is set first so the screen view hit sent next carries it.
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Opens the content screen, passing one item element as a JSON string under the "app.data"
     * key.
     */
    private void getActivityContenido(String contenido){
        Intent intentBibliotecaContenido = new Intent(this, BibliotecaContenido.class);
        intentBibliotecaContenido.putExtra("app.data", contenido);
        startActivity(intentBibliotecaContenido);
    }

    /**
     * Builds one row, the item's title in bold over its type, then adds a gray separator under it.
     */
    private void mostrarItems(String titulo, String tipo, final int index){
        //Definir el layout general
        LinearLayout        generalLayout = new LinearLayout(BibliotecaItemsContenido.this);
        generalLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams parametrosGeneral = new LinearLayout.LayoutParams(match_parent, wrap_content);
        generalLayout.setLayoutParams(parametrosGeneral);
        //Definir el layout del nombre
        LinearLayout linearNombre   = new LinearLayout(BibliotecaItemsContenido.this);
        linearNombre.setOrientation(LinearLayout.VERTICAL);
        // The text block starts at the width_nombre pixel width and gets 85 of every 100 spare
        // pixels. For example, with a 1000 px row, 600 px here and 100 px for the arrow, the 300
        // spare px give the text 855 px and the arrow 145 px.
        LinearLayout.LayoutParams parametrosLayoutNombre = new LinearLayout.LayoutParams(width_nombre, wrap_content);

        parametrosLayoutNombre.weight = 85;

        int paddingLeftRight = dpToPixels(15F);
        int paddingTopBottom = dpToPixels(15F);

        // Left, top and bottom padding only, so the text runs up to the arrow.
        linearNombre.setPadding(paddingLeftRight, paddingTopBottom, 0, paddingTopBottom);//Set Padding Text
        linearNombre.setLayoutParams(parametrosLayoutNombre);

        // Definir estilo de la fuente para nombre
        TextView txtNombreContenido        = new TextView(BibliotecaItemsContenido.this);
        txtNombreContenido.setText(titulo);
        txtNombreContenido.setSingleLine(true);
        // Long titles end in an ellipsis instead of wrapping.
        txtNombreContenido.setEllipsize(TextUtils.TruncateAt.END);
        txtNombreContenido.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        txtNombreContenido.setTypeface(Typeface.DEFAULT_BOLD);

        txtNombreContenido.setLayoutParams(new LinearLayout.LayoutParams(wrap_content, wrap_content));

        //Definir textview tipo
        TextView txtTipo          = new TextView(BibliotecaItemsContenido.this);
        txtTipo.setText(tipo);
        txtTipo.setSingleLine(true);
        txtTipo.setEllipsize(TextUtils.TruncateAt.END);
        txtTipo.setLayoutParams(new LinearLayout.LayoutParams(wrap_content, wrap_content));

        linearNombre.addView(txtNombreContenido);
        linearNombre.addView(txtTipo);

        //Layout Flecha
        FrameLayout flechaFrameLayout = new FrameLayout(BibliotecaItemsContenido.this);
        // Arrow frame: fixed base width from resources, weight 15, full row height.
        LinearLayout.LayoutParams parametrosFlecha = new LinearLayout.LayoutParams(widthImgFlecha, match_parent);
        parametrosFlecha.weight = 15;
        parametrosFlecha.gravity = Gravity.CENTER;
        flechaFrameLayout.setLayoutParams(parametrosFlecha);

        //Add img flecha to FrameLayout
        final ImageView imgFlecha = new ImageView(BibliotecaItemsContenido.this);
        imgFlecha.setImageResource(R.drawable.icon_arrow);
        FrameLayout.LayoutParams iconArrowLayoutParams = new FrameLayout.LayoutParams(match_parent, match_parent);
        iconArrowLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        imgFlecha.setAdjustViewBounds(true);
        // The arrow is stretched to fill its frame, ignoring its aspect ratio.
        imgFlecha.setScaleType(ImageView.ScaleType.FIT_XY);
        imgFlecha.setLayoutParams(iconArrowLayoutParams);

        flechaFrameLayout.addView(imgFlecha);

        //Add the layouts to the main layout
        generalLayout.addView(linearNombre);
        generalLayout.addView(flechaFrameLayout);

        // A TextView used only as a gray line whose height comes from a dimension resource.
        TextView separador = new TextView(BibliotecaItemsContenido.this);//separador

        separador.setBackgroundColor(Color.GRAY);
        int height = (int) getResources().getDimension(R.dimen.separador_height);
        separador.setLayoutParams(new LinearLayout.LayoutParams(match_parent, height));//set the height

        //Set click listeners
        generalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reads the item again by the captured index; a JSONException is only printed
                    // and nothing opens.
                    getActivityContenido(jsonItems.getJSONObject(index).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Shows the hover arrow while pressed and restores the normal arrow on lift or cancel.
        generalLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = MotionEventCompat.getActionMasked(event);
                System.out.println(action);
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        imgFlecha.setImageResource(R.drawable.icon_arrow_hover);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        imgFlecha.setImageResource(R.drawable.icon_arrow);

                        break;
                    }

                    case MotionEvent.ACTION_CANCEL: {
                        imgFlecha.setImageResource(R.drawable.icon_arrow);

                        break;
                    }
                }
                // The event is not consumed, so the click listener still receives the tap.
                return false;
            }

        });

        // Each row is followed by its separator, the last row included.
        linearLayoutItemsBiblioteca .addView(generalLayout);
        linearLayoutItemsBiblioteca .addView(separador);
    }

    public int dpToPixels(float dps) {
        // Rounds to the nearest pixel: 15 dp at density 2.0 gives (int)(30 + 0.5) = 30 px.
        return (int) (dps * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void terminarBibliotecaItemsContenido(){
        finish();
    }
}
