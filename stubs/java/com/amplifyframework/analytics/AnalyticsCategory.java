// Stand-in for com.amplifyframework (Amplify v1; its host services cannot run here): only the members this app calls.
package com.amplifyframework.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Records events in memory (see recordedEvents) and logs them; nothing is sent anywhere. */
public final class AnalyticsCategory {

    private static final String TAG = "Amplify.Analytics";
    private static final List<AnalyticsEvent> recorded = new ArrayList<>();

    private boolean enabled = true;

    public void enable() {
        enabled = true;
    }

    public void recordEvent(AnalyticsEvent event) {
        if (!enabled) {
            return;
        }
        synchronized (recorded) {
            recorded.add(event);
        }
        Log.i(TAG, "Recorded " + event);
    }

    /** A copy of the events recorded so far, oldest first. */
    public static List<AnalyticsEvent> recordedEvents() {
        synchronized (recorded) {
            return new ArrayList<>(recorded);
        }
    }
}
