/*
 * Stand-in for the Facebook SDK class com.facebook.FacebookException.
 * Reads no setting.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
