/* Part of the backend stand-in (see Servidor). */
package backend;

public class Duelos {

    private final Servidor servidor;

    Duelos(Servidor servidor) {
        this.servidor = servidor;
    }
}
