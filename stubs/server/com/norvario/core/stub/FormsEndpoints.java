package com.norvario.core.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static com.norvario.core.stub.Endpoints.data;
import static com.norvario.core.stub.Endpoints.json;

/**
 * Stand-in endpoints of the event calendars.
 */
final class FormsEndpoints {
    private FormsEndpoints() {}

    static StubServer.Response answer(StubServer.Request r) throws Exception {
        // Event calendars (stubs/data/calendars.json, days relative to today): the app's feed
        // .../feed/calendar/{name}[?days=N] and the Google-style .../calendar/v3/calendars/{name}/events
        if (r.path.startsWith("/feed/calendar/")) return calendar(r.path.substring("/feed/calendar/".length()), r, false);
        if (r.path.startsWith("/calendar/v3/calendars/") && r.path.endsWith("/events"))
            return calendar(r.path.substring("/calendar/v3/calendars/".length(), r.path.length() - "/events".length()), r, true);
        return null;
    }

    static StubServer.Response calendar(String name, StubServer.Request r, boolean google) throws IOException, JSONException {
        JSONObject calendar = data("calendars.json").optJSONObject(name);
        if (calendar == null) return json(404, new JSONObject().put("error", "Unknown calendar " + name));
        JSONArray source = calendar.optJSONArray(google ? "items" : "events");
        LocalDateTime now = LocalDateTime.now();
        int days = Integer.parseInt(r.param("days", "100000"));
        List<JSONObject> events = new ArrayList<>();
        for (int i = 0; source != null && i < source.length(); i++) {
            JSONObject e = new JSONObject(source.getJSONObject(i).toString());
            LocalDate day = LocalDate.now().plusDays(e.getInt("day"));
            boolean allDay = !e.has("start");
            LocalDateTime start = allDay ? day.atStartOfDay() : day.atTime(LocalTime.parse(e.getString("start")));
            LocalDateTime end = allDay ? day.plusDays(1).atStartOfDay() : day.atTime(LocalTime.parse(e.optString("end", e.getString("start"))));
            if (!google && (end.isBefore(now) || !day.isBefore(LocalDate.now().plusDays(days)))) continue;
            e.remove("day");
            e.remove("start");
            e.remove("end");
            if (google) {
                ZoneOffset offset = ZoneId.systemDefault().getRules().getOffset(start);
                e.put("start", allDay ? new JSONObject().put("date", day.toString()) : new JSONObject().put("dateTime", start.atOffset(offset).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)));
                e.put("end", allDay ? new JSONObject().put("date", day.plusDays(1).toString()) : new JSONObject().put("dateTime", end.atOffset(offset).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)));
            } else {
                DateTimeFormatter f = DateTimeFormatter.ofPattern(allDay ? "yyyy MM dd" : "yyyy MM dd HH:mm:ss");
                e.put("startDate", start.format(f));
                if (!allDay) e.put("endDate", end.format(f));
            }
            e.put("sortKey", start.toString());
            events.add(e);
        }
        if (google && "startTime".equals(r.param("orderBy", ""))) events.sort((a, b) -> a.optString("sortKey").compareTo(b.optString("sortKey")));
        JSONArray out = new JSONArray();
        for (JSONObject e : events.subList(0, Math.min(events.size(), Integer.parseInt(r.param("maxResults", "2500"))))) {
            e.remove("sortKey");
            out.put(e);
        }
        return google ? json(200, new JSONObject().put("kind", "calendar#events").put("summary", calendar.optString("summary")).put("items", out))
                : json(200, new JSONObject().put("title", calendar.optString("title")).put("events", out));
    }
}
