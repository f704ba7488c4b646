/*
 * Sends debug, error and info messages to logcat and also keeps a timestamped copy of each one in
 * a static in-memory list. Callers read that list through a snapshot copy.
 */
package com.norvario.core.error;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Logs to logcat and keeps this session's log, shown by Settings' "Last Session Log".
 */
public class OCVLog {

    /**
     * Grows for as long as the process lives; nothing here removes entries.
     */
    private static final List<String> session = new ArrayList<>();

    private static synchronized void keep(String level, String tag, String msg) {
        // Each line has the form time, level, tag and message; for example, "14:03:09 E/Net:
        // timeout".
        session.add(new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date()) + " " + level + "/" + tag + ": " + msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(tag, String.valueOf(msg));
        keep("D", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        keep("E", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        keep("I", tag, msg);
    }

    public static synchronized List<String> getSessionLog() {
        // A copy taken under the same lock as keep, so it is not changed by lines logged later.
        return new ArrayList<>(session);
    }
}
