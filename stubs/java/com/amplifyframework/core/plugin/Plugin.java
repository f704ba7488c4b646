// Stand-in for com.amplifyframework (Amplify v1; its host services cannot run here): only the members this app calls.
package com.amplifyframework.core.plugin;

import android.content.Context;

import com.amplifyframework.core.AmplifyException;
import com.amplifyframework.core.category.CategoryType;

import org.json.JSONObject;

/** A plugin added to Amplify; configure receives its own section of the category configuration. */
public interface Plugin {
    String getPluginKey();

    CategoryType getCategoryType();

    void configure(JSONObject pluginConfiguration, Context context) throws AmplifyException;
}
