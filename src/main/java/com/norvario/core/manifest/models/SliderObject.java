/*
 * The slider settings, read from JSON. The strings are null when missing, except
 * showsSettingsPosition, which defaults to "". The booleans default to false. The nested buttons
 * row, overlay and header/footer band are built only when their objects are present. The overlay
 * and the header/footer band are both read as SliderOverlayObject.
 */
package com.norvario.core.manifest.models;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONObject;

import static com.norvario.core.manifest.ManifestParser.keys;

/**
 * The image slider of the manifest layout, sized by ratio (height / width). asButton and the
 * buttons are feature keys.
 */
public class SliderObject implements Serializable {
    /**
     * ratio is height over width as text, so "0.5" on a slider 400 wide gives a height of 200.
     */
    private final String link, delay, ratio, asButton, separatorLineHex, separatorLineHeight, showsSettingsHex, showsSettingsPosition;
    private final boolean showsSettings, showsSettingsTextAndIcon;
    private final WithButtons withButtons;
    private final SliderOverlayObject overlay, withHeaderOrFooter;

    public SliderObject(JSONObject o) {
        link = o.optString("sliderLink", null);
        delay = o.optString("delay", null);
        ratio = o.optString("sliderRatio", null);
        asButton = o.optString("asButton", null);
        separatorLineHex = o.optString("separatorLineHex", null);
        separatorLineHeight = o.optString("separatorLineHeight", null);
        showsSettings = o.optBoolean("sliderShowsSettings");
        // Read from "sliderShowSettingsHex", a key spelled differently from the two boolean keys.
        showsSettingsHex = o.optString("sliderShowSettingsHex", null);
        showsSettingsTextAndIcon = o.optBoolean("sliderShowsSettingsTextAndIcon");
        // Defaults to "" instead of null, so callers can compare it with the four corner names
        // without a null check.
        showsSettingsPosition = o.optString("sliderShowsSettingsPosition", "");
        // x takes the result inside each condition, so each nested object is looked up only once.
        JSONObject x;
        withButtons = (x = o.optJSONObject("withButtons")) != null ? new WithButtons(x) : null;
        overlay = (x = o.optJSONObject("overlay")) != null ? new SliderOverlayObject(x) : null;
        withHeaderOrFooter = (x = o.optJSONObject("withHeaderOrFooter")) != null ? new SliderOverlayObject(x) : null;
    }

    public String getLink() { return link; }
    public String getDelay() { return delay; }
    public String getRatio() { return ratio; }
    public String getAsButton() { return asButton; }
    public String getSeparatorLineHex() { return separatorLineHex; }
    public String getSeparatorLineHeight() { return separatorLineHeight; }
    public boolean isShowsSettings() { return showsSettings; }
    public String getShowsSettingsHex() { return showsSettingsHex; }
    public boolean isShowsSettingsTextAndIcon() { return showsSettingsTextAndIcon; }
    /** topLeft, topRight, bottomLeft or bottomRight. */
    public String getShowsSettingsPosition() { return showsSettingsPosition; }
    public WithButtons getWithButtons() { return withButtons; }
    public SliderOverlayObject getOverlay() { return overlay; }
    public SliderOverlayObject getWithHeaderOrFooter() { return withHeaderOrFooter; }

    /** A row of feature buttons over the slider; buttonType "normal" or another style. */
    public static class WithButtons implements Serializable {
        private final String bgHex, bgAlpha, textHex, buttonType;
        private final Vector<String> buttons;

        WithButtons(JSONObject o) {
            bgHex = o.optString("bgHex", null);
            // bgAlpha defaults to "1" and buttonType to "normal"; bgHex and textHex are null when
            // missing.
            bgAlpha = o.optString("bgAlpha", "1");
            textHex = o.optString("textHex", null);
            buttonType = o.optString("buttonType", "normal");
            // Feature keys, empty when the "buttons" array is missing.
            buttons = keys(o.optJSONArray("buttons"));
        }

        public String getBgHex() { return bgHex; }
        public String getBgAlpha() { return bgAlpha; }
        public String getTextHex() { return textHex; }
        public String getButtonType() { return buttonType; }
        public Vector<String> getButtons() { return buttons; }
    }
}
