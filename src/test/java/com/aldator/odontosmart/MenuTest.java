package com.aldator.odontosmart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends PruebaApp {

    private static String enlaceAbierto() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    // Job 6: two pages, the ads and logos carousels, and tiles; the server's tile opens its link.
    @Test
    public void menuPrincipal() {
        MenuPrincipal menu = entrarAlMenu();
        assertEquals(2, ((ViewPager) menu.findViewById(R.id.container)).getAdapter().getCount());
        ViewPager anuncios = menu.findViewById(R.id.anunciosSlider);
        assertEquals(2, anuncios.getAdapter().getCount());
        assertEquals(1, ((ViewPager) menu.findViewById(R.id.logosSlider)).getAdapter().getCount());

        anuncios.getChildAt(0).performClick();
        assertEquals("http://anuncios.example/uno", enlaceAbierto());
        ViewGroup muro = menu.findViewById(R.id.FrameMuro);
        assertEquals(2, muro.getChildCount());
        muro.performClick();
        assertEquals("http://congreso.example/", enlaceAbierto());
        menu.findViewById(R.id.FrameMult).performClick();
        assertEquals("http://sitio-profesional.example/", enlaceAbierto());
    }

    // The expert tile's network error offers "Reintentar", which asks for the experts again.
    @Test
    public void reintentarExpertos() throws Exception {
        MenuPrincipal menu = entrarAlMenu();
        sinBackend(() -> {
            menu.findViewById(R.id.FrameExperto).performClick();
            esperar(() -> errores().size() == 1);
        });
        errores().get(0).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        iniciada(ExpertoActivity.class);
    }

    // Job 9: SitioWeb loads the page it is given.
    @Test
    public void sitioWeb() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SitioWeb.class).putExtra("app.url", "http://sitio-profesional.example/");
        SitioWeb sitio = Robolectric.buildActivity(SitioWeb.class, intent).setup().get();
        assertEquals("http://sitio-profesional.example/", shadowOf((WebView) sitio.findViewById(R.id.wvSitioWeb)).getLastLoadedUrl());
    }
}
