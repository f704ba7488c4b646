/*
 * Plain Serializable holder for one feature entry, with a getter and setter per field and no
 * validation. Only getUrl alters what it returns, giving "" in place of null; colours, alpha and
 * IDs are kept as raw strings for other code to interpret.
 */
package com.norvario.core.models;

import java.io.Serializable;
import java.util.ArrayList;

/***
 *Model that contains all of the objects parent Feature Objects
 */

public class FeatureObject implements Serializable {
    private String id;
    private String title;
    private String type;
    private String analyticsName;
    private String image;
    private String imageURL;
    private String url;
    private String textHex;
    /**
     * Colour values stay as unparsed strings; nothing here checks their format.
     */
    private String backgroundHex;
    private String pinID;
    private String androidURL;
    private String formAutofillFieldID;
    private String formAnalyticsID;
    /**
     * An unset boolean, so false until setRememberPin changes it.
     */
    private boolean rememberPin;
    /**
     * Starts as an empty list, so getSubtypes returns non-null until setSubtypes stores something
     * else, null included.
     */
    private ArrayList<String> subtypes = new ArrayList<>();
    private String appIDOverride;
    /**
     * False unless setFullImage changes it.
     */
    private boolean fullImage = false;
    /**
     * Kept as a string; this class never converts it to a number.
     */
    private String buttonAlpha;
    /**
     * A nested FeatureObject that is serialized together with this one, so a chain of detail
     * buttons is written out in full.
     */
    private FeatureObject detailButton;
    private String adFeed;
    private String formDetailID;
    private String popupID;

    /**
     * Returns the stored list itself, so a caller that adds to it changes this object.
     */
    public ArrayList<String> getSubtypes() { return subtypes; }

    public void setSubtypes(ArrayList<String> arr) { this.subtypes = arr; }

    public String getAppIDOverride() { return appIDOverride; }

    public void setAppIDOverride(String id) { this.appIDOverride = id; }

    public String getFormAnalyticsID() { return formAnalyticsID; }

    public void setFormAnalyticsID(String id) {this.formAnalyticsID = id;}

    public FeatureObject getDetailButton() { return detailButton; }

    public void setDetailButton(FeatureObject object) { this.detailButton = object; }

    public String getButtonAlpha() { return buttonAlpha; }

    public void setButtonAlpha(String alpha) { this.buttonAlpha = alpha; }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {return this.title;}

    public void setTitle(String title) { this.title = title; }

    public String getType() {return this.type;}

    public void setType(String type) { this.type = type; }

    public String getAnalyticsName() {return this.analyticsName;}

    public void setAnalyticsName(String analyticsName) { this.analyticsName = analyticsName; }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) { this.image = image;}

    public String getImageURL() {
        return this.imageURL;
    }

    public void setImageURL(String imageURL) { this.imageURL = imageURL;}

    /**
     * The only accessor that substitutes a value: a null url reads back as "", so callers can use
     * string methods on it without a null check, unlike the other String getters.
     */
    public String getUrl() {return this.url != null ? this.url : "";}

    public void setUrl(String url) { this.url = url;}

    public String getFormAutofillFieldID() {return this.formAutofillFieldID;}

    public void setFormAutofillFieldID(String id) { this.formAutofillFieldID = id;}

    public String getTextHex() {return this.textHex;}

    public void setTextHex(String textHex) { this.textHex = textHex; }

    public String getBackgroundHex() {return this.backgroundHex;}

    public void setBackgroundHex(String backgroundHex) { this.backgroundHex = backgroundHex;}

    public String getPinID() {return this.pinID;}

    public void setPinID(String pinID) { this.pinID = pinID;}

    public String getAndroidURL() {return this.androidURL;}

    public void setAndroidURL(String androidURL) { this.androidURL = androidURL; }

    public boolean isRememberPin() {return this.rememberPin;}

    public void setRememberPin(boolean rememberPin) { this.rememberPin = rememberPin; }

    public boolean isFullImage() { return this.fullImage; }

    public void setFullImage(boolean fullImage) { this.fullImage = fullImage; }

    public String getAdFeed() { return adFeed; }

    public void setAdFeed(String feed) { this.adFeed = feed; }

    public String getPopupID() { return this.popupID; }

    public void setPopupID(String popupID) { this.popupID = popupID; }

    public String getFormDetailID() { return this.formDetailID; }

    public void setFormDetailID(String formDetailID) { this.formDetailID = formDetailID; }
}
