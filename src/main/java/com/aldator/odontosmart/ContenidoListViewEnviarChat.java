/*
 * Public-field holder for the five strings of one chat list row, set together by the full
 * constructor or left null by the empty one.
 */
package com.aldator.odontosmart;

public class ContenidoListViewEnviarChat {
    public String mesajeAenviar, horaMsj, tipoEmisor, tipo_mensaje, thumb;
    public ContenidoListViewEnviarChat() {
    }

    public ContenidoListViewEnviarChat(String mesajeAenviar, String horaMsj, String tipoEmisor, String tipo_mensaje, String thumb) {
        this.mesajeAenviar = mesajeAenviar;
        this.horaMsj = horaMsj;
        this.tipoEmisor = tipoEmisor;
        this.tipo_mensaje = tipo_mensaje;
        this.thumb = thumb;
    }
}
