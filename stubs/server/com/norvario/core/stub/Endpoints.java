package com.norvario.core.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * The endpoints of the stand-in back end that do work on its data (stubs/data) instead of serving
 * a file. answer() returns null for every other request, which is then served from stubs/www.
 */
final class Endpoints {
    static final Path DATA = Paths.get("stubs/data").toAbsolutePath().normalize();

    private Endpoints() {}

    static JSONObject data(String name) throws IOException {
        try {
            return new JSONObject(new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    static StubServer.Response answer(StubServer.Request r, String body) throws IOException {
        // PIN check: POST .../apps/pin/check/{pin}/{pinID}, checked against stubs/data/pins.json
        if (r.path.startsWith("/apps/pin/check/")) {
            String[] parts = r.path.substring("/apps/pin/check/".length()).split("/");
            String expected = parts.length == 2 ? data("pins.json").optString(parts[1], null) : null;
            return StubServer.Response.text(200, expected != null && expected.equals(parts[0]) ? "PIN verified" : "PIN not verified");
        }
        // Form submission: POST .../apps/form/submit/ with appID, formID and the answers by field
        // ID, checked against the form the app downloads (stubs/www)
        try {
            if (r.path.equals("/apps/form/submit/")) return submitForm(r);
            // Event calendars (stubs/data/calendars.json, days relative to today): the app's feed
            // .../feed/calendar/{name}[?days=N] and the Google-style .../calendar/v3/calendars/{name}/events
            if (r.path.startsWith("/feed/calendar/")) return calendar(r.path.substring("/feed/calendar/".length()), r, false);
            if (r.path.startsWith("/calendar/v3/calendars/") && r.path.endsWith("/events"))
                return calendar(r.path.substring("/calendar/v3/calendars/".length(), r.path.length() - "/events".length()), r, true);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        return null;
    }

    static StubServer.Response submitForm(StubServer.Request r) throws IOException, org.json.JSONException {
        Path file = StubServer.ROOT.resolve("cdn.appvendor.example/apps/" + r.param("appID", "") + "/public/forms/" + r.param("formID", "") + ".json").normalize();
        if (!file.startsWith(StubServer.ROOT) || !Files.isRegularFile(file)) return json(404, new JSONObject().put("success", false).put("message", "Unknown form"));
        JSONObject form = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        if (form.optInt("active", 1) != 1) return json(403, new JSONObject().put("success", false).put("message", form.optString("inactiveMessage")));
        JSONArray problems = new JSONArray();
        JSONArray sections = form.optJSONArray("sections");
        for (int i = 0; sections != null && i < sections.length(); i++) {
            JSONArray fields = sections.getJSONObject(i).optJSONArray("fields");
            for (int j = 0; fields != null && j < fields.length(); j++) {
                JSONObject f = fields.getJSONObject(j);
                String value = r.param(f.getString("fieldID"), "").trim();
                if (value.isEmpty() && f.optBoolean("required")) problems.put(f.getString("fieldID") + " is required");
                else if (!value.isEmpty() && "0".equals(f.optString("type", "0")) && "2".equals(f.optString("subtype")) && !value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                    problems.put(f.getString("fieldID") + " is not an email address");
            }
        }
        int images = 0;
        while (r.params.containsKey("image" + (images + 1))) images++;
        if (images > form.optInt("images")) problems.put("too many images");
        if (problems.length() > 0) return json(400, new JSONObject().put("success", false).put("problems", problems));
        return json(200, new JSONObject().put("success", true).put("message", form.optString("title") + " received").put("images", images));
    }

    static StubServer.Response calendar(String name, StubServer.Request r, boolean google) throws IOException, org.json.JSONException {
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

    static StubServer.Response json(int status, JSONObject body) {
        return StubServer.Response.text(status, body.toString());
    }
}
