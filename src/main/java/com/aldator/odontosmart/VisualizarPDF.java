/*
 * Shows a PDF rendered by the backend inside a WebView. onCreate reads the file's path and name
 * from the app.data JSON extra, then mostrarPdf builds the backend renderPDF URL and loads it,
 * with a spinner covering each page load. A parse failure or a main-frame load error goes to
 * mostrarMensajeSinConexion, which hides the WebView and offers only a Volver button that closes
 * the activity.
 */
package com.aldator.odontosmart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class VisualizarPDF extends AppCompatActivity {
    private WebView displayWV ;
    private JSONObject jsonData;
    /**
     * urlPDF and nombrePDF come from the url_sola and nombre_pdf keys of app.data.
     */
    private String  data, nombrePDF, urlPDF;
    private HelperApp helper;
    private String host;
    private String usuarioApp;
    private String claveApp;
    private ProgressDialog loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visualizar_pdf);

        //Asignando host de la API
        helper = new HelperApp();
        host = helper.getHost();

        //Asignando usuario y clave de acceso a nuestra APP
        usuarioApp = helper.getUsuarioPost();
        claveApp = helper.getClaveAppPost();


        Intent intent = getIntent();
        data = intent.getStringExtra("app.data");
        // mostrarPdf needs urlPDF to be non-null, so both keys have to parse here; otherwise the
        // error dialog is shown and the page is not loaded.
        try {
            jsonData = new JSONObject(data);
            urlPDF = jsonData.getString("url_sola");
            nombrePDF = jsonData.getString("nombre_pdf");
        } catch (JSONException e) {
            e.printStackTrace();
            // mostrarMensajeSinConexion hides displayWV, so the view has to be looked up before
            // calling it on this early path.
            displayWV = findViewById(R.id.wvPdf);
            mostrarMensajeSinConexion();
            return;
        }

        loader = new ProgressDialog(this);
        loader.setMessage("Cargando...");
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setIndeterminate(true);
        // Not cancelable, so the spinner stays up until onPageFinished dismisses it.
        loader.setCancelable(false);

        mostrarPdf();
    }

    public void backVisor(View view) {
        finish();
    }

    @JavascriptInterface
    public void mostrarPdf(){
        // Slashes would add path segments to the render URL, so they become underscores: url_sola
        // "docs/abc/x.pdf" turns into "docs_abc_x.pdf" and the page is host +
        // "renderPDF/docs_abc_x.pdf/" + nombrePDF.
        urlPDF = urlPDF.replace("/","_");
        String paginaHtml = host + "renderPDF/" + urlPDF + "/" + nombrePDF;
        Log.d("Prueba2:",paginaHtml);
        displayWV     =  findViewById (R.id.wvPdf) ;
        displayWV.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps links and redirects loading inside this WebView rather
                // than in another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each load makes the view visible and raises the spinner until the page finishes.
                displayWV.setVisibility(View.VISIBLE);
                loader.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // dismiss detaches the dialog's window; the next onPageStarted can show it again.
                loader.dismiss();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // HTTP errors are only logged; the page still completes, so onPageFinished
                // dismisses the spinner and no dialog appears.
                System.out.println("error pdf 2");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload also fires for failed subresources; only a failed page replaces
                // the page with the dialog.
                super.onReceivedError(view, request, error);
                if (!request.isForMainFrame()) return;
                view.setVisibility(View.GONE);
                mostrarMensajeSinConexion();
            }
        });
        
        WebSettings webSettings = displayWV.getSettings();
        // JavaScript and DOM storage are switched on for the rendered page; both calls act on the
        // same WebSettings object.
        displayWV.getSettings().setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        System.out.println(webSettings.getAllowContentAccess());
        displayWV.loadUrl(paginaHtml) ;


    }

    /**
     * Back and outside taps cannot close this dialog, so Volver, which finishes the activity, is
     * the only way out of it.
     */
    private void mostrarMensajeSinConexion(){
        displayWV.setVisibility(View.GONE);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(VisualizarPDF.this);
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Error comprueba tu conexi\u00f3n a internet.")
                .setPositiveButton("Volver", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                }).setTitle("\u00a1Ups!").create();

        alertDialog.show();
    }
}
