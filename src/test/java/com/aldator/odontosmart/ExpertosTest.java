/*
 * Robolectric tests that drive the expert-consultation screens from the main menu. They cover the
 * sessions list and its chat, sending text and attachments, rating a chat, the read-only community
 * tab, the history tab and its retry dialog, request-queue reuse across tabs, rotation while
 * loading, the received-message row, and a pending chat stored in the "datos" preferences. Every
 * test starts from entrarAlMenu() and taps the expert tile through the expertos() or chat()
 * helpers. Rows are built straight from each adapter with getView(position, null, list), so a test
 * can read and click them before any layout pass.
 */
package com.aldator.odontosmart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ExpertosTest extends PruebaApp {

    // The menu's expert tile opens the sessions; a session opens its chat.
    @Test
    public void sesionAbreChat() {
        ExpertoActivity expertos = expertos();
        ListView sesiones = lista(expertos.findViewById(R.id.lv));
        // The sessions tab has three rows, and row 2 is Periodoncia; row 0 is the Endodoncia
        // session the chat checks below.
        assertEquals(3, sesiones.getCount());
        assertEquals("Periodoncia", texto(fila(sesiones, 2), R.id.txtV_especialidad_sin_expero));
        sesiones.performItemClick(fila(sesiones, 0), 0, 0);
        chatConExperto chat = abierta(chatConExperto.class);
        // The expert's name is filled in after the chat opens, so the test polls for it instead of
        // asserting at once.
        esperar(() -> "Dra. Ana Pérez".equals(texto(chat.getWindow().getDecorView(), R.id.txtv_nombreExpertoChat)));
        assertEquals("Endodoncia", texto(chat.getWindow().getDecorView(), R.id.txtv_areaChat));
        // The writing area shows for a session chat; the community test checks that it is GONE for
        // a chat opened read only.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.lytEscribirChat).getVisibility());
    }

    // A text, then two attachments; the expert answers each; open one, the profile, the notice.
    @Test
    public void enviarMensajesYAdjuntos() throws Exception {
        chatConExperto chat = chat(0);
        ListView mensajes = chat.findViewById(R.id.lv_chat);
        ((EditText) chat.findViewById(R.id.edt_mensajeChat)).setText("¿Qué lima uso en un conducto curvo?");
        chat.findViewById(R.id.btn_enviarChat).performClick();
        // One send gives three rows. Row 0 holds the exact text and row 1 only contains it, so row
        // 1 is checked with contains.
        esperar(() -> mensajes.getCount() == 3);
        assertEquals("¿Qué lima uso en un conducto curvo?", texto(fila(mensajes, 0), R.id.txtV_msjEnviado));
        assertTrue(texto(fila(mensajes, 1), R.id.txtV_msjEnviado).contains("¿Qué lima uso en un conducto curvo?"));

        // Two files are picked before a single press of send; the next send delivers both
        // together.
        adjuntar(chat, "radiografía panorámica.png");
        adjuntar(chat, "informe.pdf");
        chat.findViewById(R.id.btn_enviarChat).performClick();
        // The second send adds three more rows, taking the count from 3 to 6. Row 4 lists both
        // names joined by ", " in the order they were picked.
        esperar(() -> mensajes.getCount() == 6);
        assertTrue(texto(fila(mensajes, 4), R.id.txtV_msjEnviado).contains("radiografía panorámica.png, informe.pdf"));
        fila(mensajes, 3).findViewById(R.id.imgV_msjEnviado).performClick();
        // Tapping row 3's icon starts a VIEW intent for informe.pdf, and row 2's opens the png.
        // The data string is read with java.net.URL, so it must use a scheme the JVM can open, and
        // the bytes must equal the registered content, which is the file name.
        Intent ver = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ver.getAction());
        assertTrue(ver.getDataString().endsWith("/informe.pdf"));
        try (InputStream archivo = new URL(ver.getDataString()).openStream()) {
            assertArrayEquals("informe.pdf".getBytes(), archivo.readAllBytes());
        }
        fila(mensajes, 2).findViewById(R.id.imgV_msjEnviado).performClick();
        ver = shadowOf(chat).getNextStartedActivity();
        // getLastPathSegment decodes the path, so the name with its space and accent compares
        // equal to the original.
        assertEquals("radiografía panorámica.png", ver.getData().getLastPathSegment());
        try (InputStream archivo = new URL(ver.getDataString()).openStream()) {
            assertArrayEquals("radiografía panorámica.png".getBytes(), archivo.readAllBytes());
        }

        chat.findViewById(R.id.img_fotoExpertoChat).performClick();
        perfilExperto perfil = abierta(perfilExperto.class);
        assertEquals("Dra. Ana Pérez", texto(perfil.getWindow().getDecorView(), R.id.txtv_nombreExperto));
        chat.findViewById(R.id.btn_advertenciaChat).performClick();
        AdvertenciaChatExperto aviso = abierta(AdvertenciaChatExperto.class);
        aviso.findViewById(R.id.txtv_entendido).performClick();
        assertTrue(aviso.isFinishing());
    }

    // The rating shows in the chat; rating the same chat again is refused.
    @Test
    public void calificarChat() {
        chatConExperto chat = chat(1);
        ListView mensajes = lista(chat.findViewById(R.id.lv_chat));
        // In session 1's chat, row 2 holds the button that asks for a rating.
        fila(mensajes, 2).findViewById(R.id.btn_irAcalificar).performClick();
        Intent pedido = iniciada(Calificar.class);
        // Calificar is built from the exact intent the chat started, so its result can be handed
        // back to the chat as the answer to that request.
        Calificar calificar = calificar(pedido, R.id.img_estrellaCal4);
        shadowOf(chat).receiveResult(pedido, shadowOf(calificar).getResultCode(), shadowOf(calificar).getResultIntent());
        // Star 4 gives a rating of 4.0, and the row then hides its rate-this-chat layout.
        assertEquals(4f, ((RatingBar) fila(mensajes, 2).findViewById(R.id.ratingBar)).getRating(), 0);
        assertEquals(View.GONE, fila(mensajes, 2).findViewById(R.id.lytCalificar).getVisibility());

        // A second Calificar is built from the same request, this time with star 1. The refusal
        // shows as a toast, and the earlier rating of 4 is left in place.
        calificar(pedido, R.id.img_estrellaCal1);
        assertTrue(ShadowToast.showedToast("Este chat ya fue calificado"));
    }

    // The community tab opens an answered chat, read only, and shares an answer.
    @Test
    public void comunidad() {
        ExpertoActivity expertos = expertos();
        ((ViewPager) expertos.findViewById(R.id.viewpagerExperto)).setCurrentItem(2);
        ListView respuestas = lista(expertos.findViewById(R.id.listV_comunidad));
        View fila = fila(respuestas, 0);
        assertEquals("Luis Gómez", texto(fila, R.id.txtv_nombreUsuario));
        fila.findViewById(R.id.txtV_seguirLeyendo).performClick();
        chatConExperto chat = abierta(chatConExperto.class);
        assertEquals(3, lista(chat.findViewById(R.id.lv_chat)).getCount());
        assertEquals(View.GONE, chat.findViewById(R.id.lytEscribirChat).getVisibility());

        fila.findViewById(R.id.lytCompartir).performClick();
        // Sharing goes through a chooser, so the real send intent is read from its EXTRA_INTENT
        // extra.
        Intent compartir = shadowOf(expertos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(compartir.getStringExtra(Intent.EXTRA_TEXT).startsWith("Esta es la respuesta que obtuvo Luis Gómez"));
    }

    // The history tab lists the user's areas; an area lists its chats; a chat opens.
    @Test
    public void historial() {
        ExpertoActivity expertos = expertos();
        ((ViewPager) expertos.findViewById(R.id.viewpagerExperto)).setCurrentItem(1);
        ListView areas = lista(historial(expertos).getView());
        assertEquals(1, areas.getCount());
        areas.performItemClick(fila(areas, 0), 0, 0);
        HistorialDetalle detalle = abierta(HistorialDetalle.class);
        ListView chats = lista(detalle.findViewById(R.id.listHistorialChat));
        chats.performItemClick(fila(chats, 0), 0, 0);
        chatConExperto chat = abierta(chatConExperto.class);
        assertEquals("Ortodoncia", texto(chat.getWindow().getDecorView(), R.id.txtv_areaChat));
        assertEquals(3, lista(chat.findViewById(R.id.lv_chat)).getCount());
    }

    // With the backend down the history tab shows the "¡Ups!" dialog, and "Reintentar" asks again.
    @Test
    public void historialReintentar() throws Exception {
        ExpertoActivity expertos = expertos();
        // Switching to history with the backend unreachable must raise exactly one error dialog
        // before the block ends.
        sinBackend(() -> {
            ((ViewPager) expertos.findViewById(R.id.viewpagerExperto)).setCurrentItem(1);
            esperar(() -> errores().size() == 1);
        });
        // Pressing the negative button, Reintentar, repeats the request once the backend is back,
        // and the list fills with the user's one area.
        errores().get(0).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(1, lista(historial(expertos).getView()).getCount());
    }

    // Returning to the tabs and opening chats again reuse each tab's request queue (no new threads).
    @Test
    public void unaColaPorPestana() {
        entrarAlMenu().findViewById(R.id.FrameExperto).performClick();
        // The activity is built by hand from the intent the menu started, so the test holds its
        // controller and can pause and resume that same instance.
        ActivityController<ExpertoActivity> pantalla = Robolectric.buildActivity(ExpertoActivity.class, iniciada(ExpertoActivity.class)).setup();
        ViewPager pestanas = pantalla.get().findViewById(R.id.viewpagerExperto);
        pestanas.setCurrentItem(1);
        pestanas.setCurrentItem(2);
        View fila = fila(lista(pantalla.get().findViewById(R.id.listV_comunidad)), 0);
        fila.findViewById(R.id.txtV_seguirLeyendo).performClick();
        iniciada(chatConExperto.class);
        // The Volley thread count is taken after the first chat opens. A second open, pause and
        // resume, and tab switches must all leave the count unchanged.
        long hilos = hilosDeVolley();
        fila.findViewById(R.id.txtV_seguirLeyendo).performClick();
        iniciada(chatConExperto.class);
        pantalla.pause().resume();
        pestanas.setCurrentItem(1);
        pestanas.setCurrentItem(0);
        assertEquals(hilos, hilosDeVolley());
    }

    // Turning the screen while the tabs load: the old tabs' answers arrive detached and are dropped.
    @Test
    public void girarMientrasCarga() {
        entrarAlMenu().findViewById(R.id.FrameExperto).performClick();
        Intent expertos = iniciada(ExpertoActivity.class);
        ActivityController<ExpertoActivity> pantalla;
        // Holding the server's monitor while the activity is built, paged and recreated keeps the
        // first instance's answers from being handled until after recreate(). The new instance's
        // community list must still fill afterwards.
        synchronized (servidor) { // the backend answers once the screen has turned
            pantalla = Robolectric.buildActivity(ExpertoActivity.class, expertos).setup();
            ViewPager pestanas = pantalla.get().findViewById(R.id.viewpagerExperto);
            pestanas.setCurrentItem(1);
            pestanas.setCurrentItem(2);
            pantalla.recreate();
        }
        ListView respuestas = lista(pantalla.get().findViewById(R.id.listV_comunidad));
        assertEquals("Luis Gómez", texto(fila(respuestas, 0), R.id.txtv_nombreUsuario));
    }

    // A received message shows its text and time.
    @Test
    public void mensajeRecibido() {
        // A bare Activity is enough as the adapter's context and parent; no chat screen is
        // involved.
        Activity pantalla = Robolectric.buildActivity(Activity.class).setup().get();
        View fila = new AdaptadorListViewRecibirChat(pantalla, R.layout.listview_recibir_chat, new ContenidoListViewRecibirChat[]{
                new ContenidoListViewRecibirChat("Use una lima K", "10:30")}).getView(0, null, new ListView(pantalla));
        assertEquals("Use una lima K", texto(fila, R.id.txtV_msjEnviado));
        assertEquals("10:30", texto(fila, R.id.txtV_horaMsj));
    }

    // A chat left in the "datos" preferences opens from the menu and from the login screen.
    @Test
    public void chatPendiente() {
        // The menu's intent is kept so the menu can be rebuilt with the same user data after the
        // preferences are written.
        Intent menu = entrarAlMenu().getIntent();
        pendiente();
        Robolectric.buildActivity(MenuPrincipal.class, menu).setup();
        assertEquals(3, lista(abierta(chatConExperto.class).findViewById(R.id.lv_chat)).getCount());
        // The pending entry is written again before the login-screen case, so that case does not
        // depend on what the menu did with the first entry.
        pendiente();
        // Como en un dispositivo: la pantalla de ingreso termina al arrancar y no llega a reanudarse.
        Robolectric.buildActivity(MainActivity.class).create().start();
        assertEquals(3, lista(abierta(chatConExperto.class).findViewById(R.id.lv_chat)).getCount());
    }

    private static ExpertoActivity expertos() {
        entrarAlMenu().findViewById(R.id.FrameExperto).performClick();
        return abierta(ExpertoActivity.class);
    }

    /** El chat de una sesión, abierto desde la pestaña de expertos. */
    private static chatConExperto chat(int sesion) {
        ListView sesiones = lista(expertos().findViewById(R.id.lv));
        // The row's position doubles as the position argument, and the id is passed as 0.
        sesiones.performItemClick(fila(sesiones, sesion), sesion, 0);
        return abierta(chatConExperto.class);
    }

    /** La pestaña de historial de la pantalla de expertos. */
    private static Fragment historial(ExpertoActivity expertos) {
        // get() throws if no HistorialFragment is attached, which fails the test at once.
        return expertos.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ExpertoActivity.HistorialFragment).findFirst().get();
    }

    /** La lista, una vez que tiene filas. */
    private static ListView lista(View vista) {
        ListView lista = (ListView) vista;
        // A list whose adapter stays null or empty never meets this condition.
        esperar(() -> lista.getAdapter() != null && lista.getCount() > 0);
        return lista;
    }

    private static View fila(ListView lista, int posicion) {
        // Passing a null convertView makes the adapter inflate a fresh row. Clicks on that row go
        // through the adapter's own listeners, not through a child the ListView laid out. posicion
        // must be below getCount().
        return lista.getAdapter().getView(posicion, null, lista);
    }

    private static String texto(View vista, int id) {
        // This throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    /** Elige un archivo (su contenido es su nombre) en el selector que abre "Adjuntar". */
    private static void adjuntar(chatConExperto chat, String nombre) {
        Uri uri = Uri.parse("content://pruebas/" + nombre);
        // The registered stream yields the file name's bytes, which later lets a test compare an
        // opened attachment against its name.
        shadowOf(chat.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(nombre.getBytes()));
        chat.findViewById(R.id.btn_adjuntarChat).performClick();
        // The attach button's picker intent is answered with RESULT_OK and the URI as if a file
        // had been chosen. This helper needs the chat's attach flow to start exactly one activity.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static Calificar calificar(Intent pedido, int estrella) {
        // Each call builds a new Calificar from the same request intent. That is how calificarChat
        // rates the same chat a second time.
        Calificar calificar = Robolectric.buildActivity(Calificar.class, pedido).setup().get();
        calificar.findViewById(estrella).performClick();
        calificar.findViewById(R.id.btnEnviarCalificacionExp).performClick();
        // Sending finishes the activity once the backend answers, so the helper waits for
        // isFinishing().
        esperar(calificar::isFinishing);
        return calificar;
    }

    /** Lo que deja un aviso de respuesta: la sesión 2 (Ortodoncia), donde el usuario tiene un chat. */
    private static void pendiente() {
        // commit() writes synchronously, so the activity built right after this call already sees
        // both values.
        RuntimeEnvironment.getApplication().getSharedPreferences("datos", Context.MODE_PRIVATE).edit()
                .putString("id_sesion", "2").putString("id_area", "2").commit();
    }
}
