/*
 * Wraps the message of a failed login for LoginListener.onLoginFailed.
 */
package com.elnoren.mobile.login;

public class LoginError {
    private String message;

    public LoginError(String message) {
        this.message = message;
    }
}
