/*
 * Plain holder for a message, a float rating and a chat id, set through the three-argument
 * constructor or directly.
 */
package com.aldator.odontosmart;

public class ContenidoListViewIrCalificar{
    public String msj;
    public float rating;
    public String id_chat;

    public ContenidoListViewIrCalificar() {
    }

    public ContenidoListViewIrCalificar(String msj, float rating, String id_chat) {
        this.msj = msj;
        this.rating = rating;
        this.id_chat = id_chat;
    }
}
