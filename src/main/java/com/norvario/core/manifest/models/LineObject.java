package com.norvario.core.manifest.models;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A separator line of the manifest layout: its colour and its height in dp.
 */
public class LineObject implements Serializable {
    private final String hex, height;

    public LineObject(JSONObject o) {
        hex = o.optString("hex", null);
        height = o.optString("height", null);
    }

    public String getHex() { return hex; }
    public String getHeight() { return height; }
}
