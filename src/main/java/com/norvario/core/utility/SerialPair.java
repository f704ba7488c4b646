package com.norvario.core.utility;

import java.io.Serializable;

/**
 * A key and value that can go into a Bundle or the cache.
 */
public class SerialPair<F, S> implements Serializable {

    public final F first;
    public final S second;

    public SerialPair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
