package com.norvario.core.transactions;

/**
 * Receives the result of asynchronous work, or the message of its failure.
 */
public interface ReturnDelegate<T> {
    void receive(T value);

    void error(String error);
}
