/* Part of the backend stand-in (see Servidor): its in-memory state, seeded from the data file. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Estado {

    public final JsonObject datos;

    private Estado(JsonObject datos) {
        this.datos = datos;
    }

    static Estado cargar(String archivo) throws IOException {
        String texto = new String(Files.readAllBytes(Paths.get(archivo)), StandardCharsets.UTF_8);
        return new Estado(new Gson().fromJson(texto, JsonObject.class));
    }

    /** Una lista de los datos; la crea vacía si no está. */
    public JsonArray lista(String clave) {
        if (!datos.has(clave)) {
            datos.add(clave, new JsonArray());
        }
        return datos.getAsJsonArray(clave);
    }

    /** El primer objeto de la lista cuyo campo vale lo dado, o null. */
    public JsonObject buscar(String lista, String campo, String valor) {
        for (JsonElement elemento : lista(lista)) {
            JsonObject objeto = elemento.getAsJsonObject();
            if (objeto.has(campo) && objeto.get(campo).getAsString().equals(valor)) {
                return objeto;
            }
        }
        return null;
    }

    public JsonObject usuario(String idFacebook) {
        return buscar("usuarios", "id_facebook", idFacebook);
    }

    /** El siguiente id numérico libre de una lista. */
    public String nuevoId(String lista, String campo) {
        int mayor = 0;
        for (JsonElement elemento : lista(lista)) {
            mayor = Math.max(mayor, elemento.getAsJsonObject().get(campo).getAsInt());
        }
        return String.valueOf(mayor + 1);
    }
}
