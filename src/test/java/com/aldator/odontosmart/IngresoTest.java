package com.aldator.odontosmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IngresoTest extends PruebaApp {

    private static final String CUENTA_NUEVA = "{\"id\":\"20001\",\"name\":\"Sara Nueva\",\"email\":\"sara@local.test\",\"friends\":[]}";

    // Job 1: the launcher opens the login screen with the Facebook button.
    @Test
    public void inicioMuestraLogin() {
        Robolectric.buildActivity(SplashPrincipal.class).setup();
        MainActivity login = abierta(MainActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_button).getVisibility());
    }

    // Job 2: a known Facebook id goes to the menu, an unknown one to the registration form.
    @Test
    public void ingresoConFacebook() throws Exception {
        MenuPrincipal menu = entrarAlMenu();
        assertEquals("Usuario Local", new JSONObject(menu.getIntent().getStringExtra("app.data")).getString("nombre"));

        LoginManager.getInstance().logOut();
        System.setProperty("facebook.cuenta", CUENTA_NUEVA);
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.login_button).performClick();
        Register registro = abierta(Register.class);
        assertEquals("sara@local.test", ((EditText) registro.findViewById(R.id.textEmail)).getText().toString());
    }

    // Job 3: the older entry sends a signed-in known user to Home, a new one to Register and
    // nobody signed in to the login screen.
    @Test
    public void splashAntiguo() throws Exception {
        Robolectric.buildActivity(SplashScreen.class).setup();
        iniciada(MainActivity.class);

        LoginManager.getInstance().logInLocal();
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals("10001", new JSONObject(iniciada(Home.class).getStringExtra("app.data")).getString("id_facebook"));

        System.setProperty("facebook.cuenta", CUENTA_NUEVA);
        LoginManager.getInstance().logInLocal();
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals("20001", iniciada(Register.class).getStringExtra("app.id_facebook"));
    }

    // Job 8: logging out asks cerrarSesionApp, signs out and returns to the login screen.
    @Test
    public void cerrarSesion() {
        MenuPrincipal menu = entrarAlMenu();
        menu.findViewById(R.id.imgCerrarSesion).performClick();
        Intent pedido = iniciada(CerrarSesion.class);
        CerrarSesion confirmacion = Robolectric.buildActivity(CerrarSesion.class, pedido).setup().get();
        confirmacion.findViewById(R.id.btnConfirmarCerrarSesion).performClick();
        shadowOf(menu).receiveResult(pedido, shadowOf(confirmacion).getResultCode(), null);
        iniciada(MainActivity.class);
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(menu.isFinishing());
    }
}
