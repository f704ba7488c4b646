/*
 * Reads one submenu entry of the feed's "submenus" JSON into immutable fields once, in the
 * constructor. Every optional text field is null when its key is absent, except type, which
 * defaults to "0", and buttonHex, which defaults to ""; callers tell "not set" by checking for
 * null. The foobar is built only when "foobar" holds a JSON object.
 */
package com.norvario.core.models;

import com.norvario.core.manifest.models.FoobarObject;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONObject;

import static com.norvario.core.manifest.ManifestParser.keys;

/**
 * A submenu of the feed's "submenus" map: feature keys shown as a list (type "0") or a grid, with
 * optional header, foobar and footer.
 */
public class Submenu implements Serializable {
    private final Vector<String> items;
    private final String type, backgroundHex, backgroundImageLink, backgroundImageAlpha, separatorHex, textHex, buttonHex;
    private final String header, headerText, headerImageURL, headerTitle, headerSubtitle, footer;
    private final FoobarObject foobar;

    public Submenu(JSONObject o) {
        items = keys(o.optJSONArray("items"));
        // A missing menuType reads as "0", the list layout.
        type = o.optString("menuType", "0");
        // Null, not "", marks an unset colour or image here, unlike buttonHex below.
        backgroundHex = o.optString("bgHex", null);
        backgroundImageLink = o.optString("imageURL", null);
        backgroundImageAlpha = o.optString("imageAlpha", null);
        separatorHex = o.optString("separatorHex", null);
        textHex = o.optString("textHex", null);
        // "" tints the header with the app colour.
        buttonHex = o.optString("buttonHex", "");
        header = o.optString("header", null);
        headerText = o.optString("headerText", null);
        headerImageURL = o.optString("headerImageURL", null);
        headerTitle = o.optString("headerTitle", null);
        headerSubtitle = o.optString("headerSubtitle", null);
        footer = o.optString("footer", null);
        JSONObject foobarJSON = o.optJSONObject("foobar");
        // optJSONObject yields null both for a missing key and for a value that is not an object,
        // so either case leaves foobar null.
        foobar = foobarJSON != null ? new FoobarObject(foobarJSON) : null;
    }

    public Vector<String> getItems() { return items; }
    public String getType() { return type; }
    public String getBackgroundHex() { return backgroundHex; }
    public String getBackgroundImageLink() { return backgroundImageLink; }
    public String getBackgroundImageAlpha() { return backgroundImageAlpha; }
    public String getSeparatorHex() { return separatorHex; }
    public String getTextHex() { return textHex; }
    public String getButtonHex() { return buttonHex; }
    /** Image URL shown above the submenu. */
    public String getHeader() { return header; }
    public String getHeaderText() { return headerText; }
    public String getHeaderImageURL() { return headerImageURL; }
    public String getHeaderTitle() { return headerTitle; }
    public String getHeaderSubtitle() { return headerSubtitle; }
    /** Image URL shown below the submenu. */
    public String getFooter() { return footer; }
    public FoobarObject getFoobar() { return foobar; }
}
