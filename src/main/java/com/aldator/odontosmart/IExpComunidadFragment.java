package com.aldator.odontosmart;

/**
 * Callbacks that a host implements: compartir receives a url and post, verChat a url, expert and
 * picture.
 */
public interface IExpComunidadFragment {

    public void compartir(String url,String post);
    public void verChat(String url,String experto,String profile_picture);

}
