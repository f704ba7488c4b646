/*
 * Fetches or accepts one form's JSON and builds a Form of sections and fields from it, delivered
 * as a one-element Vector. parse first decides how to get the JSON from the source, falls back to
 * a cached copy only when getting it throws IllegalStateException, and then read maps the JSON
 * onto the model.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import com.norvario.core.base.BaseParser;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.base.coordinators.TransactionCoordinator;
import com.norvario.core.models.Field;
import com.norvario.core.models.Form;
import com.norvario.core.models.Section;
import com.norvario.core.transactions.ReturnDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Vector;

/**
 * Reads a form. The source is the form's URL, its JSON, or its ID, which names the app's form
 * file. Offline, a form kept by FormExportFragment.preCache serves instead.
 */
public class FormParser extends BaseParser<Form> {

    private FormParser(ReturnDelegate<Vector<Form>> returnDelegate, String source) {
        super(null, null, returnDelegate, source);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Vector<Form> parse(String src) {
        String json;
        try {
            // Text starting with "{", or an http or https URL in any letter case, goes to
            // getSourceString as given; anything else is taken as a form ID and turned into the
            // app's form-file URL using the app ID.
            json = src.trim().startsWith("{") || src.trim().matches("(?i)^https?://.*") ? getSourceString(src)
                    : getSourceString("https://cdn.appvendor.example/apps/" + APICoordinator.getInstance().getAppID() + "/public/forms/" + src + ".json");
        } catch (IllegalStateException e) {
            // The cache is looked up under "form" and the raw source, so a form is found only by
            // the same ID or URL it was stored under; anything other than a Vector rethrows the
            // original error.
            Object cached = TransactionCoordinator.getInstance().load("form", src);
            if (cached instanceof Vector) return (Vector<Form>) cached;
            throw e;
        }
        try {
            // Malformed JSON is not served from the cache; it fails with IllegalArgumentException.
            return read(new JSONObject(json), src);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not a form: " + e.getMessage(), e);
        }
    }

    private static Vector<Form> read(JSONObject o, String src) throws JSONException {
        Form form = new Form();
        // Without "_id", the source string itself becomes the form ID.
        form.setFormID(o.optString("_id", src));
        form.setTitle(o.optString("title"));
        form.setAlertText(o.optString("alertText"));
        form.setAlert911(o.optInt("alert911"));
        // A form counts as active unless "active" says otherwise; alert911 and images default to
        // 0.
        form.setActive(o.optInt("active", 1));
        form.setInactiveMessage(o.optString("inactiveMessage"));
        form.setLeaderText(o.optString("leaderText"));
        form.setFooterText(o.optString("footerText"));
        form.setImages(o.optInt("images"));
        JSONArray sections = o.optJSONArray("sections");
        for (int i = 0; sections != null && i < sections.length(); i++) {
            JSONObject s = sections.getJSONObject(i);
            Section section = new Section();
            section.setTitle(s.optString("title"));
            JSONArray fields = s.optJSONArray("fields");
            for (int j = 0; fields != null && j < fields.length(); j++) {
                JSONObject f = fields.getJSONObject(j);
                Field field = new Field();
                // Every field needs a "fieldID"; one missing aborts the whole form. type and
                // subtype default to "0".
                field.setFieldID(f.getString("fieldID"));
                field.setTitle(f.optString("title"));
                field.setType(f.optString("type", "0"));
                field.setSubtype(f.optString("subtype", "0"));
                field.setRequired(f.optBoolean("required"));
                JSONArray elements = f.optJSONArray("elements");
                for (int k = 0; elements != null && k < elements.length(); k++) field.getElements().add(elements.getString(k));
                section.getFields().add(field);
            }
            form.getSections().add(section);
        }
        Vector<Form> result = new Vector<>();
        result.add(form);
        return result;
    }

    public static void parse(ReturnDelegate<Vector<Form>> returnDelegate, String formIdOrUrl) {
        new FormParser(returnDelegate, formIdOrUrl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
