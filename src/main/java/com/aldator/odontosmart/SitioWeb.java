package com.aldator.odontosmart;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a page in an in-app WebView. It falls back to a fixed site when the "app.url" extra is
 * absent.
 */
public class SitioWeb extends AppCompatActivity {

    private ProgressDialog loader;
    private WebView wbSitioMovil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sitio_web);

        //Recibe la url de el intent
        String url = getIntent().getStringExtra("app.url");

        // Sitio de respaldo cuando no llega la URL
        if (url == null) {
            url = "http://sitio-profesional.example/";
        }

        wbSitioMovil = findViewById(R.id.wvSitioWeb);


        // Mensajes cargando...
        loader = new ProgressDialog(this);
        loader.setMessage("Cargando...");
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setIndeterminate(true);
        loader.setCancelable(false);


        // Configuramos el webview para que no se abra en otro navegador
        wbSitioMovil.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs on every page start, including redirects and followed links. hide() keeps
                // the same dialog so it can be shown again.
                loader.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loader.hide();
            }

            @Override
            //Para abrir enlaces dentro de la misma App
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every navigation itself instead of handing
                // it to an outside browser.
                return false;
            }
        });

        // Configuración de el webview
        WebSettings webSettings = wbSitioMovil.getSettings();
        // JavaScript and DOM storage are turned on for pages that rely on scripts or web storage.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);
        wbSitioMovil.loadUrl(url);

    }
}
