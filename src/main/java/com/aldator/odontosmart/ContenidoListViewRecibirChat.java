/*
 * Plain holder for one received chat message and its time text.
 */
package com.aldator.odontosmart;

public class ContenidoListViewRecibirChat{
    public String mensajeRecibido;
    public String horaMsj;

    public ContenidoListViewRecibirChat() {
    }

    public ContenidoListViewRecibirChat(String mensajeRecibido, String horaMsj) {
        this.mensajeRecibido = mensajeRecibido;
        this.horaMsj = horaMsj;
    }
}
