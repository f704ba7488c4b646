package com.norvario.core.transactions;

/**
 * A Delegate that can also be run with a value, e.g. a progress fraction or the view holder of
 * the row that was tapped.
 */
public interface ValueDelegate<T> extends Delegate {
    void execute(T value);
}
