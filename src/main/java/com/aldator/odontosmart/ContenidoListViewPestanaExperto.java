/*
 * Plain holder for the text shown for one expert entry: photo, specialty, status, schedule, name,
 * button text, session id and area id. All fields are public. The full constructor takes the photo
 * first, so its argument order differs from the field order, and callers must follow the parameter
 * list.
 */
package com.aldator.odontosmart;

public class ContenidoListViewPestanaExperto {
    public String especialidadExperto;
    public String estadoExperto;
    public String fotoExperto;
    public String horarioExperto;
    public String nombreExperto;
    public String boton;
    public String id_session;
    public String id_area;

    public ContenidoListViewPestanaExperto() {

    }

    public ContenidoListViewPestanaExperto(String fotoExperto,String especialidadExperto, String horarioExperto, String nombreExperto,String estadoExperto,String boton,String id_session,String id_area ) {
        this.especialidadExperto = especialidadExperto;
        this.estadoExperto = estadoExperto;
        this.fotoExperto = fotoExperto;
        this.horarioExperto = horarioExperto;
        this.nombreExperto = nombreExperto;
        this.boton = boton;
        this.id_session = id_session;
        this.id_area = id_area;
    }

}
