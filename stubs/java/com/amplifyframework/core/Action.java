// Stand-in for com.amplifyframework (Amplify v1; its host services cannot run here): only the members this app calls.
package com.amplifyframework.core;

/** A callback that carries no value. */
public interface Action {
    void call();
}
