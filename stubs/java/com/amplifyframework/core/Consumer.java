// Stand-in for com.amplifyframework (Amplify v1; its host services cannot run here): only the members this app calls.
package com.amplifyframework.core;

/** Receives a result or an error. */
public interface Consumer<T> {
    void accept(T value);
}
