/*
 * Gson model of the rating reply, with the top-level respuesta and mensaje strings and a nested
 * object whose single int field holds the rating. Callers read the rating through two getters,
 * getCalificacion().getCalificacion().
 */
package com.aldator.odontosmart.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of calificarChat: {"respuesta", "mensaje", "calificacion": {"calificacion": int}}.
 */
public class CalificarResponse {

    @SerializedName("respuesta")
    @Expose
    private String respuesta;
    @SerializedName("mensaje")
    @Expose
    private String mensaje;
    @SerializedName("calificacion")
    @Expose
    private Calificacion calificacion;

    public String getRespuesta() {
        return respuesta;
    }

    public String getMensaje() {
        return mensaje;
    }

    public Calificacion getCalificacion() {
        return calificacion;
    }

    /**
     * This is nested because the JSON key calificacion appears twice, once as the outer object and
     * once as its int member. If the member is absent, the int keeps its default of 0.
     */
    public static class Calificacion {

        @SerializedName("calificacion")
        @Expose
        private int calificacion;

        public int getCalificacion() {
            return calificacion;
        }
    }
}
