/*
 * Stand-in for the Facebook SDK class com.facebook.ProfileTracker.
 * Reads no setting. It tracks as Rastreador does.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker extends Rastreador<Profile> {

    private static final List<Rastreador<Profile>> rastreadores = new ArrayList<>();

    public ProfileTracker() {
        super(rastreadores);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    @Override
    void cambio(Profile anterior, Profile actual) {
        onCurrentProfileChanged(anterior, actual);
    }

    static void notificar(Profile anterior, Profile actual) {
        avisar(rastreadores, anterior, actual);
    }
}
