/*
 * Stand-in for the Facebook SDK class com.facebook.ProfileTracker.
 * Reads no setting. Like the real one, it starts tracking when made, until stopTracking; it hears
 * the changes made in the app that was current (FacebookSdk.sdkInitialize) when it started tracking.
 */
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {

    private static final List<ProfileTracker> rastreadores = new ArrayList<>();

    private Context contexto;

    public ProfileTracker() {
        startTracking();
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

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

    static void notificar(Profile anterior, Profile actual) {
        Context app = FacebookSdk.getApplicationContext();
        List<ProfileTracker> aviso = new ArrayList<>();
        synchronized (rastreadores) {
            // Trackers of an earlier app (e.g. an earlier test) are dropped.
            rastreadores.removeIf(r -> r.contexto != app);
            aviso.addAll(rastreadores);
        }
        for (ProfileTracker r : aviso) {
            r.onCurrentProfileChanged(anterior, actual);
        }
    }
}
