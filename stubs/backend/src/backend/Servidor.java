/*
 * Stand-in for the app's backend (its JSON API over HTTP), which can't be had here. A small HTTP
 * server on the JDK's com.sun.net.httpserver with in-memory state seeded from
 * stubs/backend/datos.json (or the file named by the system property "backend.datos"). Each
 * endpoint answers the keys that the app reads, from the request and that state.
 * Run alone: see the README. Tests start it in-process on a free port.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class Servidor {

    /** Un endpoint del API: devuelve un JsonElement (JSON), un String (HTML) o un byte[]. */
    public interface Endpoint {
        Object atender(Peticion peticion) throws Exception;
    }

    // Toda imagen que la app pide (anuncios, logos, iconos, fotos) es un punto gris de 1x1.
    private static final byte[] IMAGEN = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGOYBwAAoACfz3DXOgAAAABJRU5ErkJggg==");

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private Estado estado;

    public Servidor(int puerto) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        http.createContext("/", this::atender);
        reiniciar();
        registrar("imagenes", p -> IMAGEN);
        new Usuarios(this);
        new Juego(this);
        new Duelos(this);
        new Muro(this);
        new Biblioteca(this);
        new Expertos(this);
    }

    public void registrar(String nombre, Endpoint endpoint) {
        endpoints.put(nombre, endpoint);
    }

    public Estado getEstado() {
        return estado;
    }

    /** Vuelve al estado del archivo de datos. */
    public synchronized void reiniciar() throws IOException {
        estado = Estado.cargar(System.getProperty("backend.datos", "stubs/backend/datos.json"));
    }

    /** La dirección base del API, la que la app lee de la propiedad "odontosmart.api". */
    public String getDireccion() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void iniciar() {
        http.start();
    }

    public void detener() {
        http.stop(0);
    }

    private void atender(HttpExchange intercambio) throws IOException {
        // /v2/<endpoint>[/<resto>...]
        String[] partes = intercambio.getRequestURI().getPath().replaceFirst("^/(v2/)?", "").split("/");
        Endpoint endpoint = endpoints.get(partes[0]);
        int codigo = 200;
        Object respuesta;
        try {
            if (endpoint == null) {
                codigo = 404;
                respuesta = "No existe " + partes[0];
            } else {
                String[] resto = Arrays.copyOfRange(partes, 1, partes.length);
                for (int i = 0; i < resto.length; i++) {
                    resto[i] = URLDecoder.decode(resto[i], "UTF-8");
                }
                Peticion peticion = new Peticion(intercambio.getRequestHeaders().getFirst("Content-Type"),
                        leer(intercambio.getRequestBody()), resto);
                synchronized (this) {
                    respuesta = endpoint.atender(peticion);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            codigo = 500;
            respuesta = "Error: " + e;
        }
        byte[] cuerpo;
        String tipo;
        if (respuesta instanceof JsonElement) {
            // "{api}" en los datos es la dirección de este servidor.
            cuerpo = new Gson().toJson((JsonElement) respuesta).replace("{api}", getDireccion()).getBytes(StandardCharsets.UTF_8);
            tipo = "application/json; charset=utf-8";
        } else if (respuesta instanceof byte[]) {
            cuerpo = (byte[]) respuesta;
            tipo = "application/octet-stream";
        } else {
            cuerpo = String.valueOf(respuesta).getBytes(StandardCharsets.UTF_8);
            tipo = "text/html; charset=utf-8";
        }
        intercambio.getResponseHeaders().set("Content-Type", tipo);
        intercambio.sendResponseHeaders(codigo, cuerpo.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(cuerpo);
        }
    }

    private static byte[] leer(InputStream entrada) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        entrada.transferTo(bytes);
        return bytes.toByteArray();
    }

    /** Arranca el servidor solo, en el puerto de la propiedad "backend.puerto" (8080). */
    public static void main(String[] args) throws IOException {
        Servidor servidor = new Servidor(Integer.parseInt(System.getProperty("backend.puerto", "8080")));
        servidor.iniciar();
        System.out.println("Backend en " + servidor.getDireccion() + "v2/  (app: -Dodontosmart.api=" + servidor.getDireccion() + ")");
    }
}
