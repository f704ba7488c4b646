package com.norvario.core.utility;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The arguments of a screen, by key. They travel in the fragment's Bundle under "args".
 */
public class OCVArgs extends HashMap<String, Object> {

    public OCVArgs() {
    }

    @SafeVarargs
    public OCVArgs(SerialPair<String, ?>... pairs) {
        for (SerialPair<String, ?> pair : pairs) put(pair.first, pair.second);
    }

    @SafeVarargs
    public OCVArgs(Pair<String, ?>... pairs) {
        for (Pair<String, ?> pair : pairs) put(pair.first, pair.second);
    }

    public OCVArgs(String key, java.io.Serializable value) {
        put(key, value);
    }

    /**
     * The arguments of a detail screen: the item shown and the list it belongs to. Typed so that
     * two pairs pick the pairs constructor.
     */
    public OCVArgs(java.io.Serializable item, java.util.List<?> items) {
        put("item", item);
        put("items", items);
    }

    public void addData(Object value, String key) {
        put(key, value);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void putStringArray(String key, ArrayList<String> value) {
        put(key, value);
    }
}
