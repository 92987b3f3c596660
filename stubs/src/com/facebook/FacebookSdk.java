/*
 * Stand-in for the Facebook SDK class com.facebook.FacebookSdk (the real SDK cannot be had here).
 * Setting read: the JVM system property "facebook.cuenta", a JSON object with the local account,
 * e.g. {"id":"10001","name":"Ana Pérez","email":"ana@correo.test","picture":"...",
 *       "friends":[{"id":"10002","name":"Luis Gómez","picture":"..."}],"likes":["601170306699249"]}
 * ("picture" and "likes" are optional). Unset: the default account below.
 * The signed-in state lives in the SharedPreferences of the context given to sdkInitialize.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookSdk {

    public static final String PROPIEDAD_CUENTA = "facebook.cuenta";
    private static final String CUENTA_POR_DEFECTO =
            "{\"id\":\"10001\",\"name\":\"Usuario Local\",\"email\":\"usuario@local.test\",\"friends\":[]}";
    private static final String PREFERENCIAS = "com.facebook.stand_in";

    private static Context contexto;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        contexto = context.getApplicationContext();
    }

    public static synchronized Context getApplicationContext() {
        if (contexto == null) {
            throw new FacebookException("FacebookSdk.sdkInitialize no ha sido llamado");
        }
        return contexto;
    }

    /** Stand-in only: the local account, from the setting or the default. */
    public static JSONObject getCuentaLocal() {
        try {
            return new JSONObject(System.getProperty(PROPIEDAD_CUENTA, CUENTA_POR_DEFECTO));
        } catch (JSONException e) {
            throw new FacebookException("La propiedad " + PROPIEDAD_CUENTA + " no es un JSON válido: " + e.getMessage());
        }
    }

    static SharedPreferences preferencias() {
        return getApplicationContext().getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
    }

    /** A person's picture: its "picture" field, else the SDK's blank square from the app's resources. */
    static String foto(String picture) {
        if (picture != null && !picture.isEmpty()) {
            return picture;
        }
        return "android.resource://" + getApplicationContext().getPackageName()
                + "/drawable/com_facebook_profile_picture_blank_square";
    }
}
