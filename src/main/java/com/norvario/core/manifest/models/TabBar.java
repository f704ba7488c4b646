/*
 * Reads a manifest's tabBar JSON object once, in the constructor, into final fields with plain
 * getters.
 */
package com.norvario.core.manifest.models;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONObject;

import static com.norvario.core.manifest.ManifestParser.keys;

/**
 * The bottom tab bar: one tab per feature key, "manifestMenu" being the home tab.
 */
public class TabBar implements Serializable {
    private final Vector<String> tabs;
    private final String backgroundHex, selectedButtonHex, unselectedButtonHex;

    public TabBar(JSONObject o) {
        // optJSONArray gives null when "tabs" is absent or holds no array, and keys receives that
        // null as is.
        tabs = keys(o.optJSONArray("tabs"));
        // The three colours stay the raw strings from the JSON, null when their key is absent.
        backgroundHex = o.optString("backgroundHex", null);
        selectedButtonHex = o.optString("selectedButtonHex", null);
        unselectedButtonHex = o.optString("unselectedButtonHex", null);
    }

    public Vector<String> getTabs() { return tabs; }
    public String getBackgroundHex() { return backgroundHex; }
    public String getSelectedButtonHex() { return selectedButtonHex; }
    public String getUnselectedButtonHex() { return unselectedButtonHex; }
}
