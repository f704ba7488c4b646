// Stand-in for com.amplifyframework (Amplify v1; its host services cannot run here): only the members this app calls.
package com.amplifyframework.analytics.pinpoint;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.amplifyframework.core.AmplifyException;
import com.amplifyframework.core.category.CategoryType;
import com.amplifyframework.core.plugin.Plugin;

import org.json.JSONObject;

/** Registers the Analytics category; events stay in memory (AnalyticsCategory.recordedEvents()). */
public final class AWSPinpointAnalyticsPlugin implements Plugin {

    private final Application application;

    public AWSPinpointAnalyticsPlugin(Application application) {
        this.application = application;
    }

    @Override
    public String getPluginKey() {
        return "awsPinpointAnalyticsPlugin";
    }

    @Override
    public CategoryType getCategoryType() {
        return CategoryType.ANALYTICS;
    }

    @Override
    public void configure(JSONObject pluginConfiguration, Context context) throws AmplifyException {
        JSONObject analytics = pluginConfiguration.optJSONObject("pinpointAnalytics");
        if (analytics == null || analytics.optString("appId").isEmpty()) {
            throw new AmplifyException("pinpointAnalytics.appId is missing from the analytics configuration");
        }
        // In this stub, configuring only checks for an app id and logs it; the real Amplify plugin
        // sets up a Pinpoint client here to send events.
        Log.i("Amplify.Analytics", "Analytics configured for app " + analytics.optString("appId")
                + " (" + application.getPackageName() + ")");
    }
}
