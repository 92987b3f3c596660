/* Part of the backend stand-in (see Servidor). */
package backend;

public class Biblioteca {

    private final Servidor servidor;

    Biblioteca(Servidor servidor) {
        this.servidor = servidor;
    }
}
