/*
 * Bar settings, all kept as strings. The no-argument constructor keeps the field defaults and lets
 * the toolbar fill in text and icons through setters. The JSON constructor reads each key, and for
 * fields that have a default it passes the field's current value as the fallback, so a missing key
 * keeps that default. leftItem and rightItem are read with ManifestParser.feature and are null
 * when absent. Only some fields have setters; the alignments, font styles, bottom line, background
 * and alpha come only from the defaults or from JSON.
 */
package com.norvario.core.manifest.models;

import com.norvario.core.models.FeatureObject;

import java.io.Serializable;

import org.json.JSONObject;

import static com.norvario.core.manifest.ManifestParser.feature;

/**
 * A bar of one or two text lines with left, center and right icons ("settings", "menu", "weather"
 * or an image URL) or feature items. The toolbar builds one itself; "foobar" reads one from the
 * manifest. numLines, the font styles, background and alpha are never null.
 */
public class FoobarObject implements Serializable {
    /**
     * One or two lines, written as a string: "1" unless set.
     */
    private String numLines = "1";
    /**
     * In a declaration list only the last variable takes the initializer, so here only
     * topLineFontStyle starts as "normal" and the other three start null.
     */
    private String topLineText, topLineTextColor, topLineTextAlignment, topLineFontStyle = "normal";
    /**
     * Same rule: only bottomLineFontStyle starts as "normal".
     */
    private String bottomLineText, bottomLineTextColor, bottomLineTextAlignment, bottomLineFontStyle = "normal";
    /**
     * Null until set through setters or read from JSON.
     */
    private String leftIcon, centerIcon, rightIcon;
    private String backgroundColor = "#00000000";
    private String alpha = "1";
    private FeatureObject leftItem, rightItem;

    public FoobarObject() {
    }

    public FoobarObject(JSONObject o) {
        // Field initializers run before the constructor body, so passing numLines as the fallback
        // keeps "1" when the key is missing.
        numLines = o.optString("numLines", numLines);
        // Fields without a default use a null fallback and stay null when missing.
        topLineText = o.optString("topLineText", null);
        topLineTextColor = o.optString("topLineTextColor", null);
        topLineTextAlignment = o.optString("topLineTextAlignment", null);
        topLineFontStyle = o.optString("topLineFontStyle", topLineFontStyle);
        bottomLineText = o.optString("bottomLineText", null);
        bottomLineTextColor = o.optString("bottomLineTextColor", null);
        bottomLineTextAlignment = o.optString("bottomLineTextAlignment", null);
        bottomLineFontStyle = o.optString("bottomLineFontStyle", bottomLineFontStyle);
        leftIcon = o.optString("leftIcon", null);
        centerIcon = o.optString("centerIcon", null);
        rightIcon = o.optString("rightIcon", null);
        backgroundColor = o.optString("backgroundColor", backgroundColor);
        alpha = o.optString("alpha", alpha);
        // feature() returns null for a missing object, so an absent item stays null.
        leftItem = feature(o.optJSONObject("leftItem"));
        rightItem = feature(o.optJSONObject("rightItem"));
    }

    public String getNumLines() { return numLines; }
    public void setNumLines(String numLines) { this.numLines = numLines; }
    public String getTopLineText() { return topLineText; }
    public void setTopLineText(String topLineText) { this.topLineText = topLineText; }
    public String getTopLineTextColor() { return topLineTextColor; }
    public void setTopLineTextColor(String topLineTextColor) { this.topLineTextColor = topLineTextColor; }
    public String getTopLineTextAlignment() { return topLineTextAlignment; }
    public String getTopLineFontStyle() { return topLineFontStyle; }
    public String getBottomLineText() { return bottomLineText; }
    public String getBottomLineTextColor() { return bottomLineTextColor; }
    public String getBottomLineTextAlignment() { return bottomLineTextAlignment; }
    public String getBottomLineFontStyle() { return bottomLineFontStyle; }
    public String getLeftIcon() { return leftIcon; }
    public void setLeftIcon(String leftIcon) { this.leftIcon = leftIcon; }
    public String getCenterIcon() { return centerIcon; }
    public void setCenterIcon(String centerIcon) { this.centerIcon = centerIcon; }
    public String getRightIcon() { return rightIcon; }
    public void setRightIcon(String rightIcon) { this.rightIcon = rightIcon; }
    /** Hex colour; transparent when the bar has none of its own. */
    public String getBackgroundColor() { return backgroundColor; }
    /** Opacity of the background, "0" to "1". */
    public String getAlpha() { return alpha; }
    public FeatureObject getLeftItem() { return leftItem; }
    public FeatureObject getRightItem() { return rightItem; }
}
