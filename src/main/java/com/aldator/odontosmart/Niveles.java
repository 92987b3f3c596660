/*
 * Reads the "explicaciones" array from the JSON in "app.data" and maps entries by index. Entry 0
 * gives level 1 its title and points, and entries 1 to 3 give levels 2 to 4 their title,
 * description and points. Any later entry fills the extra info title and description.
 * inicializarVariables then binds the views, writes these strings into them, and applies a font
 * from assets to the heading. Parsing must finish before that call, since the views are filled
 * from the fields.
 */
package com.aldator.odontosmart;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Niveles extends AppCompatActivity {

    private TextView textNivel1,textNivel2,textNivel3,textNivel4,textTituloExtraInfo;
    private TextView textDescNivel2,textDescNivel3,textDescNivel4,textDescExtraInfo;
    private TextView textPuntos1,textPuntos2,textPuntos3,textPuntos4,textTitulo;
    private String tituloNivel1,tituloNivel2,tituloNivel3,tituloNivel4,tituloInfoExtra,descripcionNivel2,descripcionNivel3,descripcionNivel4,descripcionExtraInfo;
    private String puntosNivel1,puntosNivel2,puntosNivel3,puntosNivel4;

    private JSONObject jsonData;
    private String data;
    /**
     * Path relative to the app's assets folder, as Typeface.createFromAsset expects.
     */
    private String font_path="fonts/Piximisa.otf";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_niveles);

        Intent intent=getIntent();
        data=intent.getStringExtra("app.data");

        System.out.println("niveles"+ data);

        try {

            jsonData=new JSONObject(data);
            JSONArray jsonArray=jsonData.getJSONArray("explicaciones");
            // Every entry must contain "nombre", "puntos" and "descripcion", even entry 0 whose
            // description is not stored. A missing key ends the loop at that entry.
            for(int i=0;i<jsonArray.length();i++){
                JSONObject object=jsonArray.getJSONObject(i);
                String titulo_temp=object.getString("nombre");
                String puntos_temp=object.getString("puntos");
                String descripcion_temp=object.getString("descripcion");

                // Fixed slots by position: index 0 to 3 map to levels 1 to 4, so reordering the
                // array moves text between levels.
                if(i==0){
                    tituloNivel1=titulo_temp;
                    puntosNivel1=puntos_temp;
                }
                else if(i==1){
                    tituloNivel2=titulo_temp;
                    descripcionNivel2=descripcion_temp;
                    puntosNivel2=puntos_temp;
                }
                else if(i==2){
                    tituloNivel3=titulo_temp;
                    descripcionNivel3=descripcion_temp;
                    puntosNivel3=puntos_temp;
                }
                else if(i==3){
                    tituloNivel4=titulo_temp;
                    descripcionNivel4=descripcion_temp;
                    puntosNivel4=puntos_temp;
                }
                else{
                    tituloInfoExtra=titulo_temp;
                    descripcionExtraInfo=descripcion_temp;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }




        // Runs after parsing, even when it failed, so the views are always bound and the font is
        // always applied.
        inicializarVariables();

    }

    private void inicializarVariables(){

        textNivel1=findViewById(R.id.textNivel1);
        textNivel2=findViewById(R.id.textNivel2);
        textNivel3=findViewById(R.id.textNivel3);
        textNivel4=findViewById(R.id.textNivel4);

        textTituloExtraInfo=findViewById(R.id.textTituloExtraInfoNiveles);
        textDescNivel2=findViewById(R.id.textInfoNivel2);
        textDescNivel3=findViewById(R.id.textInfoNivel3);
        textDescNivel4=findViewById(R.id.textInfoNivel4);
        textDescExtraInfo=findViewById(R.id.textDescExtraInfoNiveles);

        textPuntos1=findViewById(R.id.textPuntosNivel1);
        textPuntos2=findViewById(R.id.textPuntosNivel2);
        textPuntos3=findViewById(R.id.textPuntosNivel3);
        textPuntos4=findViewById(R.id.textPuntosNivel4);

        textNivel1.setText(tituloNivel1);
        textNivel2.setText(tituloNivel2);
        textNivel3.setText(tituloNivel3);
        textNivel4.setText(tituloNivel4);
        textTituloExtraInfo.setText(tituloInfoExtra);

        textDescNivel2.setText(descripcionNivel2);
        textDescNivel3.setText(descripcionNivel3);
        textDescNivel4.setText(descripcionNivel4);
        textDescExtraInfo.setText(descripcionExtraInfo);

        textPuntos1.setText(puntosNivel1);
        textPuntos2.setText(puntosNivel2);
        textPuntos3.setText(puntosNivel3);
        textPuntos4.setText(puntosNivel4);

        // The font is loaded from assets on each call and applied only to the title view,
        // textTituloNiveles.
        Typeface typeface = Typeface.createFromAsset(getAssets(), font_path);
        textTitulo=findViewById(R.id.textTituloNiveles);
        textTitulo.setTypeface(typeface);

    }
}
