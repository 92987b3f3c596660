/*
 * Stand-in for the Facebook SDK class com.facebook.Profile.
 * Reads no setting itself; the current profile (from the account in "facebook.cuenta", see
 * FacebookSdk) is kept in the SharedPreferences of the context given to FacebookSdk.sdkInitialize
 * (null when signed out).
 */
package com.facebook;

import android.content.SharedPreferences;
import android.net.Uri;

public final class Profile {

    private static final String CLAVE_ID = "perfil_id";
    private static final String CLAVE_NOMBRE = "perfil_nombre";
    private static final String CLAVE_FOTO = "perfil_foto";

    private final String id;
    private final String name;
    private final String picture;

    /** picture: the account's "picture" field, or null/empty for the blank square. */
    public Profile(String id, String name, String picture) {
        this.id = id;
        this.name = name;
        this.picture = picture;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The local account's picture; the size is not used. */
    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse(FacebookSdk.foto(picture));
    }

    public static Profile getCurrentProfile() {
        SharedPreferences prefs = FacebookSdk.preferencias();
        String id = prefs.getString(CLAVE_ID, null);
        return id == null ? null
                : new Profile(id, prefs.getString(CLAVE_NOMBRE, null), prefs.getString(CLAVE_FOTO, null));
    }

    public static void setCurrentProfile(Profile profile) {
        Profile anterior = getCurrentProfile();
        SharedPreferences.Editor editor = FacebookSdk.preferencias().edit();
        if (profile == null) {
            editor.remove(CLAVE_ID).remove(CLAVE_NOMBRE).remove(CLAVE_FOTO);
        } else {
            editor.putString(CLAVE_ID, profile.id).putString(CLAVE_NOMBRE, profile.name)
                    .putString(CLAVE_FOTO, profile.picture);
        }
        editor.commit();
        if (anterior != null || profile != null) {
            ProfileTracker.notificar(anterior, profile);
        }
    }

    @Override
    public String toString() {
        return "{Profile id:" + id + " name:" + name + "}";
    }
}
