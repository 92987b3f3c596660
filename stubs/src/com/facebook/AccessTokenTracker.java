/*
 * Stand-in for the Facebook SDK class com.facebook.AccessTokenTracker.
 * Reads no setting. It tracks as Rastreador does.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker extends Rastreador<AccessToken> {

    private static final List<Rastreador<AccessToken>> rastreadores = new ArrayList<>();

    public AccessTokenTracker() {
        super(rastreadores);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    @Override
    void cambio(AccessToken anterior, AccessToken actual) {
        onCurrentAccessTokenChanged(anterior, actual);
    }

    static void notificar(AccessToken anterior, AccessToken actual) {
        avisar(rastreadores, anterior, actual);
    }
}
