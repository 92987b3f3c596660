package com.aldator.odontosmart;

import android.view.View;

/**
 * Each callback also receives the View that triggered it, along with its url or chat id.
 */
public interface IchatConExperto {

    public void abrirImage(String url,View v);
    public void calificar(String idChat,View v);

}
