/*
 * Turns the feed's "data" object into one ManifestObject built from five maps: raw manifest JSON
 * by key, features, submenus, popups and per-package lookup values. Only "data" and "manifest" are
 * required; the other sections may be missing and then give empty maps through names(). After the
 * maps are built, each manifest is read once through the ManifestObject, so any JSONException,
 * here or there, becomes an IllegalStateException. The static helpers keys and feature are also
 * used by the layout model classes to read key lists and nested features.
 */
package com.norvario.core.manifest;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvario.core.base.BaseParser;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.ManifestObject;
import com.norvario.core.models.Popup;
import com.norvario.core.models.Submenu;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the manifest feed (shape in README.md, "The manifest feed") into one ManifestObject. A feed
 * that does not download, or a malformed one, reaches the delegate's error().
 */
public class ManifestParser extends BaseParser<ManifestObject> {

    /**
     * Protected; the static parse passes null for both delegates.
     */
    protected ManifestParser(@Nullable Delegate preFunction, @Nullable Delegate postFunction,
                             @NonNull ReturnDelegate<Vector<ManifestObject>> onFinish, String jsonObjectOrURL) {
        super(preFunction, postFunction, onFinish, jsonObjectOrURL);
    }

    @Override
    protected Vector<ManifestObject> parse(String jsonObjectOrURL) {
        try {
            // A missing "data" object throws JSONException and fails the whole parse.
            JSONObject data = new JSONObject(getSourceString(jsonObjectOrURL)).getJSONObject("data");

            HashMap<String, String> manifests = new HashMap<>();
            // Each "manifest" value must be an object; it is kept as compact JSON text, to be read
            // later by ManifestObject.
            JSONObject manifestsJSON = data.getJSONObject("manifest");
            for (Iterator<String> it = manifestsJSON.keys(); it.hasNext(); ) {
                String key = it.next();
                manifests.put(key, manifestsJSON.getJSONObject(key).toString());
            }

            HashMap<String, FeatureObject> features = new HashMap<>();
            // optJSONObject gives null when the key is missing or is not an object, and names()
            // turns that null into an empty loop.
            JSONObject featuresJSON = data.optJSONObject("features");
            for (Iterator<String> it = names(featuresJSON); it.hasNext(); ) {
                String key = it.next();
                // getJSONObject throws before feature() could get null, so feature is never null
                // here.
                FeatureObject feature = feature(featuresJSON.getJSONObject(key));
                // feature() sets no id, so the map key becomes the feature's id.
                feature.setId(key);
                features.put(key, feature);
            }

            HashMap<String, Submenu> submenus = new HashMap<>();
            JSONObject submenusJSON = data.optJSONObject("submenus");
            for (Iterator<String> it = names(submenusJSON); it.hasNext(); ) {
                String key = it.next();
                // The Submenu constructor reads its own fields from the raw object.
                submenus.put(key, new Submenu(submenusJSON.getJSONObject(key)));
            }

            HashMap<String, Popup> popups = new HashMap<>();
            JSONObject popupsJSON = data.optJSONObject("popups");
            for (Iterator<String> it = names(popupsJSON); it.hasNext(); ) {
                String key = it.next();
                JSONObject o = popupsJSON.getJSONObject(key);
                Popup popup = new Popup();
                // Popup strings use optString without a fallback, so missing fields become ""
                // rather than null, unlike the fields that feature() reads.
                popup.setPopupTitle(o.optString("popupTitle"));
                popup.setPopupDesc(o.optString("popupDesc"));
                popup.setPopupCall(o.optString("popupCall"));
                popup.setPopupEmail(o.optString("popupEmail"));
                popup.setPopupWebsite(o.optString("popupWebsite"));
                // A missing popupShowOnce is read as false.
                popup.setPopupShowOnce(o.optBoolean("popupShowOnce"));
                popup.setVersion(o.optString("version"));
                // Missing items give an empty vector, not null.
                popup.setItems(keys(o.optJSONArray("items")));
                popups.put(key, popup);
            }

            // lookup.android: application package -> {"manifest": manifest key}
            HashMap<String, HashMap<String, String>> lookup = new HashMap<>();
            // If "lookup" is present but is not an object, getJSONObject throws; its "android"
            // member is optional.
            JSONObject lookupJSON = data.has("lookup") ? data.getJSONObject("lookup").optJSONObject("android") : null;
            for (Iterator<String> it = names(lookupJSON); it.hasNext(); ) {
                String app = it.next();
                JSONObject o = lookupJSON.getJSONObject(app);
                HashMap<String, String> values = new HashMap<>();
                for (Iterator<String> names = o.keys(); names.hasNext(); ) {
                    String name = names.next();
                    // getString coerces non-string values to text, so a number in the lookup is
                    // stored as its string form.
                    values.put(name, o.getString(name));
                }
                lookup.put(app, values);
            }

            ManifestObject manifestObject = new ManifestObject(manifests, features, submenus, popups, lookup);
            // Each manifest is read once here, so a malformed one fails the parse, not a later build.
            for (String key : manifests.keySet()) manifestObject.getManifestForKey(key);

            // A vector of exactly one element, matching the Vector type that BaseParser hands to
            // onFinish.
            Vector<ManifestObject> result = new Vector<>();
            result.add(manifestObject);
            return result;
        } catch (JSONException e) {
            throw new IllegalStateException("Malformed manifest feed: " + e.getMessage(), e);
        }
    }

