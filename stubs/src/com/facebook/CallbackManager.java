/*
 * Stand-in for the Facebook SDK interface com.facebook.CallbackManager.
 * Reads no setting. The stand-in's sign-in uses no activity, so onActivityResult has nothing to
 * deliver and answers false.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
