/*
 * Checks MenuPrincipal under Robolectric. It reaches the menu either by signing in through
 * MainActivity or by building the activity directly with a JSON "app.data" extra. A click is
 * judged by what the application asked to start: a link shows up as an ACTION_VIEW intent, and a
 * screen as an intent for that screen's class. Reading a started intent takes it off the shadow's
 * queue, so each click that opens something is followed by exactly one read.
 */
package com.aldator.odontosmart;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends PruebaApp {

    private static String enlaceAbierto() {
        // getNextStartedActivity removes the intent it returns. If nothing was started it returns
        // null, and the next line throws NullPointerException.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /**
     * Screen data with empty ads and logos and no "iconos" key. tresIconos turns its end into
     * "logos":[],"iconos":[{},{},{}]}, which works because the final brace is the only "}" in the
     * string.
     */
    private static final String SIN_ICONOS = "{\"id_facebook\":\"10001\",\"nombre\":\"Usuario Local\",\"anuncios\":[],\"logos\":[]}";

    /** The menu opened on the given screen data, with the stand-in's account signed in. */
    private static ActivityController<MenuPrincipal> menuCon(String data) {
        // Signs in before the activity is built. reintentarPerfil shows that the expert tile fails
        // when no account is signed in.
        LoginManager.getInstance().logInLocal();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuPrincipal.class).putExtra("app.data", data);
        // setup() takes the activity through create, start and resume. Returning the controller
        // lets carruseles drive pause, stop and destroy later.
        return Robolectric.buildActivity(MenuPrincipal.class, intent).setup();
    }

    // Two pages, the ads and logos carousels, and tiles; the server's tile opens its link.
    @Test
    public void menuPrincipal() {
        MenuPrincipal menu = entrarAlMenu();
        // These counts come from the data the backend gives at sign-in: two pages, two ads and one
        // logo.
        assertEquals(2, ((ViewPager) menu.findViewById(R.id.container)).getAdapter().getCount());
        ViewPager anuncios = menu.findViewById(R.id.anunciosSlider);
        assertEquals(2, anuncios.getAdapter().getCount());
        assertEquals(1, ((ViewPager) menu.findViewById(R.id.logosSlider)).getAdapter().getCount());

        // Child 0 of the ads pager is the page of the first ad.
        anuncios.getChildAt(0).performClick();
        assertEquals("http://anuncios.example/uno", enlaceAbierto());
        ViewGroup muro = menu.findViewById(R.id.FrameMuro);
        assertEquals(2, muro.getChildCount());
        // When the server sends icons, the wall frame opens a link. MuroTest empties "iconos" to
        // get the wall screen from the same frame.
        muro.performClick();
        assertEquals("http://congreso.example/", enlaceAbierto());
        menu.findViewById(R.id.FrameMult).performClick();
        assertEquals("http://sitio-profesional.example/", enlaceAbierto());
    }

    // The expert tile's network error offers "Reintentar", which asks for the experts again.
    @Test
    public void reintentarExpertos() throws Exception {
        MenuPrincipal menu = entrarAlMenu();
        // The click happens while the backend is stopped, so the request fails. Waiting for
        // exactly one error dialog also catches a second request failing.
        sinBackend(() -> {
            menu.findViewById(R.id.FrameExperto).performClick();
            esperar(() -> errores().size() == 1);
        });
        // This runs after sinBackend has started the backend again on the same port, so the
        // retried request can succeed.
        errores().get(0).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        iniciada(ExpertoActivity.class);
    }

    // Screen data without ads or logos gives empty carousels; leaving the menu ends their timers.
    @Test
    public void carruseles() {
        // Records the threads alive before the menu exists, so that only the menu's own timers are
        // counted below.
        Set<Thread> antes = Thread.getAllStackTraces().keySet();
        ActivityController<MenuPrincipal> menu = menuCon("{\"id_facebook\":\"10001\",\"nombre\":\"Usuario Local\"}");
        assertEquals(0, ((ViewPager) menu.get().findViewById(R.id.anunciosSlider)).getAdapter().getCount());
        assertEquals(0, ((ViewPager) menu.get().findViewById(R.id.logosSlider)).getAdapter().getCount());
        // java.util.Timer names its thread "Timer-" plus a number by default. One timer per
        // carousel gives two threads.
        List<Thread> timers = Thread.getAllStackTraces().keySet().stream()
                .filter(h -> !antes.contains(h) && h.getName().startsWith("Timer-")).collect(Collectors.toList());
        assertEquals(2, timers.size());
        menu.pause().stop().destroy();
        // Destroying the menu has to end both timers; esperar gives their threads up to 10 s to
        // stop.
        esperar(() -> timers.stream().noneMatch(Thread::isAlive));
    }

    // With three or more server icons the default tiles show, and each opens its own link or screen.
    @Test
    public void tresIconos() {
        MenuPrincipal menu = menuCon(SIN_ICONOS.replace("}", ",\"iconos\":[{},{},{}]}")).get();
        menu.findViewById(R.id.FrameSitioMovil).performClick();
        assertEquals("http://sitio-profesional.example/", enlaceAbierto());
        menu.findViewById(R.id.FrameBiblioteca).performClick();
        iniciada(BibliotecaHome.class);
    }

    // A failed profile lookup offers "Reintentar", which asks again for the tile that was tapped.
    @Test
    public void reintentarPerfil() {
        MenuPrincipal menu = menuCon(SIN_ICONOS).get();
        // Signs out only after the menu is up, so just the tap's profile lookup fails and gives
        // the fm00 message.
        LoginManager.getInstance().logOut();
        menu.findViewById(R.id.FrameExperto).performClick();
        // Runs the main looper so the error dialog is showing before it is read.
        shadowOf(getMainLooper()).idle();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Error fm00, compruebe su conexión a internet", shadowOf(dialogo).getMessage().toString());
        // Signing back in before the retry is what lets the repeated lookup reach ExpertoActivity.
        LoginManager.getInstance().logInLocal();
        dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        iniciada(ExpertoActivity.class);
    }

    // SitioWeb loads the page it is given.
    @Test
    public void sitioWeb() {
        // SitioWeb takes the page to load from the "app.url" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SitioWeb.class).putExtra("app.url", "http://sitio-profesional.example/");
        SitioWeb sitio = Robolectric.buildActivity(SitioWeb.class, intent).setup().get();
        assertEquals("http://sitio-profesional.example/", shadowOf((WebView) sitio.findViewById(R.id.wvSitioWeb)).getLastLoadedUrl());
    }
}
