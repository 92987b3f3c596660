/*
 * Holds a Context passed to the constructor, plus a url and a tiene_url flag starting false.
 */
package com.aldator.odontosmart;

import android.content.Context;

public class NotificacionRecibida {

    public Context context;
    String url;
    boolean tiene_url=false;


    public NotificacionRecibida(Context context) {
        this.context = context;
    }


}
