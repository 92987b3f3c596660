/*
 * Holds the server's reply to a message send, as returned by each enviarMensaje method in Api.
 * Gson fills each field from the JSON key named in its @SerializedName. Java names can therefore
 * change freely, but the keys must match the server.
 */
package com.aldator.odontosmart.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseChat {

    @SerializedName("usuario")
    @Expose
    private String usuario;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("id_facebook")
    @Expose
    private String id_facebook;
    @SerializedName("mensaje")
    @Expose
    private String mensaje;
    @SerializedName("respuesta")
    @Expose
    private String respuesta;
    @SerializedName("experto")
    @Expose
    private Experto experto;
    /**
     * Starts null, and Gson leaves it null when the reply has no chats key, so callers must check
     * it before iterating.
     */
    @SerializedName("chats")
    @Expose
    private List<Chat> chats = null;

    public String getRespuesta() {
        return respuesta;
    }

    public void setRespuesta(String respuesta) {
        this.respuesta = respuesta;
    }

    public Experto getExperto() {
        return experto;
    }

    public void setExperto(Experto experto) {
        this.experto = experto;
    }

    public List<Chat> getChats() {
        return chats;
    }

    public void setChats(List<Chat> chats) {
        this.chats = chats;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    /**
     * The echoed request fields have getters only, so they keep whatever value the reply carried.
     */
    public String getUsuario() {
        return usuario;
    }

    public String getPassword() {
        return password;
    }

    public String getId_facebook() {
        return id_facebook;
    }

}
