/*
 * Groups the five text fields of a chat message. The fields are package-private and have no
 * accessors, so only same-package code can read them.
 */
package com.aldator.odontosmart.model;

public class EnviarMensaje {

    String usuario;
    String password;
    String id_facebook;
    String id_sesion;
    String mensaje;

    public EnviarMensaje(String usuario, String password, String id_facebook, String id_sesion, String mensaje) {
        this.usuario = usuario;
        this.password = password;
        this.id_facebook = id_facebook;
        this.id_sesion = id_sesion;
        this.mensaje = mensaje;
    }
}
