package com.norvario.core.models;

import com.norvario.core.utility.SerialPair;

/**
 * Two values kept together, e.g. a label and its value.
 */
public class OCVPair<A, B> extends SerialPair<A, B> {

    public OCVPair(A first, B second) {
        super(first, second);
    }
}
