/*
 * Turns a JSON object that maps display names to language codes into a Vector of (name, code)
 * pairs, in the order the object's keys iterate, and delivers it through a ReturnDelegate. The
 * constructor is private, so the static parse is the only way in: it builds the task and starts it
 * at once on the shared thread-pool executor, where parse(String) reads the source.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.norvario.core.base.BaseParser;
import com.norvario.core.transactions.ReturnDelegate;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Vector;

/**
 * Reads the notification language map, {"display name": "language code", ...}, into (name, code)
 * pairs in the map's order.
 */
public class InmateLanguageParser extends BaseParser<Pair<String, String>> {

    private InmateLanguageParser(@NonNull ReturnDelegate<Vector<Pair<String, String>>> delegate, String src) {
        super(null, null, delegate, src);
    }

    @Override
    protected Vector<Pair<String, String>> parse(String src) {
        Vector<Pair<String, String>> languages = new Vector<>();
        try {
            JSONObject map = new JSONObject(getSourceString(src));
            for (Iterator<String> names = map.keys(); names.hasNext(); ) {
                String name = names.next();
                languages.add(new Pair<>(name, map.getString(name)));
            }
        } catch (JSONException e) {
            // A malformed map yields no list at all, never a partial one.
            throw new IllegalStateException(e.getMessage(), e);
        }
        return languages;
    }

    public static void parse(@NonNull ReturnDelegate<Vector<Pair<String, String>>> delegate, String src) {
        new InmateLanguageParser(delegate, src).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
