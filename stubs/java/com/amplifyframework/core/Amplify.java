// Stand-in for com.amplifyframework (Amplify v1; its host services cannot run here): only the members this app calls.
package com.amplifyframework.core;

import android.content.Context;
import android.util.Log;

import com.amplifyframework.analytics.AnalyticsCategory;
import com.amplifyframework.auth.AuthCategory;
import com.amplifyframework.core.category.CategoryConfiguration;
import com.amplifyframework.core.plugin.Plugin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Amplify {

    /**
     * In this stub these categories work on their own, whatever plugins are added; in Amplify each
     * category forwards its calls to the plugin added for it.
     */
    public static final AuthCategory Auth = new AuthCategory();
    public static final AnalyticsCategory Analytics = new AnalyticsCategory();

    private static final String TAG = "Amplify";
    private static final List<Plugin> plugins = new ArrayList<>();
    private static boolean configured;

    private Amplify() {
    }

    public static synchronized void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    /** Hands every added plugin its section of the configuration. Amplify can be configured once. */
    public static synchronized void configure(AmplifyConfiguration configuration, Context context) throws AmplifyException {
        if (configured) {
            throw new AmplifyException("Amplify has already been configured.");
        }
        for (Plugin plugin : plugins) {
            CategoryConfiguration category = configuration.forCategoryType(plugin.getCategoryType());
            JSONObject pluginConfiguration = category == null ? null : category.getPluginConfig(plugin.getPluginKey());
            if (pluginConfiguration == null) {
                throw new AmplifyException("No configuration found for plugin " + plugin.getPluginKey());
            }
            plugin.configure(pluginConfiguration, context);
        }
        configured = true;
        Log.i(TAG, "Configured with " + plugins.size() + " plugin(s)");
    }
}
