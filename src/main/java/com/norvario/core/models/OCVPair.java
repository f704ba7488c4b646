package com.norvario.core.models;

import java.io.Serializable;

/**
 * Two values kept together, e.g. a label and its value.
 */
public class OCVPair<A, B> implements Serializable {

    public final A first;
    public final B second;

    public OCVPair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
