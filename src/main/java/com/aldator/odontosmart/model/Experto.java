package com.aldator.odontosmart.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Expert of a chat, as the server sends it under "experto" (the same keys that validarSesion and
 * obtenerChat answer).
 */
public class Experto {

    @SerializedName("img_experto")
    @Expose
    private String img_experto;
    @SerializedName("nombre")
    @Expose
    private String nombre;
    @SerializedName("profesion")
    @Expose
    private String profesion;
    @SerializedName("descripcion")
    @Expose
    private String descripcion;
    @SerializedName("calificacion")
    @Expose
    private float calificacion;

    public String getImg_experto() {
        return img_experto;
    }

    public String getNombre() {
        return nombre;
    }

    public String getProfesion() {
        return profesion;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public float getCalificacion() {
        return calificacion;
    }
}
