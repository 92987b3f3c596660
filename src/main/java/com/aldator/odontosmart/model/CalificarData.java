/*
 * Holds the body of a chat rating request: the credentials, the chat being rated and its score,
 * which Api.calificaChat sends as JSON. The field names also serve as JSON keys when the converter
 * uses default field naming. Renaming a field would then change the wire format.
 */
package com.aldator.odontosmart.model;

public class CalificarData {

    private String usuario;
    private String password;
    private String id_facebook;
    private String id_chat;
    /**
     * Score given to the chat. No range check is applied here, so any int reaches the server.
     */
    private int calificacion;

    public CalificarData(String usuario, String password, String id_facebook, String id_chat, int calificacion) {
        this.usuario = usuario;
        this.password = password;
        this.id_facebook = id_facebook;
        this.id_chat = id_chat;
        this.calificacion = calificacion;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getId_facebook() {
        return id_facebook;
    }

    public void setId_facebook(String id_facebook) {
        this.id_facebook = id_facebook;
    }

    public String getId_chat() {
        return id_chat;
    }

    public void setId_chat(String id_chat) {
        this.id_chat = id_chat;
    }

    public int getCalificacion() {
        return calificacion;
    }

    public void setCalificacion(int calificacion) {
        this.calificacion = calificacion;
    }

}
