package com.norvario.core.models;

import java.io.Serializable;

/**
 * A row of an event's details: a group header, or a labelled phone, e-mail, link or social value.
 */
public class DetailItem implements Serializable {

    public enum DetailType { HEADER, PHONE, EMAIL, LINK, TWITTER, FACEBOOK }

    private final DetailType type;
    private final OCVPair<String, String> pair;

    /**
     * The text is both label and value.
     */
    public DetailItem(DetailType type, String text) {
        this(type, new OCVPair<>(text, text));
    }

    public DetailItem(DetailType type, OCVPair<String, String> labelAndValue) {
        this.type = type;
        this.pair = labelAndValue;
    }

    public DetailType getType() { return type; }

    public String getTitle() { return pair.first; }

    public String getValue() { return pair.second; }
}
