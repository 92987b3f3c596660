/*
 * Robolectric tests of the dental quiz game. They cover entry from the menu, Home with complete
 * and incomplete data, duel friends, the solo game's right, wrong and timed-out answers, paid
 * helps and a failed question change, the level table, and the ranking screens. Most tests open
 * Home through abrirHome(), which posts the local user's id to the test backend's
 * consultaIdFacebook and passes the raw reply as "app.data". Countdowns and animations run on the
 * main looper and move forward only when a test calls idleFor. Muelitas counts are checked after
 * each help, so each test reads as running arithmetic on the player's balance.
 */
package com.aldator.odontosmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.login.LoginManager;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JuegoTest extends PruebaApp {

    // The menu's game tile → SplashJuego → Home with the player's data.
    @Test
    public void entrarAlJuego() {
        MenuPrincipal menu = entrarAlMenu();
        menu.findViewById(R.id.FrameNerdent).performClick();
        abierta(SplashJuego.class);
        Home home = abierta(Home.class);
        // These values are the backend state for user 10001: 120 points, 30 muelitas, APRENDIZ
        // level and place 2.
        assertEquals("Usuario Local", texto(home, R.id.textNameHome));
        assertEquals("120", texto(home, R.id.textPuntosHome));
        assertEquals("30", texto(home, R.id.btnMuelasHome));
        assertEquals("APRENDIZ", texto(home, R.id.textNivelHome));
        assertEquals("2", texto(home, R.id.tvPuestoHome));
    }

    // Launch data without the level shows the h01 "¡Ups!" instead of closing the app.
    @Test
    public void homeSinNivel() {
        // The launch data holds name, points and muelitas but no level key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Home.class)
                .putExtra("app.data", "{\"nombre\":\"Usuario Local\",\"puntos\":\"120\",\"muelitas\":\"30\"}");
        Home home = Robolectric.buildActivity(Home.class, intent).setup().get();
        // The error text ends with a space. Points still show, so the fields read before the level
        // are already filled.
        assertEquals("Ha ocurrido el error h01 ", mensaje());
        assertEquals("120", texto(home, R.id.textPuntosHome));
    }

    // Each tap on duels sends the Facebook friends once, not again on top of the last ones.
    @Test
    public void amigosDelDuelo() throws Exception {
        // The Facebook account has one friend, which is sent to DueloHome as "app.amigos".
        System.setProperty("facebook.cuenta", "{\"id\":\"10001\",\"name\":\"Usuario Local\","
                + "\"friends\":[{\"id\":\"10002\",\"name\":\"Luis Gómez\"}]}");
        LoginManager.getInstance().logInLocal();
        Home home = abrirHome();
        home.findViewById(R.id.btnHomeDuelo).performClick();
        String amigos = iniciada(DueloHome.class).getStringExtra("app.amigos");
        home.findViewById(R.id.btnHomeDuelo).performClick();
        // Equal extras on the second tap mean the friend list is rebuilt rather than added to the
        // first tap's list.
        assertEquals(amigos, iniciada(DueloHome.class).getStringExtra("app.amigos"));
    }

    // A second tap on INICIAR while the animation runs starts the game once.
    @Test
    public void iniciarDosVeces() throws Exception {
        abrirHome().findViewById(R.id.btnHomeSolo).performClick();
        Area area = abierta(Area.class);
        area.findViewById(R.id.btnIniciarJuegoArea).performClick();
        area.findViewById(R.id.btnIniciarJuegoArea).performClick();
        // Six seconds covers the start animation. After the one JuegoSolo start is consumed, no
        // further activity may be queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        iniciada(JuegoSolo.class);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // Choose an area, a right and a wrong answer saved and shown, the explanation, the
    // next question, and leaving to Home with the new points.
    @Test
    public void juegoSolo() throws Exception {
        Home home = abrirHome();
        home.findViewById(R.id.btnHomeSolo).performClick();
        Area area = abierta(Area.class);
        assertEquals("Periodoncia", texto(area, R.id.textArea));
        area.findViewById(R.id.btnAreaSiguiente).performClick();
        assertEquals("Endodoncia", texto(area, R.id.textArea));
        area.findViewById(R.id.btnAreaAtras).performClick();
        area.findViewById(R.id.btnAreaAtras).performClick();
        // From Periodoncia, "next" gives Endodoncia. Going back twice returns to Periodoncia and
        // then Ortodoncia.
        assertEquals("Ortodoncia", texto(area, R.id.textArea));
        JuegoSolo juego = iniciar(area);
        assertEquals("¿Qué clase de Angle describe una relación molar normal?", texto(juego, R.id.textPregunta));

        juego.findViewById(R.id.textOpcion1).performClick();
        Acertado acertado = abiertaConReloj(Acertado.class);
        assertEquals("¡Estás en lo correcto!", texto(acertado, R.id.textTituloAcertado));
        assertEquals("Ganaste 10 puntos y 1 muelitas", texto(acertado, R.id.textMensajeAcertado));
        acertado.findViewById(R.id.btnContinuarAcertado).performClick();

        juego = abierta(JuegoSolo.class);
        assertEquals("130", texto(juego, R.id.textPuntosJuegoSolo));
        // Option 1 is wrong for the second question, and the right one, Retenedor, is named on the
        // result and explanation screens.
        juego.findViewById(R.id.textOpcion1).performClick();
        acertado = abiertaConReloj(Acertado.class);
        assertEquals("No acertaste", texto(acertado, R.id.textTituloAcertado));
        assertEquals("La respuesta correcta era: Retenedor", texto(acertado, R.id.textMensajeAcertado));
        acertado.findViewById(R.id.btnExplicacionAcertado).performClick();
        Explicacion explicacion = abierta(Explicacion.class);
        assertEquals("Retenedor", texto(explicacion, R.id.textTituloExplicacion));
        explicacion.findViewById(R.id.btnContinuarExplicacion).performClick();

        juego = abierta(JuegoSolo.class);
        // The third question has the same text as the first.
        assertEquals("¿Qué clase de Angle describe una relación molar normal?", texto(juego, R.id.textPregunta));
        juego.onBackPressed();
        boton(AlertDialog.BUTTON_NEGATIVE).performClick();
        home = abierta(Home.class);
        // After leaving with the negative button, Home shows the game's totals. The wrong answer
        // added nothing, so they stay at 130 points and 31 muelitas.
        assertEquals("130", texto(home, R.id.textPuntosHome));
        assertEquals("31", texto(home, R.id.btnMuelasHome));
    }

    // More time, 50/50 and change question, each paid in muelitas.
    @Test
    public void ayudas() throws Exception {
        JuegoSolo juego = empezarJuego();
        // Twenty seconds pass first, so extra time is added to a clock that has already been
        // counting down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        int quedan = Integer.parseInt(texto(juego, R.id.textTiempoJuegoSolo));
        juego.findViewById(R.id.imgAyudaTiempoJS).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(quedan + 10), texto(juego, R.id.textTiempoJuegoSolo));
        // Extra time adds 10 seconds and costs 3 muelitas, taking the balance from 30 to 27. A
        // right answer then gives 28.
        assertEquals("27", texto(juego, R.id.btnMuelasJuegoSolo));
        juego = siguiente(juego, R.id.textOpcion1);

        assertEquals("28", texto(juego, R.id.btnMuelasJuegoSolo));
        juego.findViewById(R.id.imgAyuda5050JS).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // 50/50 costs 4, so the balance goes from 28 to 24. The two seconds let the fade-out
        // finish before alphas are read.
        assertEquals("24", texto(juego, R.id.btnMuelasJuegoSolo));
        int ocultas = 0;
        for (int id : new int[]{R.id.textOpcion1, R.id.textOpcion3, R.id.textOpcion4}) {
            ocultas += juego.findViewById(id).getAlpha() == 0 ? 1 : 0;
        }
        // Exactly two of options 1, 3 and 4 are hidden while option 2 stays opaque, and option 2
        // is then answered correctly for 25.
        assertEquals(2, ocultas);
        assertEquals(1f, juego.findViewById(R.id.textOpcion2).getAlpha(), 0);
        juego = siguiente(juego, R.id.textOpcion2);

        assertEquals("25", texto(juego, R.id.btnMuelasJuegoSolo));
        String pregunta = texto(juego, R.id.textPregunta);
        JuegoSolo cambiada = juego;
        juego.findViewById(R.id.imgAyudaPreguntaJS).performClick();
        juego = abiertaConReloj(JuegoSolo.class);
        assertNotEquals(pregunta, texto(juego, R.id.textPregunta));
        // Changing the question costs 5, taking the balance from 25 to 20. The new screen must
        // show a different question.
        assertEquals("20", texto(juego, R.id.btnMuelasJuegoSolo));
        // The replaced question's clock stops with it: it never times out to save an answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNotEquals("0", texto(cambiada, R.id.textTiempoJuegoSolo));
    }

    // A change of question that fails is retried as a change, on the screen's one request queue.
    @Test
    public void cambiarPreguntaReintentar() throws Exception {
        JuegoSolo juego = empezarJuego();
        String pregunta = texto(juego, R.id.textPregunta);
        sinBackend(() -> {
            juego.findViewById(R.id.imgAyudaPreguntaJS).performClick();
            esperar(() -> "Error js04, compruebe su conexión a internet".equals(mensaje()));
        });
        // The thread count is taken after the failed change. Pressing Reintentar, the negative
        // button, must retry on the existing queue without adding threads.
        long hilos = hilosDeVolley();
        boton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(hilos, hilosDeVolley());
        assertNotEquals(pregunta, texto(abiertaConReloj(JuegoSolo.class), R.id.textPregunta));
    }

    // A help the player can't pay for shows the "¡Ups!" dialog and costs nothing.
    @Test
    public void ayudaSinMuelitas() throws Exception {
        // A balance of 3 is below the 50/50 cost of 4, so that help is shown dimmed at alpha 0.5.
        servidor.getEstado().usuario("10001").addProperty("muelitas", 3);
        JuegoSolo juego = empezarJuego();
        assertEquals(0.5f, juego.findViewById(R.id.imgAyuda5050JS).getAlpha(), 0);
        juego.findViewById(R.id.imgAyuda5050JS).performClick();
        assertEquals("No tienes suficientes muelitas",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("3", texto(juego, R.id.btnMuelasJuegoSolo));
    }

    // When the time runs out the answer is saved as unanswered; a tap after it changes nothing.
    @Test
    public void tiempoAgotado() throws Exception {
        JuegoSolo juego = empezarJuego();
        // Thirty and a half seconds passes the 30-second limit. A tap on option 1, the right
        // answer, must then still give the timed-out result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30500));
        tocar(juego.findViewById(R.id.textOpcion1)); // the right answer, once the time is out
        Acertado acertado = abiertaConReloj(Acertado.class);
        assertEquals("Tiempo agotado", texto(acertado, R.id.textTituloAcertado));
        assertEquals("Se acabó el tiempo, no sumas puntos", texto(acertado, R.id.textMensajeAcertado));
    }

    // The level table from Home.
    @Test
    public void niveles() throws Exception {
        abrirHome().findViewById(R.id.textNivelHome).performClick();
        Niveles niveles = abierta(Niveles.class);
        assertEquals("Novato", texto(niveles, R.id.textNivel1));
        assertEquals("Aprendiz", texto(niveles, R.id.textNivel2));
        assertEquals("Ya conoces las áreas básicas.", texto(niveles, R.id.textInfoNivel2));
        assertEquals("500", texto(niveles, R.id.textPuntosNivel3));
    }

    // National and city tabs, and a player's card that any touch closes.
    @Test
    public void ranking() throws Exception {
        // With default data, Home shows place 2. Raising user 10003 to 200 points puts the local
        // user, with 120, third nationally.
        servidor.getEstado().usuario("10003").addProperty("puntos", 200);
        abrirHome().findViewById(R.id.tvPuestoHome).performClick();
        RankingNacional ranking = abierta(RankingNacional.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Fragment 0 is the national tab and fragment 1 the city tab, read in the fragment
        // manager's order.
        Fragment nacional = ranking.getSupportFragmentManager().getFragments().get(0);
        Fragment ciudad = ranking.getSupportFragmentManager().getFragments().get(1);
        assertEquals("Luis Gómez", texto(nacional, R.id.textNombrePuesto1));
        assertEquals("Marta Ruiz", texto(nacional, R.id.textNombrePuesto2));
        assertEquals("Usuario Local", texto(nacional, R.id.textNombrePuesto3));
        ((TabLayout) ranking.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // In the city tab the local user is second, with 120 points.
        assertEquals("Usuario Local", texto(ciudad, R.id.textNombrePuesto2));
        assertEquals("120", texto(ciudad, R.id.textPuntosPuesto2));

        ciudad.getView().findViewById(R.id.imgUsuarioPuesto2).performClick();
        RankingUsuario usuario = abierta(RankingUsuario.class);
        assertEquals("2", texto(usuario, R.id.textNumeroRankingIndividual));
        assertEquals("120 Pts", texto(usuario, R.id.textPuntosRankingIndividual));
        assertEquals("Aprendiz", texto(usuario, R.id.textNivelRankingIndividual));
        assertEquals("Bogotá", texto(usuario, R.id.textCiudadRankingIndividual));
        assertEquals("Universidad Nacional", texto(usuario, R.id.textUniversidadRankingIndividual));
        // A single ACTION_DOWN at (0,0) is enough to close the player card.
        usuario.findViewById(R.id.LinearLayoutRankingIndividual).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(usuario.isFinishing());
    }

    /** Home como la abre el juego: con lo que consultaIdFacebook responde del usuario local. */
    private static Home abrirHome() throws Exception {
        // The request is sent as a plain HTTP POST with a JSON body, like the app's own lookup.
        HttpURLConnection conexion = (HttpURLConnection) new URL(servidor.getDireccion() + "consultaIdFacebook").openConnection();
        conexion.setDoOutput(true);
        conexion.setRequestProperty("Content-Type", "application/json");
        try (OutputStream salida = conexion.getOutputStream()) {
            salida.write("{\"id_facebook\":\"10001\"}".getBytes(StandardCharsets.UTF_8));
        }
        String datos = new String(conexion.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The reply is passed unparsed, so Home gets whatever fields the backend holds for 10001.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Home.class).putExtra("app.data", datos);
        return Robolectric.buildActivity(Home.class, intent).setup().get();
    }

    private static JuegoSolo empezarJuego() throws Exception {
        abrirHome().findViewById(R.id.btnHomeSolo).performClick();
        return iniciar(abierta(Area.class));
    }

    /** INICIAR, espera la pregunta del área y RESPONDER. */
    private static JuegoSolo iniciar(Area area) {
        // The first tap on INICIAR loads the area's question, and the label changes to RESPONDER
        // once it arrives. Each poll moves the looper 100 ms so the load and animation can
        // progress, and the second tap opens the game.
        Button iniciar = area.findViewById(R.id.btnIniciarJuegoArea);
        iniciar.performClick();
        esperar(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return iniciar.getText().toString().equals("RESPONDER");
        });
        iniciar.performClick();
        return abierta(JuegoSolo.class);
    }

    /** Responde la opción dada y sigue a la pregunta siguiente desde Acertado. */
    private static JuegoSolo siguiente(JuegoSolo juego, int opcion) {
        juego.findViewById(opcion).performClick();
        // Acertado is opened through the clock-driven helper before its continue button is
        // pressed.
        abiertaConReloj(Acertado.class).findViewById(R.id.btnContinuarAcertado).performClick();
        return abierta(JuegoSolo.class);
    }

    private static String mensaje() {
        // String.valueOf turns a null message into "null" instead of throwing. A missing dialog
        // still throws inside shadowOf.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static Button boton(int cual) {
        // This returns the button of the most recent AlertDialog, so it must be called right after
        // the dialog in question appears.
        return ShadowAlertDialog.getLatestAlertDialog().getButton(cual);
    }

    private static String texto(Activity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    private static String texto(Fragment pagina, int id) {
        // getView() is null until the fragment has created its view, which is why ranking idles
        // the looper first.
        return ((TextView) pagina.getView().findViewById(id)).getText().toString();
    }
}
