/*
 * Callbacks for work that either succeeds or fails, with no value.
 */
package com.norvario.core.transactions;

public interface FailableDelegate {
    void onSuccess();

    void onFailure();
}
