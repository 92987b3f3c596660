/*
 * Shows a leaderboard inside the host activity. onActivityCreated reads a JSON object from the
 * activity's "app.data" intent extra and takes the array stored under the key that getClaveRanking
 * returns. It fills three fixed podium slots from the first three entries. Each later entry
 * becomes a row built in code and appended, with a thin separator, to the
 * LinearLayoutRankingNacional container. The view fields must be bound by inicializarVariables
 * before any slot is filled, and photos load asynchronously through Picasso with rounded corners.
 * Tapping a podium photo opens RankingUsuario with that entry's JSON.
 */
package com.aldator.odontosmart;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRankingNacional extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Shorthands for the LayoutParams size constants, used throughout agregarFilaRanking when
     * building rows.
     */
    int match_parent = LinearLayout.LayoutParams.MATCH_PARENT;
    int wrap_content = LinearLayout.LayoutParams.WRAP_CONTENT;

    /**
     * Ranking entries, set in onActivityCreated and then read by inicializarPrimerosPuestos and
     * the row loop; each entry must carry every string key read there.
     */
    private JSONArray usuarios;
    /**
     * Podium views for places one to three; they stay null until inicializarVariables binds them
     * from the inflated layout.
     */
    private TextView textNombrePuesto1, textNombrePuesto2, textNombrePuesto3;
    private TextView textPuntosPuesto1, textPuntosPuesto2, textPuntosPuesto3;
    private ImageView imgUsuarioPuesto1, imgUsuarioPuesto2, imgUsuarioPuesto3;
    /**
     * Container that receives the extra rows; agregarFilaRanking looks it up again on every call.
     */
    private LinearLayout layoutContenedor;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentRankingNacional.
     */
    public static FragmentRankingNacional newInstance(String param1, String param2) {
        FragmentRankingNacional fragment = new FragmentRankingNacional();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentRankingNacional() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_ranking_nacional, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs first so the podium fields are bound before inicializarPrimerosPuestos writes to
        // them; getView is available here because onCreateView has already returned.
        inicializarVariables();

        // The ranking payload comes from the hosting activity's intent, not the fragment
        // arguments; it must be a JSON object holding an array under getClaveRanking().
        Intent intent=getActivity().getIntent();
        String data=intent.getStringExtra("app.data");

        Log.d("rankingNacional*",data);


        try {
            JSONObject jsonObject=new JSONObject(data);
            // A missing key or malformed text throws a JSONException that is caught below, so
            // nothing at all is filled in.
            usuarios=jsonObject.getJSONArray(getClaveRanking());
            inicializarPrimerosPuestos();
            // Entries from index 3 onward become rows; with three or fewer entries the loop body
            // never runs.
            int cantidad=usuarios.length();
            if(cantidad>0 ){
                // the first three places are shown in the podium
                for(int i=3; i<cantidad; i++){
                    // Every field is read with getString, so a row missing any key throws and ends
                    // the loop, while rows already appended stay on screen.
                    jsonObject=usuarios.getJSONObject(i);
                    final String numero=jsonObject.getString("numero");
                    final String nombre=jsonObject.getString("nombre");
                    final String puntos=jsonObject.getString("puntos");
                    final String nivel=jsonObject.getString("nivel");
                    final String ciudad=jsonObject.getString("ciudad");
                    final String universidad=jsonObject.getString("universidad");
                    final String imgUrl= jsonObject.getString("url_imagen");
                    agregarFilaRanking(numero,nombre,puntos,nivel,ciudad,universidad,imgUrl);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    // Clave del ranking en la respuesta de obtenerRanking.
    protected String getClaveRanking() {
        // Overriding this in a subclass makes the same screen render a different array from the
        // same payload.
        return "nacional";
    }

    /**
     * Fills the podium from entries 0, 1 and 2. With fewer than three entries, getJSONObject
     * throws for the first missing index and the break ends the loop, so the remaining slots keep
     * what the layout defines.
     */
    private void inicializarPrimerosPuestos() {
        for(int i=0; i<=2; i++){
            try {
                final JSONObject jsonObject = usuarios.getJSONObject(i);
                String nombre = jsonObject.getString("nombre");
                String puntos = jsonObject.getString("puntos");
                String imgUrl = jsonObject.getString("url_imagen");

                if(i==0){
                    textNombrePuesto1.setText(nombre);
                    textPuntosPuesto1.setText(puntos);
                    // First place gets a larger corner radius (50 dp) than second and third (35
                    // dp).
                    int radio=50;
                    asignarImagen(imgUrl, imgUsuarioPuesto1,radio);
                    // The entry is captured as text so the listener sends exactly this user's JSON
                    // to RankingUsuario, under the same "app.data" key this fragment reads.
                    final String usuario=jsonObject.toString();
                    imgUsuarioPuesto1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivityRankingUsuario(usuario);
                        }
                    });
                }else if(i==1){
                    textNombrePuesto2.setText(nombre);
                    textPuntosPuesto2.setText(puntos);
                    int radio=35;
                    asignarImagen(imgUrl, imgUsuarioPuesto2,radio);
                    final String usuario=jsonObject.toString();
                    imgUsuarioPuesto2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivityRankingUsuario(usuario);
                        }
                    });
                }else{
                    textNombrePuesto3.setText(nombre);
                    textPuntosPuesto3.setText(puntos);
                    int radio=35;
                    asignarImagen(imgUrl, imgUsuarioPuesto3,radio);
                    final String usuario=jsonObject.toString();
                    imgUsuarioPuesto3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivityRankingUsuario(usuario);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Must run after the view exists; each findViewById returns null if the inflated layout lacks
     * that id.
     */
    private void inicializarVariables() {
        textNombrePuesto1= getView().findViewById(R.id.textNombrePuesto1);
        textNombrePuesto2= getView().findViewById(R.id.textNombrePuesto2);
        textNombrePuesto3= getView().findViewById(R.id.textNombrePuesto3);
        textPuntosPuesto1= getView().findViewById(R.id.textPuntosPuesto1);
        textPuntosPuesto2= getView().findViewById(R.id.textPuntosPuesto2);
        textPuntosPuesto3= getView().findViewById(R.id.textPuntosPuesto3);
        imgUsuarioPuesto1= getView().findViewById(R.id.imgUsuarioPuesto1);
        imgUsuarioPuesto2= getView().findViewById(R.id.imgUsuarioPuesto2);
        imgUsuarioPuesto3= getView().findViewById(R.id.imgUsuarioPuesto3);
    }

    /**
     * fit() resizes the image to the view's bounds and waits until the view is measured. The
     * placeholder drawable shows while loading, and the transformation rounds the corners by radio
     * dp without turning the image into an oval.
     */
    private void asignarImagen(String imgUrl, ImageView usuarioImg, int radio) {
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(radio)
                .oval(false)
                .build();
        Picasso.with(getActivity())
                .load(imgUrl)
                .fit()
                .placeholder(R.drawable.progress_animation_circle)
                .transform(transformation)
                .into(usuarioImg);

    }

    /**
     * Builds one horizontal row 120 dp tall with fixed-width columns: position (35 dp), photo with
     * name (80 dp), points (50 dp) and level (60 dp). A final column fills the remaining width and
     * stacks city over university. The row and a separator are appended to the container in turn,
     * so calls must follow ranking order.
     */
    private void agregarFilaRanking(String numero, String nombre, String puntos, String nivel, String ciudad, String universidad, String imgUrl) {
        layoutContenedor=getView().findViewById(R.id.LinearLayoutRankingNacional);
        LinearLayout layoutFila=new LinearLayout(getActivity());
        layoutFila.setLayoutParams(new LinearLayout.LayoutParams(match_parent,dpToPixels(120)));
        layoutFila.setOrientation(LinearLayout.HORIZONTAL);

        TextView textNumero=new TextView(getActivity());
        textNumero.setLayoutParams(new LinearLayout.LayoutParams(dpToPixels(35),match_parent));
        textNumero.setGravity(Gravity.CENTER);
        textNumero.setBackgroundColor(Color.parseColor("#f7f5f5"));
        textNumero.setText(numero);
        textNumero.setSingleLine(true);


        LinearLayout layoutImg=new LinearLayout(getActivity());
        layoutImg.setLayoutParams(new LinearLayout.LayoutParams(dpToPixels(80),match_parent));
        layoutImg.setOrientation(LinearLayout.VERTICAL);
        layoutImg.setGravity(Gravity.CENTER);

        ImageView imgUsuario=new ImageView(getActivity());
        // Height is wrap_content with adjustViewBounds, so the photo keeps its aspect ratio inside
        // the 70 dp width.
        imgUsuario.setLayoutParams(new LinearLayout.LayoutParams(dpToPixels(70),wrap_content));
        imgUsuario.setAdjustViewBounds(true);
        imgUsuario.setImageResource(R.drawable.com_facebook_profile_picture_blank_square);
        asignarImagen(imgUrl,imgUsuario,35);

        TextView textNombreR=new TextView(getActivity());
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(wrap_content,wrap_content);
        layoutParams.setMargins(0,dpToPixels(3),0,0);
        textNombreR.setLayoutParams(layoutParams);
        textNombreR.setSingleLine(true);
        textNombreR.setText(nombre);
        textNombreR.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);

        layoutImg.addView(imgUsuario);
        layoutImg.addView(textNombreR);

        TextView textPuntos=new TextView(getActivity());
        textPuntos.setLayoutParams(new LinearLayout.LayoutParams(dpToPixels(50),match_parent));
        textPuntos.setBackgroundColor(Color.parseColor("#f7f5f5"));
        textPuntos.setGravity(Gravity.CENTER);
        textPuntos.setSingleLine(true);
        textPuntos.setText(puntos);
        textPuntos.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

        TextView textNivel=new TextView(getActivity());
        textNivel.setLayoutParams(new LinearLayout.LayoutParams(dpToPixels(60),match_parent));
        textNivel.setGravity(Gravity.CENTER);
        textNivel.setSingleLine(true);
        textNivel.setText(nivel);
        textNivel.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);


        LinearLayout layoutInformacion=new LinearLayout(getActivity());
        layoutInformacion.setLayoutParams(new LinearLayout.LayoutParams(match_parent,match_parent));
        layoutInformacion.setOrientation(LinearLayout.VERTICAL);


        TextView textCiudad=new TextView(getActivity());

        LinearLayout.LayoutParams paramsTC=new LinearLayout.LayoutParams(match_parent,wrap_content);
        // Both information lines have weight 1, so they share the column's spare height equally;
        // the university line sits 5 dp lower because of its top margin.
        paramsTC.weight=1;
        textCiudad.setLayoutParams(paramsTC);
        textCiudad.setBackgroundColor(Color.parseColor("#f7f5f5"));
        textCiudad.setGravity(Gravity.CENTER);
        textCiudad.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        textCiudad.setSingleLine(true);
        textCiudad.setText(ciudad);


        TextView textUniversidad=new TextView(getActivity());

        LinearLayout.LayoutParams paramsTU=new LinearLayout.LayoutParams(match_parent,wrap_content);
        paramsTU.setMargins(0,dpToPixels(5),0,0);
        paramsTU.weight=1;
        textUniversidad.setLayoutParams(paramsTU);
        textUniversidad.setBackgroundColor(Color.parseColor("#f7f5f5"));
        textUniversidad.setGravity(Gravity.CENTER);
        textUniversidad.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        textUniversidad.setSingleLine(true);
        textUniversidad.setText(universidad);

        layoutInformacion.addView(textCiudad);
        layoutInformacion.addView(textUniversidad);


        layoutFila.addView(textNumero);
        layoutFila.addView(layoutImg);
        layoutFila.addView(textPuntos);
        layoutFila.addView(textNivel);
        layoutFila.addView(layoutInformacion);

        TextView textLinea=new TextView(getActivity());
        // The separator is an empty TextView 1 dp tall with a background colour, inset 15 dp on
        // each side and 2 dp above and below.
        LinearLayout.LayoutParams layoutParamsTextLinea=new LinearLayout.LayoutParams(match_parent,dpToPixels(1));
        layoutParamsTextLinea.setMargins(dpToPixels(15),dpToPixels(2),dpToPixels(15),dpToPixels(2));
        textLinea.setLayoutParams(layoutParamsTextLinea);
        textLinea.setBackgroundColor(Color.parseColor("#c3c3c3"));

        layoutContenedor.addView(layoutFila);
        layoutContenedor.addView(textLinea);

    }

    /**
     * Converts dp to pixels, adding 0.5 before truncation to round to the nearest pixel. At
     * density 2.0, 120 dp gives 240.5, so 240 px; at density 1.5, 35 dp gives 53.0, so 53 px.
     */
    public int dpToPixels(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Opens RankingUsuario with one entry's JSON text as its "app.data" extra.
     */
    private void getActivityRankingUsuario(String usuario) {
        Intent intent=new Intent(getActivity(),RankingUsuario.class);
        intent.putExtra("app.data",usuario);
        startActivity(intent);
    }




}
