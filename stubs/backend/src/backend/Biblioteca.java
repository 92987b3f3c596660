/* Part of the backend stand-in (see Servidor): the library of PDFs, links and videos. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Biblioteca {

    private final Servidor servidor;

    Biblioteca(Servidor servidor) {
        this.servidor = servidor;
        servidor.registrar("obtenerBiblioteca", this::obtenerBiblioteca);
        // renderPDF/<url_sola con "/" cambiado por "_">/<nombre_pdf>: una página que solo nombra el PDF.
        servidor.registrar("renderPDF", p -> "<html><body><h1>" + p.resto[1] + "</h1><p>" + p.resto[0] + "</p></body></html>");
    }

    private Object obtenerBiblioteca(Peticion p) {
        JsonArray biblioteca = new JsonArray();
        for (JsonElement elemento : servidor.getEstado().lista("biblioteca")) {
            JsonObject area = elemento.getAsJsonObject().deepCopy();
            area.addProperty("numero_items", String.valueOf(area.getAsJsonArray("items").size()));
            biblioteca.add(area);
        }
        if (biblioteca.size() == 0) {
            JsonObject json = Usuarios.respuesta("sin_biblioteca");
            json.addProperty("mensaje", "La biblioteca aún no tiene contenido");
            return json;
        }
        JsonObject json = Usuarios.respuesta("correcto");
        json.add("biblioteca", biblioteca);
        return json;
    }
}
