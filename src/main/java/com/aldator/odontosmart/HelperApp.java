/*
 * Holds the API base address, the versioned host address and the credentials sent with POST
 * requests. It also offers small helpers: reading a string from the user_info preferences,
 * checking for an active Wi-Fi or mobile connection and reading the installed version code.
 * Callers such as HistorialDetalle create an instance and append endpoint names to getHost().
 */
package com.aldator.odontosmart;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HelperApp {
    private String host, baseUrl;
    private String usuarioApp, claveApp;
    // Dirección del API: la propiedad del sistema "odontosmart.api" la cambia.
    private final String api=System.getProperty("odontosmart.api","https://api.example/");

    public final String PROFILE_ID_KEY="appGame.profile.id";
    public final String USER_INFO="user_info";
    public final String NAME_DEFAULT="No - Name ";
    public final String NAME_KEY="appGame.name";
    public final String PROFILE_URI_KEY="appGame.profile.uri";
    public final String URL_VALIDAR_USUARIO=api+"v2/consultaIdFacebook";

    public HelperApp(){
        // host is the API base plus "v2/", so a caller appending "obtenerChat" gets api +
        // "v2/obtenerChat".
        this.host=api+"v2/";
        this.baseUrl=api;
        this.usuarioApp="usuarioApp";
        this.claveApp="APP_PASSWORD_PLACEHOLDER";
    }

    public String getSharedData(String key, Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                USER_INFO,
                Context.MODE_PRIVATE);

        // Any missing key, not only the name key, yields NAME_DEFAULT.
        return sharedPref.getString(key, NAME_DEFAULT);
    }

    protected Boolean conectado(Context context) {
        ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connec != null) {
            NetworkInfo activeNetwork = connec.getActiveNetworkInfo();
            // Returns true only for a connected Wi-Fi or mobile network; other active network
            // types, or no active network, give false.
            if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isConnectedOrConnecting() && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getHost(){
        return host;
    }

    public String getUrlBase(){
        return baseUrl;
    }

    public String getUsuarioPost(){
        return usuarioApp;
    }

    public String getClaveAppPost(){
        return claveApp;
    }

    public int getVersion(Context context){
        // Stays -1 when the package lookup fails.
        int versionCode=-1;
        try {
            PackageInfo packageInfo=context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            versionCode=packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }



}
