package com.norvario.core.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvario.core.error.OCVLog;

/**
 * App analytics kept on the device: how often the app was opened, with which feature set.
 */
public class AnalyticsManager {

    public static void openApp(Context context, String featureSetVersion) {
        SharedPreferences prefs = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
        int opens = prefs.getInt("opens", 0) + 1;
        prefs.edit().putInt("opens", opens).putString("featureSetVersion", featureSetVersion).apply();
        OCVLog.i("OCV - Analytics", "App opened (" + opens + "), feature set " + featureSetVersion);
    }
}
