package com.aldator.odontosmart.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One message of a chat. tipo is "1" for the user's message and "2" for the expert's; tipo_mensaje
 * is "text", "img" or any other value for an attached file, whose url then comes in mensaje.
 * calificacion is the rating the chat got, 0 while it has none.
 */
public class Chat {

    @SerializedName("id_chat")
    @Expose
    private String id_chat;
    @SerializedName("tipo")
    @Expose
    private String tipo;
    @SerializedName("tipo_mensaje")
    @Expose
    private String tipo_mensaje;
    @SerializedName("mensaje")
    @Expose
    private String mensaje;
    @SerializedName("thumb")
    @Expose
    private String thumb;
    @SerializedName("fecha")
    @Expose
    private String fecha;
    @SerializedName("calificacion")
    @Expose
    private float calificacion;

    public String getId_chat() {
        return id_chat;
    }

    public String getTipo() {
        return tipo;
    }

    public String getTipo_mensaje() {
        return tipo_mensaje;
    }

    public String getMensaje() {
        return mensaje;
    }

    public String getThumb() {
        return thumb;
    }

    public String getFecha() {
        return fecha;
    }

    public float getCalificacion() {
        return calificacion;
    }
}
