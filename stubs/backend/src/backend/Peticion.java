/* Part of the backend stand-in (see Servidor): one request to an endpoint. */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Peticion {

    /** El cuerpo JSON de la petición (vacío si no lo hay). */
    public final JsonObject cuerpo;
    /** Lo que sigue al nombre del endpoint en la ruta. */
    public final String[] resto;
    public final String tipo;
    public final byte[] bytes;
    /** Los archivos de un cuerpo multipart/form-data; sus campos de texto van a cuerpo. */
    public final List<Parte> archivos = new ArrayList<>();

    /** Un archivo de un cuerpo multipart: su nombre y su contenido. */
    public static class Parte {
        public final String archivo;
        public final byte[] datos;

        Parte(String archivo, byte[] datos) {
            this.archivo = archivo;
            this.datos = datos;
        }
    }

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
        if (this.tipo.startsWith("multipart/")) {
            // Latin-1 deja cada byte en un carácter, así los archivos llegan intactos; las
            // cabeceras (nombres de archivo) se leen en UTF-8.
            String limite = "--" + this.tipo.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String trozo : new String(bytes, StandardCharsets.ISO_8859_1).split(Pattern.quote(limite))) {
                int fin = trozo.indexOf("\r\n\r\n");
                if (fin < 0) {
                    continue;
                }
                String cabeceras = new String(trozo.substring(0, fin).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                byte[] datos = trozo.substring(fin + 4, trozo.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                String archivo = valor(cabeceras, "filename");
                if (archivo == null) {
                    json.addProperty(valor(cabeceras, "name"), new String(datos, StandardCharsets.UTF_8));
                } else {
                    archivos.add(new Parte(archivo, datos));
                }
            }
        }
        this.cuerpo = json;
    }

    private static String valor(String cabeceras, String clave) {
        Matcher m = Pattern.compile("; " + clave + "=\"([^\"]*)\"").matcher(cabeceras);
        return m.find() ? m.group(1) : null;
    }

    /** Un campo del cuerpo como texto, o null si falta o es null. */
    public String texto(String clave) {
        JsonElement valor = cuerpo.get(clave);
        return valor == null || valor.isJsonNull() ? null : valor.getAsString();
    }
}
