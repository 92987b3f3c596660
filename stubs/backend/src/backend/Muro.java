/* Part of the backend stand-in (see Servidor): the wall of classified posts. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Base64;

public class Muro {

    private final Servidor servidor;

    Muro(Servidor servidor) {
        this.servidor = servidor;
        servidor.registrar("obtenerMuro", p -> muro(Usuarios.respuesta("correcto")));
        servidor.registrar("guardarMuro", this::guardarMuro);
        // La foto guardada de una publicación: fotosMuro/<id_post>.
        servidor.registrar("fotosMuro", p -> Base64.getMimeDecoder().decode(
                servidor.getEstado().buscar("muro", "id_post", p.resto[0]).get("foto").getAsString()));
    }

    /** Añade a la respuesta las categorías con sus publicaciones (las nuevas primero), las listas y los términos. */
    private JsonObject muro(JsonObject json) {
        Estado estado = servidor.getEstado();
        JsonArray muro = new JsonArray();
        for (JsonElement elemento : estado.lista("categorias_muro")) {
            JsonObject categoria = elemento.getAsJsonObject();
            JsonArray publicaciones = new JsonArray();
            JsonArray posts = estado.lista("muro");
            for (int i = posts.size() - 1; i >= 0; i--) {
                JsonObject post = posts.get(i).getAsJsonObject();
                if (post.get("id_categoria").getAsString().equals(categoria.get("id_categoria").getAsString())) {
                    publicaciones.add(publicacion(estado, post));
                }
            }
            if (publicaciones.size() > 0) {
                JsonObject item = new JsonObject();
                item.addProperty("categoria", categoria.get("nombre").getAsString());
                item.addProperty("numero_items", String.valueOf(publicaciones.size()));
                item.add("publicaciones", publicaciones);
                muro.add(item);
            }
        }
        json.add("muro", muro);
        json.add("categorias", estado.lista("categorias_muro"));
        json.add("ciudades", estado.lista("ciudades"));
        json.add("terminos", estado.datos.get("terminos_muro"));
        return json;
    }

    private static JsonObject publicacion(Estado estado, JsonObject post) {
        JsonObject json = new JsonObject();
        for (String clave : new String[]{"titulo", "descripcion", "url", "fecha", "numero", "email"}) {
            json.add(clave, post.get(clave));
        }
        json.add("thumbnail", post.get("url"));
        json.add("nombre", estado.usuario(post.get("id_facebook").getAsString()).get("nombre"));
        json.add("ciudad", estado.buscar("ciudades", "id_ciudad", post.get("id_ciudad").getAsString()).get("nombre"));
        return json;
    }

    private Object guardarMuro(Peticion p) {
        Estado estado = servidor.getEstado();
        if (estado.usuario(p.texto("id_facebook")) == null) {
            return Usuarios.error("El usuario no existe");
        }
        if (estado.buscar("categorias_muro", "id_categoria", p.texto("id_categoria")) == null
                || estado.buscar("ciudades", "id_ciudad", p.texto("id_ciudad")) == null) {
            return Usuarios.respuesta("datos_incorrectos");
        }
        JsonObject post = new JsonObject();
        String id = estado.nuevoId("muro", "id_post");
        post.addProperty("id_post", id);
        for (String clave : new String[]{"id_facebook", "id_categoria", "id_ciudad", "descripcion", "numero", "email"}) {
            post.addProperty(clave, p.texto(clave));
        }
        post.addProperty("titulo", p.texto("nombre"));
        post.addProperty("fecha", LocalDate.now().toString());
        post.addProperty("url", p.texto("imagen") == null ? "" : "{api}fotosMuro/" + id);
        post.addProperty("foto", p.texto("imagen"));
        estado.lista("muro").add(post);
        JsonObject json = muro(Usuarios.respuesta("correcto"));
        json.addProperty("mensaje", "Tu publicación se guardó en el muro");
        return json;
    }
}
