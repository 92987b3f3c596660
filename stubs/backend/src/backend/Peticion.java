/* Part of the backend stand-in (see Servidor): one request to an endpoint. */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

public class Peticion {

    /** El cuerpo JSON de la petición (vacío si no lo hay). */
    public final JsonObject cuerpo;
    /** Lo que sigue al nombre del endpoint en la ruta. */
    public final String[] resto;
    public final String tipo;
    public final byte[] bytes;

    Peticion(String tipo, byte[] bytes, String[] resto) {
        this.tipo = tipo == null ? "" : tipo;
        this.bytes = bytes;
        this.resto = resto;
        JsonObject json = new JsonObject();
        if (this.tipo.contains("json") && bytes.length > 0) {
            JsonElement elemento = new Gson().fromJson(new String(bytes, StandardCharsets.UTF_8), JsonElement.class);
            if (elemento.isJsonObject()) {
                json = elemento.getAsJsonObject();
            }
        }
        this.cuerpo = json;
    }

    /** Un campo del cuerpo como texto, o null si falta o es null. */
    public String texto(String clave) {
        JsonElement valor = cuerpo.get(clave);
        return valor == null || valor.isJsonNull() ? null : valor.getAsString();
    }
}
