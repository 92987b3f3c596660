/*
 * Shows one library item described by the JSON in "app.data": title, description, date, and a
 * block that depends on its type, added to a container layout. Type 1 adds a button that opens
 * VisualizarPDF and, when the item is downloadable, one that queues the URL with the system
 * DownloadManager. Type 2 adds a button that opens the URL in an external viewer. Any other type
 * embeds the URL in an iframe inside a WebView. A receiver registered in onResume and removed in
 * onPause announces when the download whose id was stored at enqueue time finishes.
 */
package com.aldator.odontosmart;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class BibliotecaContenido extends AppCompatActivity {

    private JSONObject jsonData;
    private TextView txtTitulo,txtDescripcion,textTituloContenido,textFechaBiblioteca;
    private LinearLayout linearLayoutContenedor;

    private String titulo;
    private String descripcion;
    private int id_tipo;
    private int descargable;
    private String url;
    private String fecha;
    private String data;
    private DownloadManager downloadManager;
    private DownloadManager.Request request;
    /**
     * Id returned by enqueue. It is compared with the id in completion broadcasts so that other
     * downloads are ignored.
     */
    private long myDownLoadReference;
    private BroadcastReceiver receiverDownloadComplete;
    private ProgressDialog loader;
    private Tracker mTracker;

    /**
     * Short names for the layout constants used by every dynamically added view.
     */
    int match_parent=LinearLayout.LayoutParams.MATCH_PARENT;
    int wrap_content=LinearLayout.LayoutParams.WRAP_CONTENT;

    String name = "Biblioteca: Visor de contenido";

    /**
     * id_tipo codes. Any value other than 1 or 2 is treated as video.
     */
    static final int TIPO_CONTENIDO_PDF = 1;
    static final int TIPO_CONTENIDO_ENLACE = 2;
    static final int TIPO_CONTENIDO_VIDEO = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biblioteca_contenido);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        linearLayoutContenedor=findViewById(R.id.LayoutContenidoBiblioteca);
        textTituloContenido= findViewById(R.id.textTituloContenidoMain);
        textFechaBiblioteca=findViewById(R.id.textFechaBiblioteca);

        Intent intent=getIntent();
        data=intent.getStringExtra("app.data");

        System.out.println("contenido "+data);

        try {
            // All six keys must exist. A parse error or missing key stops at that point, is
            // printed, and skips mostrarContenido, so only the static layout shows.
            jsonData=new JSONObject(data);
            titulo=jsonData.getString("titulo");
            descripcion=jsonData.getString("descripcion");
            id_tipo=jsonData.getInt("id_tipo");
            descargable=jsonData.getInt("descargable");
            url=jsonData.getString("url");
            fecha=jsonData.getString("fecha");

            mostrarContenido();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the WebView's page callbacks use this dialog, and they run after onCreate returns,
        // by which time the dialog exists.
        loader = new ProgressDialog(this);
        loader.setMessage("Cargando...");
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setIndeterminate(true);
        loader.setCancelable(false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver is registered on each resume and unregistered in onPause, so each
        // registration has a matching removal.
        notificationReceiver();

        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiverDownloadComplete);
    }

    public void getBackActivityItemsContenido(View vista){
        finish();
    }

    private void mostrarContenido() {

        txtTitulo=findViewById(R.id.textTituloContenidoBiblioteca);
        txtDescripcion=findViewById(R.id.textDescripcionContenidoBiblioteca);

        txtTitulo.setText(titulo);

        textTituloContenido.setText(titulo);
        txtDescripcion.setText(descripcion);
        textFechaBiblioteca.setText(fecha);

        // Chooses the content block by id_tipo. PDF and link need an exact match, and everything
        // else falls to video.
        if(TIPO_CONTENIDO_PDF==id_tipo){
            mostrarPdf();
        }else if(TIPO_CONTENIDO_ENLACE==id_tipo){
            mostrarEnlace();
        }else{
            mostrarVideo();
        }
    }

    private void mostrarPdf(){

        //Visualizar PDF
        Button btnVisualizarPdf = new Button(this);
        // Adds a 10 dp margin above and below; the download button below reuses the same margin
        // only underneath.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(match_parent, wrap_content);
        int margin=dpToPixels(10);
        params.setMargins(0,margin,0, margin);
        btnVisualizarPdf.setBackgroundResource(R.color.color_btn_pdf);
        btnVisualizarPdf.setTextColor(Color.WHITE);
        btnVisualizarPdf.setText("Visualizar PDF");
        btnVisualizarPdf.setLayoutParams(params);
        btnVisualizarPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println(url);
                Log.d("Prueba",url);
                Intent intent = new Intent(getApplicationContext(), VisualizarPDF.class);
                intent.putExtra("app.data", data);
                startActivity(intent);

            }
        });

        linearLayoutContenedor.addView(btnVisualizarPdf);


        // The download option appears only when descargable is exactly 1.
        if(descargable==1){

            //descargar PDF
            downloadManager=(DownloadManager)getSystemService(DOWNLOAD_SERVICE);

            Uri uri=Uri.parse(url);

            // The request is built once and reused on every tap. Each enqueue starts a new
            // download and overwrites myDownLoadReference, so only the latest one produces the
            // completion toast.
            request=new DownloadManager.Request(uri);
            request.setDescription("Descarga...");
            request.setTitle(titulo);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            Button btnDescargarPdf = new Button(this);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(match_parent, wrap_content);
            params2.setMargins(0,0,0, margin);
            btnDescargarPdf.setBackgroundResource(R.color.color_btn_pdf);
            btnDescargarPdf.setTextColor(Color.WHITE);
            btnDescargarPdf.setText("Descargar PDF");
            btnDescargarPdf.setLayoutParams(params2);
            btnDescargarPdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast toast= Toast.makeText(getApplicationContext(),
                            "descargando "+titulo, Toast.LENGTH_LONG);

                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();

                    myDownLoadReference=downloadManager.enqueue(request);
                }
            });

            linearLayoutContenedor.addView(btnDescargarPdf);
        }
    }

    private void notificationReceiver(){
        IntentFilter intentFilter=new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        receiverDownloadComplete=new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                // Falls back to -1 when the broadcast carries no download id.
                long myId=intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);

                if(myDownLoadReference == myId){

                    Toast toast= Toast.makeText(getApplicationContext(),
                            "Ha finalizado la descarga", Toast.LENGTH_LONG);

                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        };

        registerReceiver(receiverDownloadComplete,intentFilter);
    }


    private void mostrarEnlace() {

        //Visualizar Enlace
        Button btnVisualizarEnlace = new Button(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(match_parent, wrap_content);
        int margin=dpToPixels(10);
        params.setMargins(0,margin,0, margin);
        btnVisualizarEnlace.setBackgroundResource(R.color.color_btn_pdf);
        btnVisualizarEnlace.setTextColor(Color.WHITE);
        btnVisualizarEnlace.setText("Ir al enlace");
        btnVisualizarEnlace.setLayoutParams(params);
        btnVisualizarEnlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                startActivity(intent);
            }
        });

        linearLayoutContenedor.addView(btnVisualizarEnlace);

    }

    public int dpToPixels(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Embeds the URL in a 300x250 iframe inside a new WebView, with a margin like the buttons, and
     * adds it to the container.
     */
    private void mostrarVideo(){
        // la url se escapa para que no pueda salir del atributo src
        final String html="<html>"
                +"<body>"
                +"<iframe width='300' height='250' src='"+TextUtils.htmlEncode(url)+"' frameborder='0' allowfullscreen></iframe>"
                +"</body>"
                +"</html>";

        final WebView webView =new WebView(this);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,String url){
                // Returning false lets the WebView load navigations itself instead of passing them
                // to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                System.out.println("hii");
                loader.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loader is shown when a page starts and dismissed in onPageFinished, so it
                // covers the embedded player while it loads.
                loader.show();
            }
        });

        final WebSettings webSettings=webView.getSettings();

        webView.setBackgroundColor(Color.BLACK);

        // Enabled so the embedded player inside the iframe can run scripts.
        webSettings.setJavaScriptEnabled(true);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(match_parent, wrap_content);
        int margin=dpToPixels(10);
        params.setMargins(0,margin,0, margin);
        webView.setLayoutParams(params);

        // The markup is passed as an HTML string in UTF-8 rather than as a URL to fetch.
        webView.loadData(html,"text/html","utf-8");

        linearLayoutContenedor.addView(webView);
    }
}
