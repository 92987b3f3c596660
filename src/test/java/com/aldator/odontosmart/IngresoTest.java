package com.aldator.odontosmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IngresoTest extends PruebaApp {

    private static final String CUENTA_NUEVA = "{\"id\":\"20001\",\"name\":\"Sara Nueva\",\"email\":\"sara@local.test\",\"friends\":[]}";

    // The launcher opens the login screen with the Facebook button.
    @Test
    public void inicioMuestraLogin() {
        Robolectric.buildActivity(SplashPrincipal.class).setup();
        MainActivity login = abierta(MainActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_button).getVisibility());
    }

    // A known Facebook id goes to the menu, an unknown one to the registration form.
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

    // The older entry sends a signed-in known user to Home, a new one to Register and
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

        // Without the email permission /me has no email: the lookup goes on all the same.
        System.setProperty("facebook.cuenta", "{\"id\":\"20002\",\"name\":\"Sin Correo\"}");
        LoginManager.getInstance().logInLocal();
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals("20002", iniciada(Register.class).getStringExtra("app.id_facebook"));
    }

    // An answer the older entry doesn't know leaves it open under its ss01 dialog, for
    // Reintentar.
    @Test
    public void splashRespuestaDesconocida() {
        servidor.registrar("consultaIdFacebook", p -> new JsonParser().parse("{\"respuesta\":\"mantenimiento\"}"));
        try {
            LoginManager.getInstance().logInLocal();
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            esperar(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals("Error ss01, compruebe su conexión a internet",
                    String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
            assertFalse(splash.isFinishing());
        } finally {
            // The next test starts a backend with its own endpoints.
            servidor.detener();
            servidor = null;
        }
    }

    // The older login fragment: a failed lookup offers Reintentar, and once destroyed it no
    // longer hears sign-ins.
    @Test
    public void fragmentoAntiguo() {
        ActivityController<MainActivity> login = Robolectric.buildActivity(MainActivity.class).setup();
        login.get().getSupportFragmentManager().beginTransaction()
                .replace(R.id.contenedorMain, new MainFragment_old()).commitNow();
        login.get().findViewById(R.id.login_button).performClick();
        // Its lookup address (service.example) can't be reached here: the loader gives way to the error.
        esperar(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Error mf02, compruebe su conexión a internet", String.valueOf(shadowOf(error).getMessage()));
        assertEquals("Reintentar", error.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        login.pause().stop().destroy();
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInLocal();
    }

    // Logging out asks cerrarSesionApp, signs out and returns to the login screen.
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
