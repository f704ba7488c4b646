// Stand-in for com.amazonaws:aws-android-sdk-mobileanalytics (not served): only the members this app calls.
package com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
