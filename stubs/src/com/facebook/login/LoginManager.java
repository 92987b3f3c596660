/*
 * Stand-in for the Facebook SDK class com.facebook.login.LoginManager.
 * Setting read: the local account in the JVM system property "facebook.cuenta" (see FacebookSdk),
 * signed in at once by logInLocal (called by the stand-in LoginButton). logOut clears the session.
 */
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import org.json.JSONObject;

public class LoginManager {

    private static final LoginManager instancia = new LoginManager();

    public static LoginManager getInstance() {
        return instancia;
    }

    /** Stand-in only: signs in the local account; the trackers that are tracking hear it. */
    public LoginResult logInLocal() {
        JSONObject cuenta = FacebookSdk.getCuentaLocal();
        String id = cuenta.optString("id");
        AccessToken token = new AccessToken("token-local-" + id, id);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(id, cuenta.optString("name"), cuenta.optString("picture")));
        return new LoginResult(token);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
