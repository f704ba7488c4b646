/*
 * Moshi adapter methods that read a JSON list into a new ArrayList and write an ArrayList back as
 * the List it already is.
 */
package com.norvario.core.utility;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets Moshi read and write ArrayList<String> fields.
 */
public class StringArrayListMoshiAdapter {

    @FromJson
    public ArrayList<String> fromJson(List<String> list) {
        return new ArrayList<>(list);
    }

    @ToJson
    public List<String> toJson(ArrayList<String> list) {
        return list;
    }
}
