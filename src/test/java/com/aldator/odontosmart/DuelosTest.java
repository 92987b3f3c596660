/*
 * Robolectric tests of the duel flow, run against the inherited test server. A helper signs in
 * with LoginManager.logInLocal using an account JSON set in a system property, POSTs the player id
 * to consultaIdFacebook over HTTP, opens Home with the reply and taps into DueloHome. From there
 * the tests continue a pending duel, let the timer run out, challenge a friend or a random
 * opponent, close a pending search, handle an incomplete reply, share an invite and check the
 * muelitas limit. They assert both the screens and the server state afterwards. jugarRonda answers
 * a whole round by reading each question's correct option from its JuegoDuelo intent.
 */
package com.aldator.odontosmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DuelosTest extends PruebaApp {

    // Usuario Local (10001), amigo en Facebook de Luis Gómez (10002) y de Marta Ruiz (10003).
    private static final String CUENTA = "{\"id\":\"10001\",\"name\":\"Usuario Local\",\"email\":\"usuario@local.test\","
            + "\"friends\":[{\"id\":\"10002\",\"name\":\"Luis Gómez\"},{\"id\":\"10003\",\"name\":\"Marta Ruiz\"}]}";

    // Home's duel button opens DueloHome with the pending and all duels; continuing the
    // pending one (Luis already played his round) plays the last round, which ends the duel.
    @Test
    public void dueloHomeYContinuarDuelo() throws Exception {
        DueloHome duelos = dueloHome();
        LinearLayout pendientes = duelos.findViewById(R.id.LinearLayoutDuelosPendientes);
        // The pending list has two children. Its row at 0 holds the name in its text column and
        // the JUGAR action at 2.
        assertEquals(2, pendientes.getChildCount());
        assertEquals("Luis Gómez", texto(pendientes, 0, 1));
        assertEquals("JUGAR", texto(pendientes, 0, 2));
        LinearLayout todos = duelos.findViewById(R.id.LinearLayoutTodosDuelos);
        assertEquals("JUGAR", texto(todos, 0, 2));
        // In the all-duels list the finished duel is the child at index 2, and it reads GANASTE.
        assertEquals("Marta Ruiz", texto(todos, 2, 1));
        assertEquals("GANASTE", texto(todos, 2, 2));

        ((LinearLayout) pendientes.getChildAt(0)).getChildAt(2).performClick();
        AlertDialog confirmacion = dialogo();
        assertTrue(shadowOf(confirmacion).getMessage().toString().startsWith("Luis Gómez te ha retado"));
        confirmacion.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the last round remains, so jugarRonda returns to DueloHome after it, and the first
        // row of all duels then reads GANASTE.
        duelos = jugarRonda(abierta(JuegoDuelo.class));

        assertEquals("GANASTE", texto(duelos.findViewById(R.id.LinearLayoutTodosDuelos), 0, 2));
        // These are the server-side muelitas totals once the duel is settled: 34 for user 10001
        // and 11 for 10002.
        assertEquals(34, servidor.getEstado().usuario("10001").get("muelitas").getAsInt());
        assertEquals(11, servidor.getEstado().usuario("10002").get("muelitas").getAsInt());
    }

    // Once the time runs out the options take no tap; only the timeout is saved.
    @Test
    public void tiempoAgotado() throws Exception {
        LinearLayout pendientes = dueloHome().findViewById(R.id.LinearLayoutDuelosPendientes);
        ((LinearLayout) pendientes.getChildAt(0)).getChildAt(2).performClick();
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JuegoDuelo juego = abierta(JuegoDuelo.class);
        // Twenty seconds of main-looper time run the duel timer out before any option is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        tocar(juego.findViewById(R.id.textOpcion1Duelo));
        abiertaConReloj(Acertado.class);
        JsonObject duelo = servidor.getEstado().buscar("duelos", "id_reto", "2");
        // User 10001 has exactly one answer entry in duel 2, so the tap after the timeout was not
        // recorded.
        assertEquals(1, duelo.getAsJsonObject("respuestas").getAsJsonArray("10001").size());
    }

    // Challenging a friend; after the challenger's round the turn is the friend's.
    @Test
    public void retarAUnAmigo() throws Exception {
        SeleccionOponente seleccion = seleccionOponente();
        LinearLayout amigos = seleccion.findViewById(R.id.LinearLayoutOponente);
        // The friend at row index 2 of the picker is user 10003, whose row button starts the
        // challenge after confirmation.
        assertEquals("Marta Ruiz", texto(amigos, 2, 1));
        ((LinearLayout) amigos.getChildAt(2)).getChildAt(2).performClick();
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JuegoDuelo juego = empezarEnArea(abierta(Area.class));
        // The opponent's Facebook id travels to JuegoDuelo as the app.id_facebook_oponente extra.
        assertEquals("10003", juego.getIntent().getStringExtra("app.id_facebook_oponente"));

        DueloHome duelos = jugarRonda(juego);
        // After the challenger's own round the game ends with a "Duelo terminado" dialog, and the
        // duel waits with ESPERANDO.
        assertEquals("Duelo terminado", shadowOf(dialogo()).getTitle().toString());
        LinearLayout todos = duelos.findViewById(R.id.LinearLayoutTodosDuelos);
        assertEquals("Marta Ruiz", texto(todos, 0, 1));
        assertEquals("ESPERANDO", texto(todos, 0, 2));
        JsonObject duelo = servidor.getEstado().buscar("duelos", "id_reto", "3");
        // On the server, duel 3's turno passes to 10003, and the challenger's puntos reach 140.
        assertEquals("10003", duelo.get("turno").getAsString());
        assertEquals(140, servidor.getEstado().usuario("10001").get("puntos").getAsInt());
    }

    // A random opponent is searched, found and shown, and the duel starts against it.
    @Test
    public void oponenteAleatorio() throws Exception {
        seleccionOponente().findViewById(R.id.LinearBtnOponenteAleatorio).performClick();
        OponenteConfirmacion confirmacion = abierta(OponenteConfirmacion.class);
        confirmacion.findViewById(R.id.btnConfirmacionSI).performClick();
        abierta(OponenteBusqueda.class);
        Oponente oponente = abiertaConReloj(Oponente.class);
        // The application's next recorded start is OponenteEncontrado, which shows the search went
        // through that screen.
        assertEquals(OponenteEncontrado.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        String id = oponente.getIntent().getStringExtra("app.id_facebook_oponente");
        // The random opponent's id comes from the intent, and the shown name must match that
        // user's nombre on the server.
        assertEquals(servidor.getEstado().usuario(id).get("nombre").getAsString(),
                ((TextView) oponente.findViewById(R.id.textNombreOponente)).getText().toString());
        oponente.findViewById(R.id.btnDueloOponente).performClick();
        JuegoDuelo juego = empezarEnArea(abierta(Area.class));
        assertEquals(id, juego.getIntent().getStringExtra("app.id_facebook_oponente"));
        // The new duel is stored with id_reto 3 and the random opponent as retado.
        assertEquals(id, servidor.getEstado().buscar("duelos", "id_reto", "3").get("retado").getAsString());
        jugarRonda(juego);
        // The end-of-game dialog is dismissed so that dialogo later picks up the opponent's
        // confirmation instead.
        dialogo().dismiss();

        // The opponent, who has no friend playing, signs in and plays their round from their hub.
        DueloHome suyo = dueloHome("{\"id\":\"" + id + "\",\"name\":\"Oponente\"}", id);
        LinearLayout pendientes = suyo.findViewById(R.id.LinearLayoutDuelosPendientes);
        assertEquals("Usuario Local", texto(pendientes, 0, 1));
        ((LinearLayout) pendientes.getChildAt(0)).getChildAt(2).performClick();
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        jugarRonda(abierta(JuegoDuelo.class));
        // The server marks duel 3 terminado only after both players have played their rounds.
        assertTrue(servidor.getEstado().buscar("duelos", "id_reto", "3").get("terminado").getAsBoolean());
    }

    // The search closed while it is pending: its late answer opens no opponent.
    @Test
    public void cerrarLaBusqueda() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OponenteBusqueda.class).putExtra("app.id_facebook", "10001");
        Robolectric.buildActivity(OponenteBusqueda.class, intent).create().get().findViewById(R.id.FrameCerrarSeleccionOponente).performClick();
        // The counter makes the lambda return true on its 100th call, after 50 seconds of
        // main-looper time in 500 ms steps, which leaves room for the pending reply to arrive.
        int[] vueltas = {0};
        esperar(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return ++vueltas[0] == 100;
        });
        // peekNextStartedActivity leaves the record in place, and null means the late reply
        // started no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    // A "sin_amigos" reply without "puede" still opens the picker, with its no-friends text.
    @Test
    public void respuestaIncompleta() {
        // The reply JSON has respuesta and mensaje but no puede, and the no-friends text also
        // comes in its own extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeleccionOponente.class)
                .putExtra("app.data", "{\"respuesta\":\"sin_amigos\",\"mensaje\":\"Sin amigos\"}").putExtra("app.sin_amigos", "Sin amigos");
        LinearLayout amigos = Robolectric.buildActivity(SeleccionOponente.class, intent).setup().get().findViewById(R.id.LinearLayoutOponente);
        assertEquals("Sin amigos", ((TextView) amigos.getChildAt(0)).getText().toString());
    }

    // Inviting friends shares the challenge message.
    @Test
    public void invitarAmigos() throws Exception {
        SeleccionOponente seleccion = seleccionOponente();
        seleccion.findViewById(R.id.btnInvitarAmigos).performClick();
        Intent compartir = shadowOf(seleccion).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        assertEquals("text/plain", compartir.getType());
        assertTrue(compartir.getStringExtra(Intent.EXTRA_TEXT).startsWith("Te reto a un duelo en Odontosmart"));
    }

    // Without the muelitas at stake, neither a friend nor a random opponent can be challenged.
    @Test
    public void sinMuelitasNoSeReta() throws Exception {
        // With 3 muelitas the player is one short of the 4 that the warning asks for.
        servidor.getEstado().usuario("10001").addProperty("muelitas", 3);
        SeleccionOponente seleccion = seleccionOponente();
        seleccion.findViewById(R.id.LinearBtnOponenteAleatorio).performClick();
        AlertDialog aviso = dialogo();
        assertEquals("Necesitas 4 muelitas para jugar un duelo", shadowOf(aviso).getMessage().toString());
        // The negative button closes the warning before a friend is tried.
        aviso.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ((LinearLayout) ((LinearLayout) seleccion.findViewById(R.id.LinearLayoutOponente)).getChildAt(0)).getChildAt(2).performClick();
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Necesitas 4 muelitas para jugar un duelo", shadowOf(dialogo()).getMessage().toString());
        // No activity was started by either attempt.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** Home como lo abre SplashJuego, con los datos del jugador que da consultaIdFacebook; su botón de duelos. */
    private DueloHome dueloHome() throws Exception {
        return dueloHome(CUENTA, "10001");
    }

    private DueloHome dueloHome(String cuenta, String id) throws Exception {
        // The system property passes the account JSON that logInLocal signs in with.
        System.setProperty("facebook.cuenta", cuenta);
        LoginManager.getInstance().logInLocal();
        // The player data that Home expects is fetched straight from the server by POSTing the id
        // as JSON, and the reply body goes unchanged into app.data.
        HttpRequest consulta = HttpRequest.newBuilder(URI.create(servidor.getDireccion() + "consultaIdFacebook"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"id_facebook\":\"" + id + "\"}")).build();
        String datos = HttpClient.newHttpClient().send(consulta, HttpResponse.BodyHandlers.ofString()).body();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Home.class).putExtra("app.data", datos);
        Robolectric.buildActivity(Home.class, intent).setup().get().findViewById(R.id.btnHomeDuelo).performClick();
        return abierta(DueloHome.class);
    }

    private SeleccionOponente seleccionOponente() throws Exception {
        dueloHome().findViewById(R.id.btnNuevoDuelo).performClick();
        return abierta(SeleccionOponente.class);
    }

    /** Empieza en Area: la animación y luego el duelo nuevo. */
    private static JuegoDuelo empezarEnArea(Area area) {
        area.findViewById(R.id.btnIniciarJuegoArea).performClick();
        return abiertaConReloj(JuegoDuelo.class);
    }

    /**
     * Responde la ronda: acierta la primera pregunta y pasa por la explicación, falla la segunda y
     * acierta el resto; tras la última vuelve a DueloHome.
     */
    private static DueloHome jugarRonda(JuegoDuelo juego) throws Exception {
        // This loops until the continue tap starts DueloHome, handling one question per pass.
        for (int i = 0; ; i++) {
            // Each JuegoDuelo carries its current question as the first element of preguntas in
            // app.data.
            JSONObject pregunta = new JSONObject(juego.getIntent().getStringExtra("app.data")).getJSONArray("preguntas").getJSONObject(0);
            int correcta = pregunta.getInt("correcta");
            // On the second question (i == 1) a wrong option is chosen. For example, correcta 4
            // gives 4 % 4 + 1 = 1 and correcta 2 gives 3, always a different value in 1..4.
            int escogida = i == 1 ? correcta % 4 + 1 : correcta;
            int[] opciones = {R.id.textOpcion1Duelo, R.id.textOpcion2Duelo, R.id.textOpcion3Duelo, R.id.textOpcion4Duelo};
            // Options are numbered from 1, so escogida - 1 indexes the view id array.
            juego.findViewById(opciones[escogida - 1]).performClick();
            Acertado acertado = abiertaConReloj(Acertado.class);
            assertEquals(i == 1 ? "No acertaste" : "¡Estás en lo correcto!",
                    ((TextView) acertado.findViewById(R.id.textTituloAcertado)).getText().toString());
            // Only the first question goes through the explanation screen, whose text must equal
            // the question's explicacion.
            if (i == 0) {
                acertado.findViewById(R.id.btnExplicacionAcertado).performClick();
                Explicacion explicacion = abierta(Explicacion.class);
                assertEquals(pregunta.getString("explicacion"),
                        ((TextView) explicacion.findViewById(R.id.textExplicacion)).getText().toString());
                explicacion.findViewById(R.id.btnContinuarExplicacion).performClick();
            } else {
                acertado.findViewById(R.id.btnContinuarAcertado).performClick();
            }
            // peekNextStartedActivity reads the next screen without consuming it, before abierta
            // opens it.
            Intent siguiente = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (siguiente.getComponent().getClassName().equals(DueloHome.class.getName())) {
                return abierta(DueloHome.class);
            }
            juego = abierta(JuegoDuelo.class);
        }
    }

    /** El último diálogo a la vista que no es el de "Cargando...". */
    private static AlertDialog dialogo() {
        // The main looper is idled first so that posted work can show its dialogs.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog[] dialogo = new AlertDialog[1];
        esperar(() -> {
            // The loop keeps the last matching dialog in show order, so the newest visible one
            // wins. ProgressDialog extends AlertDialog, so it is excluded explicitly.
            for (Dialog visto : ShadowDialog.getShownDialogs()) {
                if (visto instanceof AlertDialog && !(visto instanceof ProgressDialog) && visto.isShowing()) {
                    dialogo[0] = (AlertDialog) visto;
                }
            }
            return dialogo[0] != null;
        });
        return dialogo[0];
    }

    /** El texto de una fila de duelos o amigos: la vista en la posición dada de la fila o de su columna de textos. */
    private static String texto(LinearLayout lista, int fila, int columna) {
        LinearLayout vista = (LinearLayout) lista.getChildAt(fila);
        // Column 1 is a nested text column whose first child is the name. Any other column is a
        // direct child of the row; for example, 2 is the action label.
        View celda = columna == 1 ? ((LinearLayout) vista.getChildAt(1)).getChildAt(0) : vista.getChildAt(columna);
        return ((TextView) celda).getText().toString();
    }
}
