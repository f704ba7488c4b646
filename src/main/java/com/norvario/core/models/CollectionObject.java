/*
 * Reads a collection strip's settings from its JSON object once, into final fields with plain
 * getters.
 */
package com.norvario.core.models;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The horizontal blog strip of a manifest's "collection" layout key.
 */
public class CollectionObject implements Serializable {
    private final String title, titleBGHex, url, analyticsID;
    private final boolean viewAll;

    public CollectionObject(JSONObject o) {
        title = o.optString("title", null);
        titleBGHex = o.optString("titleBGHex", null);
        url = o.optString("url", null);
        // Read from the "viewAllShowing" key; false when the key is absent.
        viewAll = o.optBoolean("viewAllShowing");
        // The field name differs from its JSON key, "analyticsName". Like the other texts, it is
        // null when the key is absent.
        analyticsID = o.optString("analyticsName", null);
    }

    public String getTitle() { return title; }
    public String getTitleBGHex() { return titleBGHex; }
    public String getUrl() { return url; }
    public boolean isViewAll() { return viewAll; }
    public String getAnalyticsID() { return analyticsID; }
}
