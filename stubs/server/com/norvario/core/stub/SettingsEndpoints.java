package com.norvario.core.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.norvario.core.stub.Endpoints.data;
import static com.norvario.core.stub.Endpoints.json;

/**
 * Stand-in endpoints of the settings and feed screens: the feature-version submission and the video playlist.
 */
final class SettingsEndpoints {
    private SettingsEndpoints() {}

    static StubServer.Response answer(StubServer.Request r) throws Exception {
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
        return null;
    }
}
