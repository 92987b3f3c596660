package com.aldator.odontosmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.NetworkDispatcher;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import backend.Servidor;

/**
 * Base de las pruebas: el backend de stubs/backend en este proceso, la app apuntando a él y el
 * anfitrión (Robolectric) con lo que la app necesita de él.
 */
public abstract class PruebaApp {

    protected static Servidor servidor;

    static {
        // Anfitrión: Retrofit entrega sus respuestas en el hilo principal, como en un dispositivo,
        // solo si ve la máquina virtual de Android (chatConExperto y Calificar tocan vistas en ellas).
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Before
    public void prepararApp() throws Exception {
        if (servidor == null) {
            servidor = new Servidor(0);
            servidor.iniciar();
        }
        servidor.reiniciar();
        System.setProperty("odontosmart.api", servidor.getDireccion());
        System.clearProperty("facebook.cuenta");
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Atiende el hilo principal hasta que la condición se cumple (10 s como mucho). */
    protected static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 10000;
        boolean cumplida;
        while (!(cumplida = condicion.getAsBoolean()) && System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("la condición no se cumplió a tiempo", cumplida);
    }

    /** Corre la acción con el backend detenido y lo vuelve a levantar en el mismo puerto. */
    protected static void sinBackend(Runnable accion) throws Exception {
        int puerto = Integer.parseInt(servidor.getDireccion().replaceAll(".*:(\\d+)/$", "$1"));
        servidor.detener();
        try {
            accion.run();
        } finally {
            servidor = new Servidor(puerto);
            servidor.iniciar();
        }
    }

    /** Los diálogos de error de red ("Error fm02") a la vista. */
    protected static List<AlertDialog> errores() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d instanceof AlertDialog
                && "Error fm02, compruebe su conexión a internet".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
                .map(d -> (AlertDialog) d).collect(Collectors.toList());
    }

    /** Entra con la cuenta de Facebook del stand-in desde la pantalla de ingreso. */
    protected static MenuPrincipal entrarAlMenu() {
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.login_button).performClick();
        return abierta(MenuPrincipal.class);
    }

    /** Un toque en la pantalla (no performClick): una vista que no es clickable no lo recibe. */
    protected static void tocar(View vista) {
        vista.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        vista.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Los hilos de red de las colas de Volley vivas. */
    protected static long hilosDeVolley() {
        return Thread.getAllStackTraces().keySet().stream().filter(h -> h instanceof NetworkDispatcher).count();
    }

    /** Espera a que la app pida abrir una pantalla y devuelve su intent. */
    protected static Intent iniciada(Class<? extends Activity> pantalla) {
        Intent[] intent = new Intent[1];
        esperar(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(intent[0].getComponent());
        assertEquals(pantalla.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    /** Espera a que la app abra una pantalla y la crea con su intent, como lo haría Android. */
    protected static <T extends Activity> T abierta(Class<T> pantalla) {
        return Robolectric.buildActivity(pantalla, iniciada(pantalla)).setup().get();
    }

    /** Como abierta, dejando correr el reloj del hilo principal (las esperas y temporizadores de la app). */
    protected static <T extends Activity> T abiertaConReloj(Class<T> pantalla) {
        esperar(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        return abierta(pantalla);
    }
}
