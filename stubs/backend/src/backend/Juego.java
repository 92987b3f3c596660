/* Part of the backend stand-in (see Servidor). */
package backend;

public class Juego {

    private final Servidor servidor;

    Juego(Servidor servidor) {
        this.servidor = servidor;
    }
}
