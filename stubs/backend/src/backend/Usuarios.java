/* Part of the backend stand-in (see Servidor): users, sign-in check, registration and logout. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Usuarios {

    private final Servidor servidor;

    Usuarios(Servidor servidor) {
        this.servidor = servidor;
        servidor.registrar("consultaIdFacebook", this::consultaIdFacebook);
        servidor.registrar("registrarUsuario", this::registrarUsuario);
        servidor.registrar("cerrarSesionApp", p -> respuesta("correcto"));
    }

    static JsonObject respuesta(String respuesta) {
        JsonObject json = new JsonObject();
        json.addProperty("respuesta", respuesta);
        return json;
    }

    static JsonObject error(String mensaje) {
        JsonObject json = respuesta("error");
        json.addProperty("mensaje", mensaje);
        return json;
    }

    /** El nivel que dan los puntos: el de más puntos que no los pase. */
    static String nivel(Estado estado, int puntos) {
        String nivel = "";
        int mayor = -1;
        for (JsonElement elemento : estado.lista("explicaciones")) {
            JsonObject explicacion = elemento.getAsJsonObject();
            int minimo = explicacion.get("puntos").getAsInt();
            if (minimo <= puntos && minimo > mayor) {
                mayor = minimo;
                nivel = explicacion.get("nombre").getAsString();
            }
        }
        return nivel;
    }

    /** El puesto del usuario entre los usuarios dados, por puntos. */
    static int posicion(JsonArray usuarios, JsonObject usuario) {
        int puesto = 1;
        for (JsonElement otro : usuarios) {
            if (otro.getAsJsonObject().get("puntos").getAsInt() > usuario.get("puntos").getAsInt()) {
                puesto++;
            }
        }
        return puesto;
    }

    /** Lo que la app lee de un usuario: nombre, puntos, muelitas, nivel, posición e id. */
    static JsonObject datosUsuario(Estado estado, JsonObject usuario) {
        JsonObject json = new JsonObject();
        int puntos = usuario.get("puntos").getAsInt();
        json.addProperty("id_facebook", usuario.get("id_facebook").getAsString());
        json.addProperty("nombre", usuario.get("nombre").getAsString());
        json.addProperty("puntos", String.valueOf(puntos));
        json.addProperty("muelitas", usuario.get("muelitas").getAsString());
        json.addProperty("nivel", nivel(estado, puntos));
        json.addProperty("posicion", String.valueOf(posicion(estado.lista("usuarios"), usuario)));
        json.addProperty("url_imagen", usuario.has("url_imagen") ? usuario.get("url_imagen").getAsString() : "");
        return json;
    }

    /** La foto del usuario; quien no tiene una recibe la suya del servidor. */
    static String imagen(JsonObject usuario) {
        JsonElement imagen = usuario.get("url_imagen");
        return imagen == null || imagen.isJsonNull() || imagen.getAsString().isEmpty()
                ? "{api}imagenes/" + usuario.get("id_facebook").getAsString() + ".png" : imagen.getAsString();
    }

    /** La respuesta de un usuario que entra: sus datos y los del menú. */
    private JsonObject existe(Estado estado, JsonObject usuario) {
        JsonObject json = datosUsuario(estado, usuario);
        json.addProperty("respuesta", "existe");
        for (String clave : new String[]{"explicaciones", "anuncios", "logos", "iconos", "url_multi"}) {
            json.add(clave, estado.datos.get(clave));
        }
        return json;
    }

    private Object consultaIdFacebook(Peticion p) {
        Estado estado = servidor.getEstado();
        JsonObject usuario = estado.usuario(p.texto("id_facebook"));
        if (usuario != null) {
            if (p.texto("url_imagen") != null) {
                usuario.addProperty("url_imagen", p.texto("url_imagen"));
            }
            return existe(estado, usuario);
        }
        JsonObject json = respuesta("no_existe");
        for (String clave : new String[]{"paises", "ciudades", "universidades", "tipo_identificacion", "tipo_usuarios", "terminos_condiciones"}) {
            json.add(clave, estado.datos.get(clave));
        }
        return json;
    }

    private Object registrarUsuario(Peticion p) {
        Estado estado = servidor.getEstado();
        if (estado.usuario(p.texto("id_facebook")) != null) {
            return error("El usuario ya está registrado");
        }
        JsonObject universidad = estado.buscar("universidades", "id_universidad", p.texto("id_universidad"));
        if (universidad == null) {
            return error("La universidad no existe");
        }
        JsonObject usuario = new JsonObject();
        for (String clave : new String[]{"id_facebook", "nombre", "email", "id_universidad", "id_tipo_identificacion",
                "numero_identificacion", "id_tipo_usuario", "semestre", "newsletter", "url_imagen"}) {
            usuario.addProperty(clave, p.texto(clave));
        }
        usuario.addProperty("id_ciudad", universidad.get("id_ciudad").getAsString());
        usuario.addProperty("puntos", 0);
        usuario.addProperty("muelitas", estado.datos.get("muelitas_iniciales").getAsInt());
        estado.lista("usuarios").add(usuario);
        JsonObject json = existe(estado, usuario);
        json.addProperty("respuesta", "usuario_creado");
        return json;
    }
}
