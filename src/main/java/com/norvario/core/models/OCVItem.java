/*
 * Flattens several feed sources into one display model: one constructor copies a paginated blog
 * entry, another an inmate record, and the no-argument one is filled through setters, as the
 * contact parser does. Every string setter passes through text(), which turns null into "", and
 * the image and thumbnail adders drop null or empty URLs, so those lists only hold usable links.
 * Translations go into two maps keyed by language code, and buttons live in a transient list that
 * is rebuilt on demand after deserialization.
 */
package com.norvario.core.models;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

/**
 * One entry of a feed as the screens show it: a blog post, page, push, contact or inmate. Text
 * fields are never null ("" when absent), so they can be searched and sorted directly.
 */
public class OCVItem implements Serializable {

    private String title = "";
    private String description = "";
    private String url = "";
    /**
     * Stays null until setTimebyEpoch runs, so an item without a time has no date.
     */
    private Calendar date = null;
    private FeatureObject feature;
    /**
     * Keyed by language code ("SPA", "FRE", "ITA" in the blog constructor); a map gets an entry
     * only when a translation has that field.
     */
    private HashMap<String, String> lang_title = new HashMap<>();
    private HashMap<String, String> lang_content = new HashMap<>();
    private final Vector<String> imageUrls = new Vector<>();
    private final Vector<String> thumbUrls = new Vector<>();
    private String blogId = "";
    private String twitID = "";
    private String inmateID = "";
    private String siteID = "";
    private String agencyID = "";
    private String custodyStatus = "";
    private String extraTextColor = "";
    private String extraBGColor = "";
    /**
     * Set by the blog constructor only when the feed had a buttons array; hasButton reports this
     * flag, not the list.
     */
    private boolean showButton = false;
    /**
     * Transient, so the buttons are not serialized; after deserialization this field is null,
     * because field initializers do not run then, and getButtons recreates an empty list.
     */
    private transient Vector<ButtonObject> buttons = new Vector<>();

    // contact fields
    private int contactType = 0;
    private String jobTitle = "";
    private String address = "";
    private String email = "";
    private String phone = "";
    private String secondaryPhone = "";
    private String faxNumber = "";

    public OCVItem() {
    }

    /**
     * An entry of the paginated blog API.
     */
    public OCVItem(BlogItem item) {
        setTitle(item.getTitle());
        setDescription(item.getContent());
        setUrl(item.getLink());
        // Both the date and its seconds value must be present; the feed's time is in seconds,
        // hence false.
        if (item.getDate() != null && item.getDate().getSec() != null) setTimebyEpoch(item.getDate().getSec(), false);
        if (item.getEntryID() != null) setTwitID(item.getEntryID().getId());
        // Large and small images are added in pairs, but a missing size is skipped by addImageUrl
        // or addThumbUrl, so the two lists can differ in length.
        if (item.getImages() != null) {
            for (ItemImage image : item.getImages()) {
                addImageUrl(image.getLarge());
                addThumbUrl(image.getSmall());
            }
        }
        if (item.getTranslation() != null) {
            putTranslation("SPA", item.getTranslation().getEs());
            putTranslation("FRE", item.getTranslation().getFr());
            putTranslation("ITA", item.getTranslation().getIt());
        }
        // Missing button parts become an empty FeatureObject or "" so screens can read them
        // without null checks; showButton is true only if at least one button was added.
        if (item.getExtra() != null && item.getExtra().getButtons() != null) {
            for (BlogButton b : item.getExtra().getButtons()) {
                ButtonObject button = new ButtonObject();
                button.action = b.getAction() != null ? b.getAction() : new FeatureObject();
                button.title = b.getButtonTitle() != null ? b.getButtonTitle() : "";
                button.backgroundColor = b.getButtonBackgroundColor() != null ? b.getButtonBackgroundColor() : "";
                button.textColor = b.getButtonTextColor() != null ? b.getButtonTextColor() : "";
                addButton(button);
            }
            setShowButton(!buttons.isEmpty());
        }
    }

    /**
     * An inmate of the inmate search.
     */
    public OCVItem(ApprissInmateItem item) {
        setTitle(item.getTitle());
        setDescription(item.getContent());
        if (item.getEntryID() != null) setTwitID(item.getEntryID().getId());
        setInmateID(item.getInmateID());
        setSiteID(item.getSiteID());
        setAgencyID(item.getAgencyID());
        setCustodyStatus(item.getCustodyStatus());
        if (item.getDate() != null && item.getDate().getSec() != null) setTimebyEpoch(item.getDate().getSec(), false);
        for (ApprissInmateImage image : item.getImages()) {
            addImageUrl(image.getLarge());
            addThumbUrl(image.getSmall());
        }
    }

