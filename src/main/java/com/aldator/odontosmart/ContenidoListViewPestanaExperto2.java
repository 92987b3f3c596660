/*
 * Plain holder for a specialty with no expert, plus two chat counters. The constructor takes the
 * count before the position.
 */
package com.aldator.odontosmart;

public class ContenidoListViewPestanaExperto2{
    public String especialidadSinExperto;
    public int posicionchat;
    public int cantidadChat;

    public ContenidoListViewPestanaExperto2() {
    }

    public ContenidoListViewPestanaExperto2(String  especialidadSinExperto, int cantidad, int posicionchat) {
        this.especialidadSinExperto = especialidadSinExperto;
        this.cantidadChat = cantidad;
        this.posicionchat = posicionchat;
    }
}
