/*
 * Stand-in for the Facebook SDK class com.facebook.AccessToken.
 * Reads no setting itself; the current token is kept in the SharedPreferences of the context given
 * to FacebookSdk.sdkInitialize (null when signed out).
 */
package com.facebook;

import android.content.SharedPreferences;

public final class AccessToken {

    private static final String CLAVE_TOKEN = "token";
    private static final String CLAVE_USUARIO = "token_usuario";

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        SharedPreferences prefs = FacebookSdk.preferencias();
        String token = prefs.getString(CLAVE_TOKEN, null);
        return token == null ? null : new AccessToken(token, prefs.getString(CLAVE_USUARIO, null));
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken anterior = getCurrentAccessToken();
        SharedPreferences.Editor editor = FacebookSdk.preferencias().edit();
        if (accessToken == null) {
            editor.remove(CLAVE_TOKEN).remove(CLAVE_USUARIO);
        } else {
            editor.putString(CLAVE_TOKEN, accessToken.token).putString(CLAVE_USUARIO, accessToken.userId);
        }
        editor.commit();
        if (anterior != null || accessToken != null) {
            AccessTokenTracker.notificar(anterior, accessToken);
        }
    }

    @Override
    public String toString() {
        // Unlike the Facebook SDK, whose toString hides the token text unless token logging is
        // turned on, this stub prints the token and the user id as they are.
        return "{AccessToken token:" + token + " userId:" + userId + "}";
    }
}
