/*
 * One page of the multi menu, read from JSON into final fields. columns and rowHeight are read as
 * ints with defaults 3 and 0, and type defaults to "0". The other strings are null when missing,
 * the booleans false and items an empty vector. The optional backgroundSlider is built only when
 * its object is present.
 */
package com.norvario.core.manifest.models;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONObject;

import static com.norvario.core.manifest.ManifestParser.keys;

/**
 * A page of the multi menu: its menu type, feature keys and colours. A row height of 0 leaves rows
 * their computed height.
 */
public class Menu implements Serializable {
    /**
     * optInt also accepts numeric strings, so "4" reads as 4; a non-numeric value falls back to
     * the default.
     */
    private final int columns, rowHeight;
    private final Vector<String> items;
    private final String type, title, feed, textHex, buttonHex, fillHex, cellHex, cellEvenHex, cellOddHex, separatorHex;
    private final String digestSecondaryEID, formDetailID, formAnalyticsID, formAutofillFieldID;
    private final String backgroundHex, backgroundImageLink, backgroundImageAlpha;
    private final boolean shouldCheckerboard, tileGap, hasSearch;
    private final BackgroundSlider backgroundSlider;

    public Menu(JSONObject o) {
        columns = o.optInt("numberOfTileColumns", 3);
        rowHeight = o.optInt("rowHeight", 0);
        // keys() returns an empty vector for a missing array, so getItems never returns null.
        items = keys(o.optJSONArray("items"));
        // The menu type is a string code, "0" when missing; MultiMenuObject handles type "4" and
        // getFeed is for type "12".
        type = o.optString("type", "0");
        title = o.optString("title", null);
        feed = o.optString("feed", null);
        textHex = o.optString("textHex", null);
        buttonHex = o.optString("buttonHex", null);
        fillHex = o.optString("fillHex", null);
        cellHex = o.optString("cellHex", null);
        cellEvenHex = o.optString("cellEvenHex", null);
        cellOddHex = o.optString("cellOddHex", null);
        separatorHex = o.optString("separatorHex", null);
        digestSecondaryEID = o.optString("digestSecondaryEID", null);
        formDetailID = o.optString("formDetailID", null);
        formAnalyticsID = o.optString("formAnalyticsID", null);
        formAutofillFieldID = o.optString("formAutofillFieldID", null);
        backgroundHex = o.optString("backgroundHex", null);
        backgroundImageLink = o.optString("backgroundImageLink", null);
        backgroundImageAlpha = o.optString("backgroundImageAlpha", null);
        shouldCheckerboard = o.optBoolean("shouldCheckerboard");
        tileGap = o.optBoolean("tileGap");
        // Read from the JSON key "showSearch".
        hasSearch = o.optBoolean("showSearch");
        JSONObject slider = o.optJSONObject("backgroundSlider");
        // Null when there is no backgroundSlider object.
        backgroundSlider = slider != null ? new BackgroundSlider(slider) : null;
    }

    public int getColumns() { return columns; }
    public int getRowHeight() { return rowHeight; }
    public Vector<String> getItems() { return items; }
    public String getType() { return type; }
    public String getTitle() { return title; }
    /** Contacts feed of a type "12" menu. */
    public String getFeed() { return feed; }
    public String getTextHex() { return textHex; }
    public String getButtonHex() { return buttonHex; }
    public String getFillHex() { return fillHex; }
    public String getCellHex() { return cellHex; }
    public String getCellEvenHex() { return cellEvenHex; }
    public String getCellOddHex() { return cellOddHex; }
    public String getSeparatorHex() { return separatorHex; }
    public String getDigestSecondaryEID() { return digestSecondaryEID; }
    public String getFormDetailID() { return formDetailID; }
    public String getFormAnalyticsID() { return formAnalyticsID; }
    public String getFormAutofillFieldID() { return formAutofillFieldID; }
    public String getBackgroundHex() { return backgroundHex; }
    public String getBackgroundImageLink() { return backgroundImageLink; }
    public String getBackgroundImageAlpha() { return backgroundImageAlpha; }
    public boolean isShouldCheckerboard() { return shouldCheckerboard; }
    public boolean useTileGap() { return tileGap; }
    public boolean isHasSearch() { return hasSearch; }
    public BackgroundSlider getBackgroundSlider() { return backgroundSlider; }

    /** Images cycling behind the page: delay in seconds, alpha a fraction. */
    public static class BackgroundSlider implements Serializable {
        /**
         * Image entries as strings, empty when the "images" array is missing.
         */
        private final Vector<String> images;
        private final String delay, alpha;

        /**
         * Package-private: only Menu builds a slider, and only when the object is present.
         */
        BackgroundSlider(JSONObject o) {
            images = keys(o.optJSONArray("images"));
            // Kept as raw strings and null when missing; callers parse delay and alpha.
            delay = o.optString("delay", null);
            alpha = o.optString("alpha", null);
        }

        public Vector<String> getImages() { return images; }
        public String getDelay() { return delay; }
        public String getAlpha() { return alpha; }
    }
}
