/* Part of the backend stand-in (see Servidor). */
package backend;

public class Expertos {

    private final Servidor servidor;

    Expertos(Servidor servidor) {
        this.servidor = servidor;
    }
}
