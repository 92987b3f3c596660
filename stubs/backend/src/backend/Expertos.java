/* Part of the backend stand-in (see Servidor): "Pregúntale a un Experto", its sessions and chats. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

public class Expertos {

    private final Servidor servidor;

    Expertos(Servidor servidor) {
        this.servidor = servidor;
        servidor.registrar("obtenerSesiones", this::obtenerSesiones);
        servidor.registrar("obtenerChat", this::obtenerChat);
        servidor.registrar("validarSesion", this::validarSesion);
        servidor.registrar("enviarMensaje", this::enviarMensaje);
        servidor.registrar("calificarChat", this::calificarChat);
        // Un archivo adjunto a un chat: adjuntos/<id>/<nombre>.
        servidor.registrar("adjuntos", p -> Base64.getDecoder().decode(
                servidor.getEstado().buscar("adjuntos", "id", p.resto[0]).get("datos").getAsString()));
    }

    private JsonObject sesion(String idSesion) {
        return servidor.getEstado().buscar("sesiones", "id_session", idSesion);
    }

    private JsonObject area(JsonObject sesion) {
        return servidor.getEstado().buscar("areas_expertos", "id_area", sesion.get("id_area").getAsString());
    }

    /** El experto de una sesión; su calificación es el promedio de las de sus chats calificados. */
    private JsonObject experto(JsonObject sesion) {
        Estado estado = servidor.getEstado();
        JsonObject experto = estado.buscar("expertos", "id_experto", sesion.get("id_experto").getAsString()).deepCopy();
        float suma = 0;
        int cuantas = 0;
        for (JsonElement elemento : estado.lista("chats")) {
            JsonObject chat = elemento.getAsJsonObject();
            JsonObject suya = sesion(chat.get("id_session").getAsString());
            if (chat.get("calificacion").getAsInt() > 0 && suya.get("id_experto").equals(sesion.get("id_experto"))) {
                suma += chat.get("calificacion").getAsInt();
                cuantas++;
            }
        }
        experto.addProperty("calificacion", cuantas == 0 ? 0 : suma / cuantas);
        return experto;
    }

    /** Los mensajes de un chat como la app los lee, cada uno con el id y la calificación del chat. */
    private static JsonArray mensajes(JsonObject chat) {
        JsonArray mensajes = new JsonArray();
        if (chat != null) {
            for (JsonElement elemento : chat.getAsJsonArray("mensajes")) {
                JsonObject mensaje = elemento.getAsJsonObject().deepCopy();
                mensaje.add("id_chat", chat.get("id_chat"));
                mensaje.add("calificacion", chat.get("calificacion"));
                mensajes.add(mensaje);
            }
        }
        return mensajes;
    }

    /** El primer mensaje de un emisor ("1" usuario, "2" experto), o null. */
    private static JsonObject primero(JsonObject chat, String tipo) {
        for (JsonElement elemento : chat.getAsJsonArray("mensajes")) {
            if (elemento.getAsJsonObject().get("tipo").getAsString().equals(tipo)) {
                return elemento.getAsJsonObject();
            }
        }
        return null;
    }

    /** Un chat como lo resumen la comunidad y el historial. */
    private JsonObject resumen(JsonObject chat, JsonObject sesion) {
        Estado estado = servidor.getEstado();
        JsonObject json = new JsonObject();
        json.add("id_chat", chat.get("id_chat"));
        json.add("mensaje_estudiante", primero(chat, "1"));
        if (primero(chat, "2") != null) {
            json.add("mensaje_experto", primero(chat, "2"));
        }
        json.add("experto", experto(sesion));
        JsonObject usuario = estado.usuario(chat.get("id_facebook").getAsString());
        JsonObject datosUsuario = new JsonObject();
        datosUsuario.add("nombre", usuario.get("nombre"));
        datosUsuario.addProperty("url_imagen", usuario.has("url_imagen") ? usuario.get("url_imagen").getAsString() : "");
        json.add("usuario", datosUsuario);
        JsonArray calificacion = new JsonArray();
        if (chat.get("calificacion").getAsInt() > 0) {
            JsonObject valor = new JsonObject();
            valor.add("calificacion", chat.get("calificacion"));
            calificacion.add(valor);
        }
        json.add("calificacion", calificacion);
        json.add("area", area(sesion));
        return json;
    }

    /** El chat abierto (sin calificar) del usuario en una sesión, o null. */
    private JsonObject chatAbierto(String idFacebook, String idSesion) {
        for (JsonElement elemento : servidor.getEstado().lista("chats")) {
            JsonObject chat = elemento.getAsJsonObject();
            if (chat.get("id_facebook").getAsString().equals(idFacebook)
                    && chat.get("id_session").getAsString().equals(idSesion) && chat.get("calificacion").getAsInt() == 0) {
                return chat;
            }
        }
        return null;
    }

    /**
     * Las sesiones (un experto con horario por área), las áreas sin experto, y por área los chats
     * respondidos de todos (comunidad) y los chats del usuario (historial).
     */
    private Object obtenerSesiones(Peticion p) {
        Estado estado = servidor.getEstado();
        String idFacebook = p.texto("id_facebook");
        JsonObject json = Usuarios.respuesta("correcto");
        JsonArray sesiones = new JsonArray(), areas = new JsonArray(), comunidad = new JsonArray(), historial = new JsonArray();
        for (JsonElement elemento : estado.lista("areas_expertos")) {
            JsonObject area = elemento.getAsJsonObject();
            JsonArray respondidos = new JsonArray(), propios = new JsonArray();
            boolean conExperto = false;
            for (JsonElement elementoSesion : estado.lista("sesiones")) {
                JsonObject sesion = elementoSesion.getAsJsonObject();
                if (!sesion.get("id_area").equals(area.get("id_area"))) {
                    continue;
                }
                conExperto = true;
                JsonObject experto = experto(sesion);
                JsonObject fila = new JsonObject();
                fila.add("id_session", sesion.get("id_session"));
                fila.add("id_area", area.get("id_area"));
                fila.add("area", area.get("nombre"));
                fila.add("nombre", experto.get("nombre"));
                fila.add("img_experto", experto.get("img_experto"));
                fila.add("horario", sesion.get("horario"));
                fila.add("estado", sesion.get("estado"));
                fila.addProperty("boton", chatAbierto(idFacebook, sesion.get("id_session").getAsString()) == null ? "Preguntar" : "Chatear");
                sesiones.add(fila);
                for (JsonElement elementoChat : estado.lista("chats")) {
                    JsonObject chat = elementoChat.getAsJsonObject();
                    if (chat.get("id_session").equals(sesion.get("id_session"))) {
                        if (primero(chat, "2") != null) {
                            respondidos.add(resumen(chat, sesion));
                        }
                        if (chat.get("id_facebook").getAsString().equals(idFacebook)) {
                            propios.add(resumen(chat, sesion));
                        }
                    }
                }
            }
            if (!conExperto) {
                areas.add(area);
            }
            JsonObject grupo = new JsonObject();
            grupo.add("chats", respondidos);
            comunidad.add(grupo);
            if (propios.size() > 0) {
                JsonObject grupoHistorial = new JsonObject();
                grupoHistorial.add("nombre", area.get("nombre"));
                grupoHistorial.add("chats", propios);
                historial.add(grupoHistorial);
            }
        }
        json.add("sesiones", sesiones);
        json.add("areas", areas);
        json.add("comunidad", comunidad);
        json.add("historial", historial);
        return json;
    }

    private Object obtenerChat(Peticion p) {
        JsonObject chat = servidor.getEstado().buscar("chats", "id_chat", p.texto("id_chat"));
        if (chat == null) {
            return Usuarios.error("El chat no existe");
        }
        JsonObject json = Usuarios.respuesta("correcto");
        json.add("chat", mensajes(chat));
        json.add("experto", experto(sesion(chat.get("id_session").getAsString())));
        return json;
    }

    /** El chat abierto del usuario en la sesión (vacío si aún no preguntó), su experto y el límite. */
    private Object validarSesion(Peticion p) {
        JsonObject sesion = sesion(p.texto("id_sesion"));
        if (sesion == null) {
            return Usuarios.error("La sesión no existe");
        }
        JsonObject json = Usuarios.respuesta("correcto");
        json.add("chats", mensajes(chatAbierto(p.texto("id_facebook"), p.texto("id_sesion"))));
        json.add("max_caracteres", sesion.get("max_caracteres"));
        json.add("experto", experto(sesion));
        return json;
    }

    private static JsonObject mensaje(String tipo, String tipoMensaje, String texto, String thumb) {
        JsonObject mensaje = new JsonObject();
        mensaje.addProperty("tipo", tipo);
        mensaje.addProperty("tipo_mensaje", tipoMensaje);
        mensaje.addProperty("mensaje", texto);
        mensaje.addProperty("thumb", thumb);
        mensaje.addProperty("fecha", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return mensaje;
    }

    /**
     * Guarda el texto y los adjuntos (img, img2, img3) en el chat abierto del usuario en la sesión,
     * o en uno nuevo. El experto contesta cada envío diciendo lo que recibió.
     */
    private Object enviarMensaje(Peticion p) {
        Estado estado = servidor.getEstado();
        JsonObject sesion = sesion(p.texto("id_sesion"));
        if (sesion == null || estado.usuario(p.texto("id_facebook")) == null) {
            return Usuarios.error("La sesión no existe");
        }
        JsonObject chat = chatAbierto(p.texto("id_facebook"), p.texto("id_sesion"));
        if (chat == null) {
            chat = new JsonObject();
            chat.addProperty("id_chat", estado.nuevoId("chats", "id_chat"));
            chat.addProperty("id_facebook", p.texto("id_facebook"));
            chat.add("id_session", sesion.get("id_session"));
            chat.addProperty("calificacion", 0);
            chat.add("mensajes", new JsonArray());
            estado.lista("chats").add(chat);
        }
        JsonArray mensajes = chat.getAsJsonArray("mensajes");
        String texto = p.texto("mensaje") == null ? "" : p.texto("mensaje");
        String recibido = texto.isEmpty() ? "" : "tu pregunta «" + texto + "»";
        if (!texto.isEmpty()) {
            mensajes.add(mensaje("1", "text", texto, ""));
        }
        for (Peticion.Parte parte : p.archivos) {
            JsonObject adjunto = new JsonObject();
            adjunto.addProperty("id", estado.nuevoId("adjuntos", "id"));
            adjunto.addProperty("datos", Base64.getEncoder().encodeToString(parte.datos));
            estado.lista("adjuntos").add(adjunto);
            String url = "{api}adjuntos/" + adjunto.get("id").getAsString() + "/"
                    + URLEncoder.encode(parte.archivo, StandardCharsets.UTF_8).replace("+", "%20");
            boolean imagen = String.valueOf(URLConnection.guessContentTypeFromName(parte.archivo)).startsWith("image/");
            mensajes.add(mensaje("1", imagen ? "img" : "archivo", url, imagen ? url : ""));
            recibido += (recibido.isEmpty() ? "" : ", ") + parte.archivo;
        }
        mensajes.add(mensaje("2", "text", "Recibí " + recibido + ". Lo reviso y te respondo por aquí.", ""));
        JsonObject json = Usuarios.respuesta("correcto");
        json.add("experto", experto(sesion));
        json.add("chats", mensajes(chat));
        return json;
    }

    private Object calificarChat(Peticion p) {
        JsonObject chat = servidor.getEstado().buscar("chats", "id_chat", p.texto("id_chat"));
        if (chat == null) {
            return Usuarios.error("El chat no existe");
        }
        if (chat.get("calificacion").getAsInt() > 0) {
            JsonObject json = Usuarios.respuesta("existe");
            json.addProperty("mensaje", "Este chat ya fue calificado");
            return json;
        }
        chat.addProperty("calificacion", Integer.parseInt(p.texto("calificacion")));
        JsonObject json = Usuarios.respuesta("correcto");
        JsonObject calificacion = new JsonObject();
        calificacion.add("calificacion", chat.get("calificacion"));
        json.add("calificacion", calificacion);
        return json;
    }
}
