/*
 * Reads the tab strip colours from the "controller..." keys and builds one Menu per element of
 * "menus", keeping array order; a missing array leaves the list empty.
 */
package com.norvario.core.manifest.models;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tabbed multi menu (menu type "4"): one page per menu, under a tab strip in these colours.
 */
public class MultiMenuObject implements Serializable {
    private final String textHex, selectorHex, backgroundHex;
    private final Vector<Menu> menus = new Vector<>();

    public MultiMenuObject(JSONObject o) {
        textHex = o.optString("controllerTextHex", null);
        selectorHex = o.optString("controllerSelectorHex", null);
        backgroundHex = o.optString("controllerBackgroundHex", null);
        JSONArray menusJSON = o.optJSONArray("menus");
        // The null check sits in the loop condition, so no array means no pages.
        for (int i = 0; menusJSON != null && i < menusJSON.length(); i++) menus.add(new Menu(menusJSON.optJSONObject(i)));
    }

    public String getTextHex() { return textHex; }
    public String getSelectorHex() { return selectorHex; }
    public String getBackgroundHex() { return backgroundHex; }
    public Vector<Menu> getMenus() { return menus; }
}
