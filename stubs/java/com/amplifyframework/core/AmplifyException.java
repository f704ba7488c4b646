// Stand-in for com.amplifyframework (Amplify v1; its host services cannot run here): only the members this app calls.
package com.amplifyframework.core;

public class AmplifyException extends Exception {

    public AmplifyException(String message) {
        super(message);
    }

    public AmplifyException(String message, Throwable cause) {
        super(message, cause);
    }
}
