/*
 * Part of the backend stand-in (see Servidor): duels. A duel ("duelos" in the data) has its
 * questions, each player's answers and whose turn it is. The challenger plays the first round; the
 * turn then passes to the other player, whose round ends the duel: more right answers wins (then
 * less time), and the loser pays the stake of muelitas to the winner. Settings: "ajustes_duelo".
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Duelos {

    private final Servidor servidor;
    private final Random azar = new Random();

    Duelos(Servidor servidor) {
        this.servidor = servidor;
        servidor.registrar("obtenerDuelos7", this::obtenerDuelos);
        servidor.registrar("obtenerNivelAmigos", this::obtenerNivelAmigos);
        servidor.registrar("obtenerAreasDuelo", this::obtenerAreasDuelo);
        servidor.registrar("buscarOponente", this::buscarOponente);
        servidor.registrar("nuevoDuelo", this::nuevoDuelo);
        servidor.registrar("jugarContinuarDuelo", this::jugarContinuarDuelo);
        // La app llama a la segunda con la última pregunta de su ronda; el estado ya sabe cuál es.
        servidor.registrar("guardarPreguntaDuelo", this::guardarPregunta);
        servidor.registrar("guardarPreguntaDueloUltima7", this::guardarPregunta);
    }

    private static int ajuste(Estado estado, String clave) {
        return estado.datos.getAsJsonObject("ajustes_duelo").get(clave).getAsInt();
    }

    private static int muelitas(JsonObject usuario) {
        return usuario.get("muelitas").getAsInt();
    }

    private static String texto(JsonObject objeto, String clave) {
        return objeto.get(clave).getAsString();
    }

    private static JsonArray unico(JsonElement elemento) {
        JsonArray lista = new JsonArray();
        lista.add(elemento);
        return lista;
    }

    /** Los amigos que la app envía como texto JSON: [{id, url, nombre, ...}]. */
    private static JsonArray amigos(Peticion p) {
        String amigos = p.texto("amigos");
        return amigos == null ? new JsonArray() : new Gson().fromJson(amigos, JsonArray.class);
    }

    private static String otro(JsonObject duelo, String id) {
        return texto(duelo, "retador").equals(id) ? texto(duelo, "retado") : texto(duelo, "retador");
    }

    private static JsonArray respuestas(JsonObject duelo, String id) {
        JsonObject todas = duelo.getAsJsonObject("respuestas");
        if (!todas.has(id)) {
            todas.add(id, new JsonArray());
        }
        return todas.getAsJsonArray(id);
    }

    /** Los datos de los dos jugadores, niveles y posición, como los leen el juego y el regreso a Home. */
    private static JsonObject jugadores(Estado estado, JsonObject usuario, JsonObject amigo) {
        JsonObject json = Usuarios.respuesta("correcto");
        json.add("usuario", unico(Usuarios.datosUsuario(estado, usuario)));
        if (amigo != null) {
            json.add("amigo", unico(Usuarios.datosUsuario(estado, amigo)));
        }
        json.add("explicaciones", estado.datos.get("explicaciones"));
        json.addProperty("posicion", String.valueOf(Usuarios.posicion(estado.lista("usuarios"), usuario)));
        return json;
    }

    /** La siguiente pregunta del jugador en el duelo, con lo que JuegoDuelo lee. */
    private static JsonObject pregunta(Estado estado, JsonObject duelo, String id) {
        JsonArray preguntas = duelo.getAsJsonArray("preguntas");
        int indice = respuestas(duelo, id).size();
        JsonObject datos = estado.buscar("preguntas", "id_pregunta", preguntas.get(indice).getAsString());
        JsonObject pregunta = new JsonObject();
        pregunta.addProperty("id_pregunta", texto(datos, "id_pregunta"));
        pregunta.addProperty("pregunta", texto(datos, "pregunta"));
        for (int i = 1; i <= 4; i++) {
            pregunta.addProperty("opcion_" + i, texto(datos, "opcion" + i));
        }
        pregunta.addProperty("correcta", datos.get("correcta").getAsInt());
        pregunta.addProperty("nombre_explicacion", texto(datos, "opcion" + texto(datos, "correcta")));
        pregunta.addProperty("explicacion", texto(datos, "explicacion"));
        JsonObject json = jugadores(estado, estado.usuario(id), estado.usuario(otro(duelo, id)));
        json.addProperty("tiempo", String.valueOf(ajuste(estado, "tiempo")));
        json.add("preguntas", unico(pregunta));
        json.addProperty("id_reto", texto(duelo, "id_reto"));
        json.addProperty("ultima", indice == preguntas.size() - 1);
        JsonObject ayudas = new JsonObject();
        for (String clave : new String[]{"puntos_ayuda_1", "puntos_ayuda_3", "tiempo_ayuda_1"}) {
            ayudas.addProperty(clave, ajuste(estado, clave));
        }
        json.add("ayudas", unico(ayudas));
        return json;
    }

    /** Cada área con una pregunta suya al azar: {id_area, nombre, id_pregunta, pregunta}. */
    private JsonArray areas(Estado estado) {
        JsonArray areas = new JsonArray();
        for (JsonElement elemento : estado.lista("areas")) {
            String idArea = texto(elemento.getAsJsonObject(), "id_area");
            List<JsonObject> suyas = new ArrayList<>();
            for (JsonElement pregunta : estado.lista("preguntas")) {
                if (texto(pregunta.getAsJsonObject(), "id_area").equals(idArea)) {
                    suyas.add(pregunta.getAsJsonObject());
                }
            }
            if (suyas.isEmpty()) {
                continue;
            }
            JsonObject elegida = suyas.get(azar.nextInt(suyas.size()));
            JsonObject area = new JsonObject();
            area.addProperty("id_area", idArea);
            area.addProperty("nombre", texto(elemento.getAsJsonObject(), "nombre"));
            area.addProperty("id_pregunta", texto(elegida, "id_pregunta"));
            area.addProperty("pregunta", texto(elegida, "pregunta"));
            areas.add(area);
        }
        return areas;
    }

    private static String hace(long fecha) {
        long minutos = (System.currentTimeMillis() - fecha) / 60000;
        if (minutos < 60) {
            return "Hace " + minutos + " min";
        }
        return minutos < 1440 ? "Hace " + minutos / 60 + " h" : "Hace " + minutos / 1440 + " días";
    }

    /**
     * Los duelos del jugador, del más reciente al más antiguo: pendientes y todos. Nombre y foto del
     * otro jugador son los que la app envía de sus amigos o, si no es su amigo (oponente al azar), los
     * de su registro.
     */
    private static JsonObject duelos(Estado estado, String id, JsonArray amigos) {
        JsonArray pendientes = new JsonArray();
        JsonArray todos = new JsonArray();
        JsonArray lista = estado.lista("duelos");
        for (int i = lista.size() - 1; i >= 0; i--) {
            JsonObject duelo = lista.get(i).getAsJsonObject();
            if (!texto(duelo, "retador").equals(id) && !texto(duelo, "retado").equals(id)) {
                continue;
            }
            String idOtro = otro(duelo, id);
            JsonObject usuarioOtro = estado.usuario(idOtro);
            String nombre = texto(usuarioOtro, "nombre");
            String url = Usuarios.imagen(usuarioOtro);
            for (JsonElement amigo : amigos) {
                if (texto(amigo.getAsJsonObject(), "id").equals(idOtro)) {
                    nombre = texto(amigo.getAsJsonObject(), "nombre");
                    url = texto(amigo.getAsJsonObject(), "url");
                }
            }
            String estadoDuelo;
            if (duelo.get("terminado").getAsBoolean()) {
                String ganador = texto(duelo, "ganador");
                estadoDuelo = ganador.isEmpty() ? "EMPATE" : ganador.equals(id) ? "GANASTE" : "PERDISTE";
            } else {
                estadoDuelo = texto(duelo, "turno").equals(id) ? "JUGAR" : "ESPERANDO";
            }
            JsonObject fila = new JsonObject();
            fila.addProperty("nombre", nombre);
            fila.addProperty("url", url);
            fila.addProperty("nivel", Usuarios.nivel(estado, usuarioOtro.get("puntos").getAsInt()));
            fila.addProperty("estado", estadoDuelo);
            todos.add(fila);
            if (estadoDuelo.equals("JUGAR")) {
                JsonObject pendiente = fila.deepCopy();
                pendiente.addProperty("id", idOtro);
                pendiente.addProperty("id_reto", texto(duelo, "id_reto"));
                pendiente.addProperty("mensaje", hace(duelo.get("fecha").getAsLong()));
                pendientes.add(pendiente);
            }
        }
        JsonObject json = new JsonObject();
        json.add("pendientes", pendientes);
        json.add("todos", todos);
        json.addProperty("mensaje_pendientes", "No tienes duelos pendientes");
        json.addProperty("mensaje_todos", "Aún no tienes duelos con tus amigos");
        return json;
    }

    /** Los amigos enviados que juegan (están registrados). */
    private static JsonArray registrados(Estado estado, JsonArray amigos) {
        JsonArray registrados = new JsonArray();
        for (JsonElement amigo : amigos) {
            JsonObject usuario = estado.usuario(texto(amigo.getAsJsonObject(), "id"));
            if (usuario != null) {
                JsonObject copia = amigo.getAsJsonObject().deepCopy();
                copia.addProperty("nivel", Usuarios.nivel(estado, usuario.get("puntos").getAsInt()));
                registrados.add(copia);
            }
        }
        return registrados;
    }

    private Object obtenerDuelos(Peticion p) {
        Estado estado = servidor.getEstado();
        JsonObject usuario = estado.usuario(p.texto("id_facebook"));
        if (usuario == null) {
            return Usuarios.error("El usuario no existe");
        }
        JsonObject json = jugadores(estado, usuario, null);
        JsonObject duelos = duelos(estado, p.texto("id_facebook"), amigos(p));
        for (String clave : duelos.keySet()) {
            json.add(clave, duelos.get(clave));
        }
        if (registrados(estado, amigos(p)).size() == 0 && duelos.getAsJsonArray("todos").size() == 0) {
            json.addProperty("respuesta", "sin_amigos");
            json.addProperty("mensaje_todos", "Ninguno de tus amigos juega todavía. ¡Invítalos!");
        }
        return json;
    }

    private Object obtenerNivelAmigos(Peticion p) {
        Estado estado = servidor.getEstado();
        JsonObject usuario = estado.usuario(p.texto("id_facebook"));
        if (usuario == null) {
            return Usuarios.error("El usuario no existe");
        }
        int apuesta = ajuste(estado, "muelitas");
        JsonArray amigos = registrados(estado, amigos(p));
        JsonObject json = Usuarios.respuesta(amigos.size() > 0 ? "correcto" : "sin_amigos");
        json.add("amigos", amigos);
        json.addProperty("mensaje", amigos.size() > 0
                ? "¿Estás seguro de empezar el duelo? Entrarán en juego " + apuesta + " muelitas"
                : "Ninguno de tus amigos juega todavía. ¡Invítalos!");
        json.addProperty("puede", muelitas(usuario) >= apuesta);
        json.addProperty("mensaje_no_puede", "Necesitas " + apuesta + " muelitas para jugar un duelo");
        json.addProperty("confirmacion", "¿Quieres retar a un oponente al azar? Entrarán en juego " + apuesta + " muelitas");
        return json;
    }

    private Object obtenerAreasDuelo(Peticion p) {
        Estado estado = servidor.getEstado();
        JsonObject usuario = estado.usuario(p.texto("id_facebook"));
        if (usuario == null || estado.usuario(p.texto("id_amigo")) == null) {
            return Usuarios.error("El usuario no existe");
        }
        if (muelitas(usuario) < ajuste(estado, "muelitas")) {
            JsonObject json = Usuarios.respuesta("sin_muelitas");
            json.addProperty("mensaje", "Necesitas " + ajuste(estado, "muelitas") + " muelitas para jugar un duelo");
            return json;
        }
        JsonObject json = Usuarios.respuesta("correcto");
        json.add("areas", areas(estado));
        return json;
    }

    /** Otro jugador registrado al azar, con sus datos y las áreas para el duelo. */
    private Object buscarOponente(Peticion p) {
        Estado estado = servidor.getEstado();
        List<JsonObject> otros = new ArrayList<>();
        for (JsonElement elemento : estado.lista("usuarios")) {
            if (!texto(elemento.getAsJsonObject(), "id_facebook").equals(p.texto("id_facebook"))) {
                otros.add(elemento.getAsJsonObject());
            }
        }
        if (estado.usuario(p.texto("id_facebook")) == null || otros.isEmpty()) {
            return Usuarios.error("No hay oponentes disponibles, inténtelo más tarde");
        }
        JsonObject elegido = otros.get(azar.nextInt(otros.size()));
        JsonObject oponente = new JsonObject();
        oponente.addProperty("id_facebook", texto(elegido, "id_facebook"));
        oponente.addProperty("nombre", texto(elegido, "nombre"));
        oponente.addProperty("puntos", texto(elegido, "puntos"));
        oponente.addProperty("nivel", Usuarios.nivel(estado, elegido.get("puntos").getAsInt()));
        oponente.addProperty("universidad", texto(estado.buscar("universidades", "id_universidad", texto(elegido, "id_universidad")), "nombre"));
        oponente.addProperty("ciudad", texto(estado.buscar("ciudades", "id_ciudad", texto(elegido, "id_ciudad")), "nombre"));
        JsonObject areas = new JsonObject();
        areas.add("areas", areas(estado));
        JsonObject json = Usuarios.respuesta("correcto");
        json.add("oponente", oponente);
        json.add("areas_duelo", areas);
        return json;
    }

    /** Crea el duelo con la pregunta elegida y otras, primero de su área, y da la primera. */
    private Object nuevoDuelo(Peticion p) {
        Estado estado = servidor.getEstado();
        String id = p.texto("id_facebook");
        String idAmigo = p.texto("id_amigo");
        if (estado.usuario(id) == null || estado.usuario(idAmigo) == null || id.equals(idAmigo)
                || estado.buscar("preguntas", "id_pregunta", p.texto("id_pregunta")) == null) {
            return Usuarios.error("No se pudo crear el duelo");
        }
        List<JsonObject> otras = new ArrayList<>();
        for (JsonElement pregunta : estado.lista("preguntas")) {
            if (!texto(pregunta.getAsJsonObject(), "id_pregunta").equals(p.texto("id_pregunta"))) {
                otras.add(pregunta.getAsJsonObject());
            }
        }
        Collections.shuffle(otras, azar);
        otras.sort((a, b) -> Boolean.compare(!texto(a, "id_area").equals(p.texto("id_area")), !texto(b, "id_area").equals(p.texto("id_area"))));
        JsonArray preguntas = new JsonArray();
        preguntas.add(p.texto("id_pregunta"));
        for (int i = 0; i < otras.size() && preguntas.size() < ajuste(estado, "preguntas"); i++) {
            preguntas.add(texto(otras.get(i), "id_pregunta"));
        }
        JsonObject duelo = new JsonObject();
        duelo.addProperty("id_reto", estado.nuevoId("duelos", "id_reto"));
        duelo.addProperty("retador", id);
        duelo.addProperty("retado", idAmigo);
        duelo.add("preguntas", preguntas);
        duelo.add("respuestas", new JsonObject());
        duelo.addProperty("turno", id);
        duelo.addProperty("terminado", false);
        duelo.addProperty("ganador", "");
        duelo.addProperty("fecha", System.currentTimeMillis());
        estado.lista("duelos").add(duelo);
        return pregunta(estado, duelo, id);
    }

    /** Un duelo en el turno del jugador: la siguiente pregunta; al aceptar un reto, se pide confirmar. */
    private Object jugarContinuarDuelo(Peticion p) {
        Estado estado = servidor.getEstado();
        String id = p.texto("id_facebook");
        JsonObject duelo = estado.buscar("duelos", "id_reto", p.texto("id_reto"));
        if (duelo == null || duelo.get("terminado").getAsBoolean() || !texto(duelo, "turno").equals(id)) {
            return Usuarios.error("El duelo no está pendiente");
        }
        int apuesta = ajuste(estado, "muelitas");
        boolean empieza = respuestas(duelo, id).size() == 0;
        if (empieza && muelitas(estado.usuario(id)) < apuesta) {
            JsonObject json = Usuarios.respuesta("sin_muelitas");
            json.addProperty("mensaje", "Necesitas " + apuesta + " muelitas para jugar un duelo");
            return json;
        }
        JsonObject json = pregunta(estado, duelo, id);
        json.addProperty("mostrar_mensaje", empieza);
        json.addProperty("mensaje", texto(estado.usuario(otro(duelo, id)), "nombre")
                + " te ha retado a un duelo. Entrarán en juego " + apuesta + " muelitas. ¿Aceptas?");
        return json;
    }

    /**
     * Guarda la respuesta (suma puntos si acierta) y da la siguiente pregunta. Con la última de la
     * ronda el turno pasa al otro jugador o, en la ronda del retado, el duelo termina; entonces
     * responde los duelos del jugador.
     */
    private Object guardarPregunta(Peticion p) {
        Estado estado = servidor.getEstado();
        String id = p.texto("id_facebook");
        JsonObject duelo = estado.buscar("duelos", "id_reto", p.texto("id_reto"));
        JsonObject pregunta = estado.buscar("preguntas", "id_pregunta", p.texto("id_pregunta"));
        if (duelo == null || pregunta == null || duelo.get("terminado").getAsBoolean() || !texto(duelo, "turno").equals(id)) {
            return Usuarios.error("No se pudo guardar la respuesta");
        }
        JsonObject usuario = estado.usuario(id);
        boolean acierto = texto(pregunta, "correcta").equals(p.texto("escogida"));
        if (acierto) {
            usuario.addProperty("puntos", usuario.get("puntos").getAsInt() + ajuste(estado, "puntos_acierto"));
        }
        JsonObject respuesta = new JsonObject();
        respuesta.addProperty("id_pregunta", texto(pregunta, "id_pregunta"));
        respuesta.addProperty("acierto", acierto);
        respuesta.addProperty("milisegundos", Long.parseLong(p.texto("milisegundos")));
        respuestas(duelo, id).add(respuesta);
        duelo.addProperty("fecha", System.currentTimeMillis());
        if (respuestas(duelo, id).size() < duelo.getAsJsonArray("preguntas").size()) {
            return pregunta(estado, duelo, id);
        }
        String idOtro = otro(duelo, id);
        if (texto(duelo, "retador").equals(id)) {
            duelo.addProperty("turno", idOtro);
        } else {
            terminar(estado, duelo);
        }
        JsonObject json = jugadores(estado, usuario, estado.usuario(idOtro));
        json.addProperty("ultima", true);
        json.add("duelos", duelos(estado, id, amigos(p)));
        return json;
    }

    /** Gana quien más acierta (si empatan, quien tardó menos); el que pierde paga la apuesta. */
    private static void terminar(Estado estado, JsonObject duelo) {
        String retador = texto(duelo, "retador");
        String retado = texto(duelo, "retado");
        String[] jugadores = {retador, retado};
        int[] aciertos = new int[2];
        long[] tiempo = new long[2];
        for (int j = 0; j < 2; j++) {
            for (JsonElement respuesta : respuestas(duelo, jugadores[j])) {
                aciertos[j] += respuesta.getAsJsonObject().get("acierto").getAsBoolean() ? 1 : 0;
                tiempo[j] += respuesta.getAsJsonObject().get("milisegundos").getAsLong();
            }
        }
        int resultado = aciertos[0] != aciertos[1] ? Integer.compare(aciertos[0], aciertos[1]) : Long.compare(tiempo[1], tiempo[0]);
        String ganador = resultado > 0 ? retador : resultado < 0 ? retado : "";
        duelo.addProperty("turno", "");
        duelo.addProperty("terminado", true);
        duelo.addProperty("ganador", ganador);
        if (!ganador.isEmpty()) {
            int apuesta = ajuste(estado, "muelitas");
            JsonObject perdedor = estado.usuario(ganador.equals(retador) ? retado : retador);
            perdedor.addProperty("muelitas", muelitas(perdedor) - apuesta);
            estado.usuario(ganador).addProperty("muelitas", muelitas(estado.usuario(ganador)) + apuesta);
        }
    }
}
