/*
 * Reads a JSON source into a vector of preview items, one per entry of its "data" object. The
 * static parse builds a parser with no pre or post delegate and runs it on AsyncTask's shared
 * thread pool executor, and the overridden parse turns each entry's fields into item properties.
 */
package com.norvario.core.manifest;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvario.core.base.BaseParser;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONObject;

public class ManifestPreviewParser extends BaseParser<ManifestPreviewItem> {

    protected ManifestPreviewParser(@Nullable Delegate preFunction, @Nullable Delegate postFunction,
                                    @NonNull ReturnDelegate<Vector<ManifestPreviewItem>> onFinish, String jsonObjectOrURL) {
        super(preFunction, postFunction, onFinish, jsonObjectOrURL);
    }

    /**
     * Every field is read with a throwing getter, so a missing "data" object or any missing or
     * mistyped field in any entry lands in the catch, and the whole result becomes an empty
     * vector, discarding entries that parsed fine.
     */
    @Override
    protected Vector<ManifestPreviewItem> parse(String jsonObjectString) {
        Vector<ManifestPreviewItem> data = new Vector<>();
        try {
            JSONObject source = new JSONObject(getSourceString(jsonObjectString));
            JSONObject previewsJSON = source.getJSONObject("data");

            Iterator<String> iterator = previewsJSON.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONObject object = previewsJSON.getJSONObject(key);
                ManifestPreviewItem item = new ManifestPreviewItem();
                // The entry's key, not a field, becomes the item name: {"data":{"spring":{...}}}
                // yields one item named spring.
                item.setName(key);
                item.setPin(object.getString("pin"));
                item.setLink(object.getString("link"));
                item.setOpen(object.getBoolean("open"));
                item.setOpenMessage(object.getString("openMessage"));
                item.setCloseMessage(object.getString("closeMessage"));
                data.add(item);
            }
        } catch (Exception e) {
            return new Vector<>();
        }

        return data;
    }

    public static void parse(ReturnDelegate<Vector<ManifestPreviewItem>> onFinish, @Nullable String sourceString) {
        new ManifestPreviewParser(null, null, onFinish, sourceString).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
