/* Part of the backend stand-in (see Servidor). */
package backend;

public class Muro {

    private final Servidor servidor;

    Muro(Servidor servidor) {
        this.servidor = servidor;
    }
}
