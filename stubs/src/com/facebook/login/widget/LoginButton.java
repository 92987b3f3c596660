/*
 * Stand-in for the Facebook SDK class com.facebook.login.widget.LoginButton.
 * Setting read: the local account in the JVM system property "facebook.cuenta" (see FacebookSdk),
 * through LoginManager. A tap signs that account in at once (no activity, no dialog) and the
 * callback given to registerCallback hears onSuccess.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
        iniciar();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniciar();
    }

    private void iniciar() {
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginResult resultado = LoginManager.getInstance().logInLocal();
                if (callback != null) {
                    callback.onSuccess(resultado);
                }
            }
        });
    }

    /** The local account grants every permission: nothing to keep. */
    public void setReadPermissions(String... permissions) {
    }

    /** No activity is started by the stand-in: nothing to keep. */
    public void setFragment(Fragment fragment) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
