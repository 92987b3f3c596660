/*
 * Holds a Context passed to the constructor in a public field.
 */
package com.aldator.odontosmart;

import android.content.Context;

public class NotificacionActualizarChat {

    public Context context;

    public NotificacionActualizarChat(Context context) {
        this.context = context;
    }


}
