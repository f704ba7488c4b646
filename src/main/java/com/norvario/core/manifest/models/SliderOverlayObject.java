/*
 * A slider band read from JSON keys that begin with "slider". Every value is kept as a raw string
 * and is null when missing, except position, which defaults to "". Callers parse the percentages,
 * alpha and text sizes. The three large-image slots each pair a percentage of the slider height
 * with an image URL or widget name.
 */
package com.norvario.core.manifest.models;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A band over the slider or above/below it: title, subtitle and up to three large images ("weather"
 * and "settings" at the sides give those widgets). Percentages are of the slider height; position
 * is never null.
 */
public class SliderOverlayObject implements Serializable {
    /**
     * All fields are final and set once in the constructor.
     */
    private final String percentOfSlider, backgroundHex, backgroundAlpha, position, textAlignment;
    private final String largeCenterPercent, largeLeftPercent, largeRightPercent, largeCenterURL, largeLeftURL, largeRightURL;
    private final String title, titleHex, titleTextSize, subtitle, subtitleHex, subtitleTextSize;

    public SliderOverlayObject(JSONObject o) {
        // The band's own size; the three large-image percentages below are read separately.
        percentOfSlider = o.optString("sliderOverlayPercentOfSlideriOS", null);
        backgroundHex = o.optString("sliderOverlayBackgroundHex", null);
        backgroundAlpha = o.optString("sliderOverlayBackgroundAlpha", null);
        // The "" default keeps position non-null.
        position = o.optString("sliderOverlayPosition", "");
        textAlignment = o.optString("sliderOverlayTextAlignment", null);
        // Each large image has a size and a source; either may be null on its own.
        largeCenterPercent = o.optString("sliderLargeCenterPercentOfSliderHeight", null);
        largeLeftPercent = o.optString("sliderLargeLeftPercentOfSliderHeight", null);
        largeRightPercent = o.optString("sliderLargeRightPercentOfSliderHeight", null);
        largeCenterURL = o.optString("sliderLargeCenterImageURL", null);
        largeLeftURL = o.optString("sliderLargeLeftImageURL", null);
        largeRightURL = o.optString("sliderLargeRightImageURL", null);
        // Title and subtitle each carry their own colour and text size, all null when missing.
        title = o.optString("sliderOverlayTitle", null);
        titleHex = o.optString("sliderOverlayTitleTextHex", null);
        titleTextSize = o.optString("sliderTitleTextSize", null);
        subtitle = o.optString("sliderOverlaySubtitle", null);
        subtitleHex = o.optString("sliderOverlaySubtitleTextHex", null);
        subtitleTextSize = o.optString("sliderSubtitleTextSize", null);
    }

    public String getPercentOfSlider() { return percentOfSlider; }
    public String getBackgroundHex() { return backgroundHex; }
    public String getBackgroundAlpha() { return backgroundAlpha; }
    public String getPosition() { return position; }
    public String getTextAlignment() { return textAlignment; }
    public String getLargeCenterPercent() { return largeCenterPercent; }
    public String getLargeLeftPercent() { return largeLeftPercent; }
    public String getLargeRightPercent() { return largeRightPercent; }
    public String getLargeCenterURL() { return largeCenterURL; }
    public String getLargeLeftURL() { return largeLeftURL; }
    public String getLargeRightURL() { return largeRightURL; }
    public String getTitle() { return title; }
    public String getTitleHex() { return titleHex; }
    public String getTitleTextSize() { return titleTextSize; }
    public String getSubtitle() { return subtitle; }
    public String getSubtitleHex() { return subtitleHex; }
    public String getSubtitleTextSize() { return subtitleTextSize; }
}