    /**
     * A null object gives an empty iterator, so optional sections need no separate null check.
     */
    private static Iterator<String> names(@Nullable JSONObject o) {
        return o != null ? o.keys() : Collections.<String>emptyIterator();
    }

    /**
     * The strings of a JSON array (feature keys, layout keys...); none when the array is absent.
     */
    public static Vector<String> keys(@Nullable JSONArray array) {
        Vector<String> keys = new Vector<>();
        // The null check sits in the loop condition, so a missing array gives an empty vector;
        // optString turns elements to text, so [1, "a"] gives "1" and "a".
        for (int i = 0; array != null && i < array.length(); i++) keys.add(array.optString(i));
        return keys;
    }

    /**
     * A feature object as the "features" map holds it, or null for no object.
     */
    public static FeatureObject feature(@Nullable JSONObject o) {
        // Null in gives null out, which ends the recursion through detailButton and leaves missing
        // leftItem or rightItem null.
        if (o == null) return null;
        FeatureObject feature = new FeatureObject();
        // With a null fallback, missing string fields stay null.
        feature.setTitle(o.optString("title", null));
        feature.setType(o.optString("type", null));
        // A missing subtypes array gives an empty list.
        feature.setSubtypes(new ArrayList<>(keys(o.optJSONArray("subtypes"))));
        feature.setUrl(o.optString("url", null));
        feature.setImage(o.optString("image", null));
        feature.setImageURL(o.optString("imageURL", null));
        feature.setAnalyticsName(o.optString("analyticsName", null));
        feature.setPinID(o.optString("pinID", null));
        feature.setPopupID(o.optString("popupID", null));
        // Read from the JSON key "adsFeed".
        feature.setAdFeed(o.optString("adsFeed", null));
        feature.setTextHex(o.optString("textHex", null));
        feature.setBackgroundHex(o.optString("backgroundHex", null));
        feature.setButtonAlpha(o.optString("buttonAlpha", null));
        // Missing booleans read as false.
        feature.setFullImage(o.optBoolean("fullImage"));
        feature.setAndroidURL(o.optString("androidURL", null));
        feature.setAppIDOverride(o.optString("appIDOverride", null));
        feature.setRememberPin(o.optBoolean("rememberPin"));
        feature.setFormDetailID(o.optString("formDetailID", null));
        feature.setFormAutofillFieldID(o.optString("formAutofillFieldID", null));
        feature.setFormAnalyticsID(o.optString("formAnalyticsID", null));
        // A nested detailButton is read as a full feature, and it may hold its own detailButton.
        feature.setDetailButton(feature(o.optJSONObject("detailButton")));
        return feature;
    }

    public static void parse(ReturnDelegate<Vector<ManifestObject>> onFinish, @Nullable String sourceString) {
        // The manifest is parsed on the thread pool, in parallel with other AsyncTasks.
        new ManifestParser(null, null, onFinish, sourceString).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
