/*
 * Reads the "sections" array of a contact feed into one flat list in which each titled section
 * contributes a header item followed by its contacts, in feed order. Untitled sections add their
 * contacts with no header, and a section without "contacts" adds only its header.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.norvario.core.base.BaseParser;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Vector;

/**
 * Turns a contact feed ({"sections":[{title, contacts:[...]}]}) into OCVItems: a header row
 * (contactType 1) for each titled section, then its people and places (contactType 0). Absent
 * fields (or null ones) stay "".
 */
public class ContactParser extends BaseParser<OCVItem> {

    private ContactParser(@Nullable Delegate start, @Nullable Delegate progress, ReturnDelegate<Vector<OCVItem>> returnDelegate, String source) {
        super(start, progress, returnDelegate, source);
    }

    @Override
    protected Vector<OCVItem> parse(String src) {
        Vector<OCVItem> result = new Vector<>();
        try {
            JSONArray sections = new JSONObject(getSourceString(src)).getJSONArray("sections");
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.getJSONObject(i);
                if (!section.optString("title").isEmpty()) {
                    OCVItem header = new OCVItem();
                    header.setContactType(1);
                    header.setTitle(section.getString("title"));
                    result.add(header);
                }
                JSONArray contacts = section.optJSONArray("contacts");
                for (int j = 0; contacts != null && j < contacts.length(); j++) {
                    JSONObject c = contacts.getJSONObject(j);
                    OCVItem item = new OCVItem();
                    item.setTitle(text(c, "title"));
                    item.setJobTitle(text(c, "jobTitle"));
                    item.setDescription(text(c, "description"));
                    item.setAddress(text(c, "address"));
                    item.setEmail(text(c, "email"));
                    item.setPhone(text(c, "phone"));
                    item.setSecondaryPhone(text(c, "secondaryPhone"));
                    item.setFaxNumber(text(c, "fax"));
                    item.setUrl(text(c, "website"));
                    // A missing image yields "", which addImageUrl discards, so the contact's
                    // image list stays empty.
                    item.addImageUrl(text(c, "image"));
                    result.add(item);
                }
            }
        } catch (JSONException e) {
            // Any structural error, such as a missing "sections" array or an entry that is not an
            // object, fails the whole feed rather than skipping the bad part.
            throw new IllegalArgumentException("Not a contact feed: " + e.getMessage(), e);
        }
        return result;
    }

    private static String text(JSONObject o, String key) {
        // isNull is true both for an absent key and for JSON null; checking it first keeps
        // org.json's optString from turning a JSON null into the text "null".
        return o.isNull(key) ? "" : o.optString(key);
    }

    public static void parse(@Nullable Delegate start, @Nullable Delegate progress, ReturnDelegate<Vector<OCVItem>> returnDelegate, String feed) {
        // Runs on the thread-pool executor; start and progress may be null.
        new ContactParser(start, progress, returnDelegate, feed).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