    /**
     * A missing translation, or a missing title or content within it, adds nothing, so a lookup by
     * that language can come back null.
     */
    private void putTranslation(String language, BlogItem translation) {
        if (translation == null) return;
        if (translation.getTitle() != null) lang_title.put(language, translation.getTitle());
        if (translation.getContent() != null) lang_content.put(language, translation.getContent());
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    /**
     * @param inMilliseconds whether the time is in milliseconds rather than seconds
     */
    public void setTimebyEpoch(long time, boolean inMilliseconds) {
        // Builds a fresh Calendar in the device's default zone on each call, replacing any earlier
        // date; seconds are scaled by 1000, so 90 becomes 90000 ms.
        date = Calendar.getInstance();
        date.setTimeInMillis(inMilliseconds ? time : time * 1000L);
    }

    public Calendar getDate() { return date; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = text(title); }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = text(description); }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = text(url); }

    public FeatureObject getFeature() { return feature; }

    public void setFeature(FeatureObject feature) { this.feature = feature; }

    public HashMap<String, String> getLang_title() { return lang_title; }

    public void setLang_title(HashMap<String, String> lang_title) { this.lang_title = lang_title; }

    public HashMap<String, String> getLang_content() { return lang_content; }

    public void setLang_content(HashMap<String, String> lang_content) { this.lang_content = lang_content; }

    public Vector<String> getImageUrls() { return imageUrls; }

    /**
     * ContactParser passes "" for a contact without an image; that is dropped here, leaving the
     * list empty.
     */
    public void addImageUrl(String url) { if (url != null && !url.isEmpty()) imageUrls.add(url); }

    public Vector<String> getThumbUrls() { return thumbUrls; }

    public void addThumbUrl(String url) { if (url != null && !url.isEmpty()) thumbUrls.add(url); }

    public String getBlogId() { return blogId; }

    public void setBlogId(String blogId) { this.blogId = text(blogId); }

    public String getTwitID() { return twitID; }

    public void setTwitID(String twitID) { this.twitID = text(twitID); }

    public String getInmateID() { return inmateID; }

    public void setInmateID(String inmateID) { this.inmateID = text(inmateID); }

    public String getSiteID() { return siteID; }

    public void setSiteID(String siteID) { this.siteID = text(siteID); }

    public String getAgencyID() { return agencyID; }

    public void setAgencyID(String agencyID) { this.agencyID = text(agencyID); }

    public String getCustodyStatus() { return custodyStatus; }

    public void setCustodyStatus(String custodyStatus) { this.custodyStatus = text(custodyStatus); }

    public String getExtraTextColor() { return extraTextColor; }

    public void setExtraTextColor(String extraTextColor) { this.extraTextColor = text(extraTextColor); }

    public String getExtraBGColor() { return extraBGColor; }

    public void setExtraBGColor(String extraBGColor) { this.extraBGColor = text(extraBGColor); }

    public boolean hasButton() { return showButton; }

    public void setShowButton(boolean showButton) { this.showButton = showButton; }

    /**
     * addButton reaches the list through here, so adding after deserialization works too.
     */
    public Vector<ButtonObject> getButtons() {
        if (buttons == null) buttons = new Vector<>();
        return buttons;
    }

    public void addButton(ButtonObject button) { getButtons().add(button); }

    public int getContactType() { return contactType; }

    /**
     * ContactParser sets 1 for a section header row; contacts keep the default 0.
     */
    public void setContactType(int contactType) { this.contactType = contactType; }

    public String getJobTitle() { return jobTitle; }

    public void setJobTitle(String jobTitle) { this.jobTitle = text(jobTitle); }

    public String getAddress() { return address; }

    public void setAddress(String address) { this.address = text(address); }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = text(email); }

    public String getPhone() { return phone; }

    public void setPhone(String phone) { this.phone = text(phone); }

    public String getSecondaryPhone() { return secondaryPhone; }

    public void setSecondaryPhone(String secondaryPhone) { this.secondaryPhone = text(secondaryPhone); }

    public String getFaxNumber() { return faxNumber; }

    public void setFaxNumber(String faxNumber) { this.faxNumber = text(faxNumber); }
}
