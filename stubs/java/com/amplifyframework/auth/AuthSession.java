// Stand-in for com.amplifyframework (Amplify v1; its host services cannot run here): only the members this app calls.
package com.amplifyframework.auth;

public class AuthSession {

    private final boolean signedIn;

    public AuthSession(boolean signedIn) {
        this.signedIn = signedIn;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    @Override
    public String toString() {
        return "AuthSession{signedIn=" + signedIn + "}";
    }
}
