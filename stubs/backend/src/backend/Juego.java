/* Part of the backend stand-in (see Servidor): the solo game (questions, answers, helps) and the ranking. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Juego {

    private final Servidor servidor;

    Juego(Servidor servidor) {
        this.servidor = servidor;
        servidor.registrar("obtenerJuegoSolo", this::obtenerJuegoSolo);
        servidor.registrar("guardarJuegoSolo", this::guardarJuegoSolo);
        servidor.registrar("obtenerRanking", this::obtenerRanking);
    }

    private static JsonObject ajustes(Estado estado) {
        return estado.datos.getAsJsonObject("ajustes_juego");
    }

    /** Las preguntas ya respondidas por el usuario (la lista se crea al usarla). */
    private static JsonArray respondidas(JsonObject usuario) {
        if (!usuario.has("respondidas")) {
            usuario.add("respondidas", new JsonArray());
        }
        return usuario.getAsJsonArray("respondidas");
    }

    /** Resta a las muelitas del usuario lo que cuesta la ayuda usada ("1".."3"; otra cosa no cuesta). */
    private static void cobrarAyuda(Estado estado, JsonObject usuario, String ayuda) {
        JsonElement costo = ajustes(estado).get("puntos_ayuda_" + ayuda);
        if (costo != null) {
            usuario.addProperty("muelitas", usuario.get("muelitas").getAsInt() - costo.getAsInt());
        }
    }

    /**
     * La siguiente pregunta del área para el usuario, como la lee la app: la primera que aún no
     * respondió y no es la dada; si las respondió todas, la primera que no es la dada.
     */
    private static JsonObject pregunta(Estado estado, JsonObject usuario, String idArea, String excluida) {
        JsonObject elegida = null;
        for (JsonElement elemento : estado.lista("preguntas")) {
            JsonObject candidata = elemento.getAsJsonObject();
            String id = candidata.get("id_pregunta").getAsString();
            if (!candidata.get("id_area").getAsString().equals(idArea) || id.equals(excluida)) {
                continue;
            }
            if (elegida == null) {
                elegida = candidata;
            }
            if (!respondidas(usuario).contains(candidata.get("id_pregunta"))) {
                elegida = candidata;
                break;
            }
        }
        if (elegida == null) {
            elegida = estado.buscar("preguntas", "id_pregunta", excluida);
        }
        int correcta = elegida.get("correcta").getAsInt();
        JsonObject json = new JsonObject();
        json.addProperty("id_area", idArea);
        json.addProperty("nombre", estado.buscar("areas", "id_area", idArea).get("nombre").getAsString());
        json.addProperty("id_pregunta", elegida.get("id_pregunta").getAsString());
        json.addProperty("pregunta", elegida.get("pregunta").getAsString());
        for (int i = 1; i <= 4; i++) {
            json.addProperty("opcion_" + i, elegida.get("opcion" + i).getAsString());
        }
        json.addProperty("correcta", correcta);
        json.addProperty("nombre_explicacion", elegida.get("opcion" + correcta).getAsString());
        json.addProperty("explicacion", elegida.get("explicacion").getAsString());
        return json;
    }

    /** La respuesta del juego: preguntas, datos del usuario, tiempo, ayudas, niveles y posición. */
    private static JsonObject juego(Estado estado, JsonObject usuario, JsonArray areas) {
        JsonObject json = Usuarios.respuesta("correcto");
        json.add("areas", areas);
        JsonArray datosUsuario = new JsonArray();
        datosUsuario.add(Usuarios.datosUsuario(estado, usuario));
        json.add("usuario", datosUsuario);
        json.addProperty("tiempo", ajustes(estado).get("tiempo").getAsString());
        JsonObject ayudas = new JsonObject();
        for (String clave : new String[]{"puntos_ayuda_1", "puntos_ayuda_2", "puntos_ayuda_3", "tiempo_ayuda_1"}) {
            ayudas.add(clave, ajustes(estado).get(clave));
        }
        JsonArray listaAyudas = new JsonArray();
        listaAyudas.add(ayudas);
        json.add("ayudas", listaAyudas);
        json.add("explicaciones", estado.datos.get("explicaciones"));
        json.addProperty("posicion", String.valueOf(Usuarios.posicion(estado.lista("usuarios"), usuario)));
        return json;
    }

    /** Una pregunta de cada área; con la ayuda 2 (cambiar pregunta), otra del área y cobra la ayuda. */
    private Object obtenerJuegoSolo(Peticion p) {
        Estado estado = servidor.getEstado();
        JsonObject usuario = estado.usuario(p.texto("id_facebook"));
        if (usuario == null) {
            return Usuarios.error("El usuario no existe");
        }
        JsonArray areas = new JsonArray();
        if ("2".equals(p.texto("ayuda_usada"))) {
            cobrarAyuda(estado, usuario, "2");
            areas.add(pregunta(estado, usuario, p.texto("id_area"), p.texto("id_pregunta")));
        } else {
            for (JsonElement area : estado.lista("areas")) {
                areas.add(pregunta(estado, usuario, area.getAsJsonObject().get("id_area").getAsString(), null));
            }
        }
        return juego(estado, usuario, areas);
    }

    /** Guarda una respuesta: puntos y muelitas si acierta, cobra la ayuda usada y da la siguiente pregunta. */
    private Object guardarJuegoSolo(Peticion p) {
        Estado estado = servidor.getEstado();
        JsonObject usuario = estado.usuario(p.texto("id_facebook"));
        JsonObject pregunta = estado.buscar("preguntas", "id_pregunta", p.texto("id_pregunta"));
        if (usuario == null || pregunta == null) {
            return Usuarios.error("No se pudo guardar la respuesta");
        }
        // La ayuda 2 ya se cobró al cambiar la pregunta.
        if (!"2".equals(p.texto("ayuda_usada"))) {
            cobrarAyuda(estado, usuario, p.texto("ayuda_usada"));
        }
        JsonObject ajustes = ajustes(estado);
        String mensaje;
        if (pregunta.get("correcta").getAsString().equals(p.texto("escogida"))) {
            usuario.addProperty("puntos", usuario.get("puntos").getAsInt() + ajustes.get("puntos_acierto").getAsInt());
            usuario.addProperty("muelitas", usuario.get("muelitas").getAsInt() + ajustes.get("muelitas_acierto").getAsInt());
            mensaje = "Ganaste " + ajustes.get("puntos_acierto").getAsInt() + " puntos y "
                    + ajustes.get("muelitas_acierto").getAsInt() + " muelitas";
        } else if ("0".equals(p.texto("escogida"))) {
            mensaje = "Se acabó el tiempo, no sumas puntos";
        } else {
            mensaje = "La respuesta correcta era: " + pregunta.get("opcion" + pregunta.get("correcta").getAsString()).getAsString();
        }
        if (!respondidas(usuario).contains(pregunta.get("id_pregunta"))) {
            respondidas(usuario).add(pregunta.get("id_pregunta"));
        }
        JsonArray areas = new JsonArray();
        areas.add(pregunta(estado, usuario, pregunta.get("id_area").getAsString(), pregunta.get("id_pregunta").getAsString()));
        JsonObject json = juego(estado, usuario, areas);
        json.addProperty("mensaje", mensaje);
        return json;
    }

    /** El ranking nacional y el de la ciudad del usuario, por puntos. */
    private Object obtenerRanking(Peticion p) {
        Estado estado = servidor.getEstado();
        JsonObject usuario = estado.usuario(p.texto("id_facebook"));
        if (usuario == null) {
            return Usuarios.error("El usuario no existe");
        }
        List<JsonObject> usuarios = new ArrayList<>();
        for (JsonElement elemento : estado.lista("usuarios")) {
            usuarios.add(elemento.getAsJsonObject());
        }
        usuarios.sort((a, b) -> b.get("puntos").getAsInt() - a.get("puntos").getAsInt());
        JsonObject json = Usuarios.respuesta("correcto");
        json.add("nacional", ranking(estado, usuarios, null));
        json.add("ciudad", ranking(estado, usuarios, usuario.get("id_ciudad").getAsString()));
        return json;
    }

    private static JsonArray ranking(Estado estado, List<JsonObject> usuarios, String idCiudad) {
        JsonArray ranking = new JsonArray();
        for (JsonObject usuario : usuarios) {
            if (idCiudad != null && !idCiudad.equals(usuario.get("id_ciudad").getAsString())) {
                continue;
            }
            JsonObject fila = new JsonObject();
            fila.addProperty("numero", String.valueOf(ranking.size() + 1));
            fila.addProperty("nombre", usuario.get("nombre").getAsString());
            fila.addProperty("puntos", usuario.get("puntos").getAsString());
            fila.addProperty("nivel", Usuarios.nivel(estado, usuario.get("puntos").getAsInt()));
            fila.addProperty("ciudad", estado.buscar("ciudades", "id_ciudad", usuario.get("id_ciudad").getAsString()).get("nombre").getAsString());
            fila.addProperty("universidad", estado.buscar("universidades", "id_universidad", usuario.get("id_universidad").getAsString()).get("nombre").getAsString());
            fila.addProperty("url_imagen", Usuarios.imagen(usuario));
            ranking.add(fila);
        }
        return ranking;
    }
}
