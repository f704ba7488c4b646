/*
 * Parses a calendar feed into CalendarItems on a background task: the presence of "items" selects
 * the Google-style reading, otherwise "events" is required. Each event is filled field by field,
 * then all events are sorted by start time and copied into a new list with a HeaderItem inserted
 * whenever the month and year change. Any JSON or date error aborts the whole feed with
 * IllegalArgumentException.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import com.norvario.core.base.BaseParser;
import com.norvario.core.models.CalendarItem;
import com.norvario.core.models.HeaderItem;
import com.norvario.core.transactions.ReturnDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Vector;

/**
 * Reads an event feed ({"events":[...]}, dates "yyyy MM dd HH:mm:ss" or "yyyy MM dd") or a
 * Google-calendar-style feed ({"items":[...]}) into events in start order, with a HeaderItem
 * before each month.
 */
public class CalendarParser extends BaseParser<CalendarItem> {

    /**
     * Private, so a parser is started only through the static parse, which runs it off the main
     * thread.
     */
    private CalendarParser(ReturnDelegate<Vector<CalendarItem>> returnDelegate, String source) {
        super(null, null, returnDelegate, source);
    }

    @Override
    protected Vector<CalendarItem> parse(String src) {
        Vector<CalendarItem> events = new Vector<>();
        try {
            JSONObject root = new JSONObject(getSourceString(src));
            boolean google = root.has("items");
            JSONArray list = google ? root.getJSONArray("items") : root.getJSONArray("events");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                CalendarItem item = new CalendarItem();
                item.setPhone(new ArrayList<>());
                item.setEmail(new ArrayList<>());
                item.setLinks(new ArrayList<>());
                item.setImages(new ArrayList<>());
                item.setTags(new ArrayList<>());
                if (google) {
                    // Cancelled events are skipped entirely and never reach the list.
                    if ("cancelled".equals(o.optString("status"))) continue;
                    item.setEventID(o.optString("id"));
                    item.setTitle(o.optString("summary"));
                    item.setDescription(o.optString("description"));
                    item.setAddress(o.optString("location"));
                    item.setHtmlLink(o.optString("htmlLink"));
                    if (!item.getHtmlLink().isEmpty()) item.addLink(item.getHtmlLink());
                    // A Google event must have a "start" object, or getJSONObject throws and the
                    // whole feed fails; "end" is optional.
                    item.setStartDate(googleDate(o.getJSONObject("start")));
                    if (o.has("end")) item.setEndDate(googleDate(o.getJSONObject("end")));
                } else {
                    item.setEventID(o.optString("eventID"));
                    item.setTitle(o.optString("title"));
                    item.setSubtitle(o.optString("subtitle"));
                    item.setDescription(o.optString("description"));
                    item.setCategory(o.optString("category"));
                    item.setAddress(o.optString("address"));
                    String start = o.getString("startDate");
                    // A date-only value in the form "yyyy MM dd" is exactly 10 characters, so
                    // anything longer carries a time and is passed with 1, a bare date with 2.
                    item.setStartDate(start, start.length() > 10 ? 1 : 2);
                    String end = o.optString("endDate");
                    if (!end.isEmpty()) item.setEndDate(end, end.length() > 10 ? 1 : 2);
                    JSONArray a = o.optJSONArray("phones");
                    // Phones need a "number" and emails an "email"; a missing one throws and fails
                    // the feed, while a missing label reads as "".
                    for (int j = 0; a != null && j < a.length(); j++) item.addPhone(a.getJSONObject(j).optString("label"), a.getJSONObject(j).getString("number"));
                    a = o.optJSONArray("emails");
                    for (int j = 0; a != null && j < a.length(); j++) item.addEmail(a.getJSONObject(j).optString("label"), a.getJSONObject(j).getString("email"));
                    a = o.optJSONArray("links");
                    for (int j = 0; a != null && j < a.length(); j++) item.addLink(a.getString(j));
                    a = o.optJSONArray("images");
                    for (int j = 0; a != null && j < a.length(); j++) item.addImage(a.getString(j));
                    a = o.optJSONArray("tags");
                    for (int j = 0; a != null && j < a.length(); j++) item.addTag(a.getJSONObject(j).optString("key"), a.getJSONObject(j).optString("value"));
                    item.setFacebookLink(o.optString("facebook"));
                    item.setTwitterHandle(o.optString("twitter"));
                }
                // Unless the feed says otherwise, directions are offered exactly when the event
                // has a non-empty address.
                item.setDirections(o.optBoolean("directions", !item.getAddress().isEmpty()));
                events.add(item);
            }
        } catch (JSONException | ParseException e) {
            throw new IllegalArgumentException("Not a calendar feed: " + e.getMessage(), e);
        }
        // Collections.sort is stable, so events with the same start time keep their feed order.
        Collections.sort(events, (a, b) -> Long.compare(a.getStartTime(), b.getStartTime()));
        Vector<CalendarItem> result = new Vector<>();
        String month = null;
        for (CalendarItem item : events) {
            String m = item.getMonth() + " " + item.getYear();
            // Because the list is sorted, each month and year gets one header: starts in June,
            // June and July give header, event, event, header, event. The assignment inside the
            // call updates month.
            if (!m.equals(month)) result.add(new HeaderItem(month = m));
            result.add(item);
        }
        return result;
    }

    /**
     * All-day events give only "date", parsed as midnight in the device's default time zone; for
     * "dateTime", a trailing Z is first turned into +00:00.
     */
    private static java.util.Date googleDate(JSONObject o) throws ParseException {
        // e.g. 2025-06-01T18:00:00-04:00 (or Z), with the offset made "-0400" for the Z pattern
        return o.has("dateTime") ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH)
                .parse(o.optString("dateTime").replaceAll("Z$", "+00:00").replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2"))
                : new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(o.optString("date"));
    }

    public static void parse(ReturnDelegate<Vector<CalendarItem>> returnDelegate, String url) {
        // Uses the thread-pool executor, so several feeds can load at once instead of queuing
        // behind one another.
        new CalendarParser(returnDelegate, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
