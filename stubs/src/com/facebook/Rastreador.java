/*
 * Part of the Facebook SDK stand-in: the tracking that AccessTokenTracker and ProfileTracker share.
 * Like the real trackers, one starts tracking when made, until stopTracking; it hears the changes
 * made in the app that was current (FacebookSdk.sdkInitialize) when it started tracking.
 */
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

abstract class Rastreador<T> {

    private final List<Rastreador<T>> rastreadores;

    private Context contexto;

    Rastreador(List<Rastreador<T>> rastreadores) {
        this.rastreadores = rastreadores;
        startTracking();
    }

    abstract void cambio(T anterior, T actual);

    public void startTracking() {
        synchronized (rastreadores) {
            contexto = FacebookSdk.getApplicationContext();
            if (!rastreadores.contains(this)) {
                rastreadores.add(this);
            }
        }
    }

    public void stopTracking() {
        synchronized (rastreadores) {
            rastreadores.remove(this);
        }
    }

    static <T> void avisar(List<Rastreador<T>> rastreadores, T anterior, T actual) {
        Context app = FacebookSdk.getApplicationContext();
        List<Rastreador<T>> aviso = new ArrayList<>();
        synchronized (rastreadores) {
            // Trackers of an earlier app (e.g. an earlier test) are dropped.
            rastreadores.removeIf(r -> r.contexto != app);
            aviso.addAll(rastreadores);
        }
        for (Rastreador<T> r : aviso) {
            r.cambio(anterior, actual);
        }
    }
}
