// Stand-in for com.amplifyframework (Amplify v1; its host services cannot run here): only the members this app calls.
package com.amplifyframework.core.category;

import org.json.JSONException;
import org.json.JSONObject;

/** One category's section of the configuration: {"plugins": {"<pluginKey>": {...}}}. */
public abstract class CategoryConfiguration {

    private JSONObject plugins = new JSONObject();

    public abstract CategoryType getCategoryType();

    public void populateFromJSON(JSONObject json) throws JSONException {
        plugins = json.getJSONObject("plugins");
    }

    /** The named plugin's settings, or null when the section has none. */
    public JSONObject getPluginConfig(String pluginKey) {
        return plugins.optJSONObject(pluginKey);
    }
}
