/*
 * Public-field holder for the six strings of one history detail entry, including id_chat; the full
 * constructor assigns each argument to the field of the same name, and the empty one leaves every
 * field null.
 */
package com.aldator.odontosmart;

public class ContenidoListViewHistorialDetalle {
    public String mensajeExperto, mensajeEstudiante, fechaInicioChat, nombreExperto, nombreUsuario, id_chat;

    public ContenidoListViewHistorialDetalle() {
    }

    public ContenidoListViewHistorialDetalle(String mensajeExperto, String mensajeEstudiante, String fechaInicioChat, String nombreExperto, String nombreUsuario, String id_chat) {
        this.mensajeExperto = mensajeExperto;
        this.mensajeEstudiante = mensajeEstudiante;
        this.fechaInicioChat = fechaInicioChat;
        this.nombreExperto = nombreExperto;
        this.nombreUsuario = nombreUsuario;
        this.id_chat = id_chat;
    }
}
