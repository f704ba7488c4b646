package com.norvario.core.manifest.models;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A text label of the manifest layout. height is an integer in dp, alpha a fraction.
 */
public class LabelObject implements Serializable {
    /**
     * Final fields set only by the constructor; each is null when its key is missing, so callers
     * must parse height, alpha and numLines themselves and handle null.
     */
    private final String text, height, textHex, backgroundHex, alpha, numLines, alignment;

    public LabelObject(JSONObject o) {
        text = o.optString("text", null);
        height = o.optString("height", null);
        textHex = o.optString("textHex", null);
        backgroundHex = o.optString("backgroundHex", null);
        alpha = o.optString("alpha", null);
        numLines = o.optString("numLines", null);
        alignment = o.optString("alignment", null);
    }

    public String getText() { return text; }
    public String getHeight() { return height; }
    public String getTextHex() { return textHex; }
    public String getBackgroundHex() { return backgroundHex; }
    public String getAlpha() { return alpha; }
    public String getNumLines() { return numLines; }
    public String getAlignment() { return alignment; }
}
