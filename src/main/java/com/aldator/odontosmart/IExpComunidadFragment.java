package com.aldator.odontosmart;

/**
 * Callbacks that a host implements: compartir receives a user's name and the expert's answer,
 * verChat a chat id, its area and the user's name.
 */
public interface IExpComunidadFragment {

    public void compartir(String nombreUsuario,String respuesta);
    public void verChat(String id_chat,String area,String nombreUsuario);

}
