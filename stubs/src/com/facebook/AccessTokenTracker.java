/*
 * Stand-in for the Facebook SDK class com.facebook.AccessTokenTracker.
 * Reads no setting. Like the real one, it starts tracking when made, until stopTracking; it hears
 * the changes made in the app that was current (FacebookSdk.sdkInitialize) when it started tracking.
 */
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> rastreadores = new ArrayList<>();

    private Context contexto;

    public AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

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

    static void notificar(AccessToken anterior, AccessToken actual) {
        Context app = FacebookSdk.getApplicationContext();
        List<AccessTokenTracker> aviso = new ArrayList<>();
        synchronized (rastreadores) {
            // Trackers of an earlier app (e.g. an earlier test) are dropped.
            rastreadores.removeIf(r -> r.contexto != app);
            aviso.addAll(rastreadores);
        }
        for (AccessTokenTracker r : aviso) {
            r.onCurrentAccessTokenChanged(anterior, actual);
        }
    }
}
