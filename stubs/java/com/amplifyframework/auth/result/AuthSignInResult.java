// Stand-in for com.amplifyframework (Amplify v1; its host services cannot run here): only the members this app calls.
package com.amplifyframework.auth.result;

public final class AuthSignInResult {

    private final boolean signInComplete;

    public AuthSignInResult(boolean signInComplete) {
        this.signInComplete = signInComplete;
    }

    public boolean isSignInComplete() {
        return signInComplete;
    }

    @Override
    public String toString() {
        return "AuthSignInResult{signInComplete=" + signInComplete + "}";
    }
}
