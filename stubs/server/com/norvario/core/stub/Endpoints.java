package com.norvario.core.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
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

    static StubServer.Response answer(StubServer.Request r, String body) throws IOException, org.json.JSONException {
        // PIN check: POST .../apps/pin/check/{pin}/{pinID}, checked against stubs/data/pins.json
        if (r.path.startsWith("/apps/pin/check/")) {
            String[] parts = r.path.substring("/apps/pin/check/".length()).split("/");
            String expected = parts.length == 2 ? data("pins.json").optString(parts[1], null) : null;
            return StubServer.Response.text(200, expected != null && expected.equals(parts[0]) ? "PIN verified" : "PIN not verified");
        }
        // Feature version submission: POST api.vendor.example/apps/feature/version, a developer of
        // stubs/data/developers.json; the answer's "status" tells the result
        if (r.host.equals("api.vendor.example") && r.path.equals("/apps/feature/version")) {
            boolean known = false;
            org.json.JSONArray devs = data("developers.json").getJSONArray("developers");
            for (int i = 0; i < devs.length(); i++) {
                JSONObject dev = devs.getJSONObject(i);
                known |= dev.getString("email").equalsIgnoreCase(r.param("email", "")) && dev.getString("password").equals(r.param("pass", ""));
            }
            if (!known) return StubServer.Response.text(200, new JSONObject().put("status", 401).put("message", "Unknown e-mail or wrong password.").toString());
            for (String field : new String[]{"parseFeed", "version", "os"}) {
                if (r.param(field, null) == null) return StubServer.Response.text(200, new JSONObject().put("status", 400).put("message", "Missing " + field + ".").toString());
            }
            return StubServer.Response.text(200, new JSONObject().put("status", 200).put("message", "Saved version " + r.param("version", "")
                    + " (" + r.param("parseFeed", "") + ") for " + r.param("os", "") + ", core " + r.param("features[Core Feature Version]", "-") + ".").toString());
        }
        // Video service playlist items: GET video-api.example/youtube/v3/playlistItems?playlistId=&maxResults=&pageToken=,
        // pages over stubs/data/playlists.json
        if (r.host.equals("video-api.example") && r.path.equals("/youtube/v3/playlistItems")) {
            JSONObject playlists = data("playlists.json");
            String id = r.param("playlistId", null);
            if (id == null || !playlists.has(id)) {
                int code = id == null ? 400 : 404;
                return StubServer.Response.text(code, new JSONObject().put("error", new JSONObject().put("code", code)
                        .put("message", id == null ? "No filter selected. Expected: playlistId." : "The playlist " + id + " cannot be found.")).toString());
            }
            org.json.JSONArray videos = playlists.getJSONArray(id);
            int max = Math.max(0, Math.min(50, Integer.parseInt(r.param("maxResults", "5"))));
            int start = Integer.parseInt(r.param("pageToken", "p0").substring(1));
            org.json.JSONArray items = new org.json.JSONArray();
            for (int i = start; i < Math.min(videos.length(), start + max); i++) {
                JSONObject v = videos.getJSONObject(i);
                JSONObject snippet = new JSONObject().put("publishedAt", v.getString("publishedAt")).put("title", v.getString("title"))
                        .put("description", v.optString("description")).put("playlistId", id).put("position", i)
                        .put("resourceId", new JSONObject().put("kind", "youtube#video").put("videoId", v.getString("videoId")));
                if (v.has("thumbnail")) snippet.put("thumbnails", new JSONObject().put("medium", new JSONObject().put("url", v.getString("thumbnail")).put("width", 320).put("height", 180)));
                items.put(new JSONObject().put("kind", "youtube#playlistItem").put("snippet", snippet));
            }
            JSONObject page = new JSONObject().put("kind", "youtube#playlistItemListResponse").put("items", items)
                    .put("pageInfo", new JSONObject().put("totalResults", videos.length()).put("resultsPerPage", max));
            if (start + max < videos.length()) page.put("nextPageToken", "p" + (start + max));
            return StubServer.Response.text(200, page.toString());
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
            // Weather: GET https://api.weather-host.example/forecast/{lat}/{lon}?units=...&appID=...&hash=...&time=...
            if (r.host.equals("api.weather-host.example") && r.path.startsWith("/forecast/")) return forecast(r);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        StubServer.Response inmate = InmateEndpoints.answer(r);
        if (inmate != null) return inmate;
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

    /**
     * The forecast at a position from the nearest station of stubs/data/weather.json, in the asked
     * units ("us" Fahrenheit; "si", "ca", "uk2" Celsius; "auto" by the station's country). The
     * request must be signed: hash = SHA-256 (hex) of appID + time.
     */
    static StubServer.Response forecast(StubServer.Request r) throws IOException {
        String[] parts = r.path.substring("/forecast/".length()).split("/");
        double lat, lon;
        try {
            lat = Double.parseDouble(parts[0]);
            lon = Double.parseDouble(parts[1]);
        } catch (RuntimeException e) {
            return StubServer.Response.text(400, "{\"error\":\"The position is not valid.\"}");
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((r.param("appID", "") + r.param("time", "")).getBytes("UTF-8"));
            StringBuilder hash = new StringBuilder();
            for (byte b : digest) hash.append(String.format("%02x", b));
            if (!hash.toString().equals(r.param("hash", ""))) return StubServer.Response.text(403, "{\"error\":\"The request is not signed.\"}");
            JSONArray stations = data("weather.json").getJSONArray("stations");
            JSONObject station = null;
            double best = Double.MAX_VALUE;
            for (int i = 0; i < stations.length(); i++) {
                JSONObject s = stations.getJSONObject(i);
                double dx = (s.getDouble("longitude") - lon) * Math.cos(Math.toRadians(lat)), dy = s.getDouble("latitude") - lat;
                if (dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    station = s;
                }
            }
            String units = r.param("units", "auto");
            if (units.equals("auto")) units = station.getString("country").equals("US") ? "us" : "si";
            if (!Arrays.asList("us", "si", "ca", "uk2").contains(units)) return StubServer.Response.text(400, "{\"error\":\"Unknown units.\"}");
            boolean fahrenheit = units.equals("us");
            long now = System.currentTimeMillis() / 1000;
            JSONObject currently = new JSONObject(station.getJSONObject("currently").toString());
            currently.put("time", now).put("temperature", degrees(currently.getDouble("temperature"), fahrenheit));
            JSONArray days = new JSONArray(station.getJSONArray("daily").toString());
            for (int i = 0; i < days.length(); i++) {
                JSONObject day = days.getJSONObject(i);
                day.put("time", now - now % 86400 + i * 86400L)
                        .put("temperatureHigh", degrees(day.getDouble("temperatureHigh"), fahrenheit))
                        .put("temperatureLow", degrees(day.getDouble("temperatureLow"), fahrenheit));
            }
            return StubServer.Response.text(200, new JSONObject().put("latitude", lat).put("longitude", lon).put("currently", currently)
                    .put("daily", new JSONObject().put("data", days)).put("flags", new JSONObject().put("units", units)).toString());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static double degrees(double fahrenheit, boolean keep) {
        return keep ? fahrenheit : Math.round((fahrenheit - 32) * 50 / 9.0) / 10.0;
    }
}
