/*
 * Registers a new account. Before each test, a Facebook account put in "facebook.cuenta" makes
 * sign-in lead to Register instead of the menu. The tests pick spinner options by text, check the
 * validation messages in order, then follow registration to MenuPrincipal and the terms link to
 * Terminos.
 */
package com.aldator.odontosmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RegistroTest extends PruebaApp {

    private Register registro;

    @Before
    public void abrirRegistro() {
        // JUnit runs the superclass @Before first, so this value is set after PruebaApp has
        // cleared the property.
        System.setProperty("facebook.cuenta", "{\"id\":\"20001\",\"name\":\"Sara Nueva\",\"email\":\"sara@local.test\",\"friends\":[]}");
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.login_button).performClick();
        registro = abierta(Register.class);
    }

    /**
     * Matches items by equality with the given text. After selecting, it idles the main looper so
     * the selection listener runs and dependent lists can fill. If no item matches, it throws
     * AssertionError.
     */
    private void elegir(int spinner, String opcion) {
        Spinner lista = registro.findViewById(spinner);
        for (int i = 0; i < lista.getCount(); i++) {
            if (opcion.equals(lista.getItemAtPosition(i))) {
                lista.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(opcion + " no está en la lista");
    }

    /**
     * Reads the latest alert dialog. If the tap showed none, the message comes from an older
     * dialog.
     */
    private String mensajeAlCrear() {
        registro.findViewById(R.id.btRegistro).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    // Country → cities → universities, validation, registrarUsuario → MenuPrincipal; the
    // next sign-in finds the new user.
    @Test
    public void registroNuevoUsuario() throws Exception {
        elegir(R.id.selectPais, "México");
        Spinner ciudades = registro.findViewById(R.id.selectIdCiudad);
        // Choosing México leaves two cities to pick from.
        assertEquals(2, ciudades.getCount());
        elegir(R.id.selectIdCiudad, "Guadalajara");
        assertEquals("Universidad de Guadalajara", ((Spinner) registro.findViewById(R.id.selectIdUniversidad)).getItemAtPosition(0));
        elegir(R.id.selectIdUniversidad, "Universidad de Guadalajara");
        elegir(R.id.selectTipoDoc, "Cédula");
        elegir(R.id.selectTipoUsuario, "Odontólogo");

        // Validation order: the identification number is required, then it needs at least 7 digits
        // ("1234" has 4), then the terms must be accepted.
        assertEquals("El número de identificación es requerido", mensajeAlCrear());
        ((EditText) registro.findViewById(R.id.textCedula)).setText("1234");
        assertEquals("El número de identificación debe tener al menos 7 dígitos", mensajeAlCrear());
        ((EditText) registro.findViewById(R.id.textCedula)).setText("1234567");
        assertTrue(mensajeAlCrear().contains("términos y condiciones"));
        ((CheckBox) registro.findViewById(R.id.cbTerminos)).setChecked(true);
        // With every field valid, this tap registers the user.
        registro.findViewById(R.id.btRegistro).performClick();

        MenuPrincipal menu = abierta(MenuPrincipal.class);
        // The menu's "app.data" reports usuario_creado and the Facebook account's name.
        JSONObject datos = new JSONObject(menu.getIntent().getStringExtra("app.data"));
        assertEquals("usuario_creado", datos.getString("respuesta"));
        assertEquals("Sara Nueva", datos.getString("nombre"));

        // Right after registering, the like prompt shows and closes.
        esperar(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // The popup is read only after esperar has seen it, so it is not null here.
        PopupWindow aviso = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(((TextView) aviso.getContentView().findViewById(R.id.tvInvitacionLike)).getText().toString().contains("Facebook"));
        aviso.getContentView().findViewById(R.id.tvCloseLikeButton).performClick();
        assertFalse(aviso.isShowing());

        // Signing in again after logging out now goes straight to MenuPrincipal, because the
        // backend knows the user.
        LoginManager.getInstance().logOut();
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.login_button).performClick();
        iniciada(MenuPrincipal.class);
    }

    // The terms link opens Terminos with the backend's terms.
    @Test
    public void leerTerminos() {
        registro.findViewById(R.id.textTerminos).performClick();
        Terminos terminos = abierta(Terminos.class);
        // The terms shown come from the backend and mention "ranking".
        assertTrue(((TextView) terminos.findViewById(R.id.tvTerminos)).getText().toString().contains("ranking"));
        terminos.findViewById(R.id.btCerrarTerminos).performClick();
        // The close button finishes Terminos.
        assertTrue(terminos.isFinishing());
    }
}
