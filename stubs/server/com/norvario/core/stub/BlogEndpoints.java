package com.norvario.core.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.norvario.core.stub.Endpoints.data;
import static com.norvario.core.stub.Endpoints.signed;

/**
 * Stand-in endpoints of the blog API and the push service back end.
 */
final class BlogEndpoints {
    private BlogEndpoints() {}

    static StubServer.Response answer(StubServer.Request r) throws Exception {
        // Blog API: GET blog-api.example/dev/paginatedBlog/ and /dev/paginatedSearch/, over stubs/data/blogs.json
        if (r.host.equals("blog-api.example") && r.path.startsWith("/dev/paginated")) return blog(r);
        // Push API: GET/POST api.northwind.example/apps/push/{2|3}/channels|register|history/...
        if (r.host.equals("api.northwind.example") && r.path.startsWith("/apps/push/")) return push(r);
        return null;
    }

    /**
     * One page (page, limit) of a blog (blogKey) of a type (normal, rtjb, ...) in a sort (dateDesc,
     * dateAsc, nameAZ, nameZA), or all its entries matching q. Blog "push" is the app's push
     * history.
     */
    static StubServer.Response blog(StubServer.Request r) throws IOException, JSONException {
        String key = r.param("blogKey", "");
        JSONObject blogs = data("blogs.json").optJSONObject(r.param("type", "normal"));
        JSONArray blog = key.equals("push") ? pushHistory(data("push.json").optJSONObject(r.param("appID", "")), null, true) : blogs != null ? blogs.optJSONArray(key) : null;
        List<JSONObject> entries = new ArrayList<>();
        for (int i = 0; blog != null && i < blog.length(); i++) entries.add(blog.getJSONObject(i));
        boolean search = r.path.startsWith("/dev/paginatedSearch");
        if (search) {
            String q = r.param("q", "").toLowerCase();
            entries.removeIf(e -> !(e.optString("title") + " " + e.optString("content")).toLowerCase().contains(q));
        }
        Comparator<JSONObject> byDate = Comparator.comparingLong(e -> e.optJSONObject("date") != null ? e.optJSONObject("date").optLong("sec") : 0);
        Comparator<JSONObject> byName = Comparator.comparing(e -> e.optString("title").toLowerCase());
        String sort = r.param("sort", "dateDesc");
        entries.sort(sort.equals("dateAsc") ? byDate : sort.equals("nameAZ") ? byName : sort.equals("nameZA") ? byName.reversed() : byDate.reversed());
        int total = entries.size();
        int limit = search ? Math.max(total, 1) : Math.max(Integer.parseInt(r.param("limit", "25")), 1);
        int page = search ? 1 : Math.max(Integer.parseInt(r.param("page", "1")), 1);
        int from = Math.min((page - 1) * limit, total), to = Math.min(from + limit, total);
        JSONObject pagination = new JSONObject().put("limit", limit).put("page", String.valueOf(page)).put("numEntries", to - from)
                .put("totalEntries", total).put("count", total).put("pages", (total + limit - 1) / limit).put("next", to < total);
        return StubServer.Response.text(200, new JSONObject().put("pagination", pagination).put("entries", new JSONArray(entries.subList(from, to))).toString());
    }

    /** Channel IDs registered by push token. */
    static final Map<String, Set<String>> REGISTRATIONS = new HashMap<>();

    static StubServer.Response push(StubServer.Request r) throws IOException, JSONException, NoSuchAlgorithmException {
        String[] parts = r.path.split("/");
        if (parts.length < 5) return null;
        String version = parts[3], token = r.param("token", ""), appID = parts.length > 5 ? parts[5] : r.param("appID", "");
        JSONObject app = data("push.json").optJSONObject(appID);
        if (app == null) return StubServer.Response.text(404, "{\"error\":\"unknown app\"}");
        Set<String> registered = REGISTRATIONS.computeIfAbsent(token, t -> new LinkedHashSet<>());
        JSONArray channels = app.getJSONArray("channels");
        switch (parts[4]) {
            case "channels": {
                JSONArray data = new JSONArray();
                for (int i = 0; i < channels.length(); i++) {
                    JSONObject channel = new JSONObject(channels.getJSONObject(i).toString());
                    data.put(channel.put("registered", registered.contains(channel.getString("channelID"))));
                }
                return StubServer.Response.text(200, new JSONObject().put("data", data).toString());
            }
            case "register": {
                String channelID = r.param("channelID", "");
                if (token.isEmpty() || channelTitle(channels, channelID) == null) return StubServer.Response.text(400, "{\"error\":\"unknown channel or no token\"}");
                if (Boolean.parseBoolean(r.param("register", "false"))) registered.add(channelID); else registered.remove(channelID);
                return StubServer.Response.text(200, new JSONObject().put("success", true).put("registered", registered.contains(channelID)).toString());
            }
            case "history": {
                if (!signed(r, appID)) return StubServer.Response.text(403, "{\"error\":\"bad signature\"}");
                // Version 2 returns the whole history; version 3 the pushes of the token's channels, as blog entries
                return StubServer.Response.text(200, version.equals("2") ? new JSONObject().put("data", pushHistory(app, null, false)).toString()
                        : pushHistory(app, registered, true).toString());
            }
        }
        return null;
    }

    static String channelTitle(JSONArray channels, String channelID) throws JSONException {
        for (int i = 0; i < channels.length(); i++) {
            if (channels.getJSONObject(i).getString("channelID").equals(channelID)) return channels.getJSONObject(i).getString("channelTitle");
        }
        return null;
    }

    /**
     * The pushes sent, newest first, each dated minutesAgo before now: as the push history
     * ({channelTitle, push, description, epoch, ...}) or as blog entries, of an app of push.json
     * (null: none) and of the given channels (null: all).
     */
    static JSONArray pushHistory(JSONObject app, Set<String> channelIDs, boolean asBlog) throws JSONException {
        JSONArray result = new JSONArray();
        if (app == null) return result;
        JSONArray history = app.getJSONArray("history");
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < history.length(); i++) {
            JSONObject push = history.getJSONObject(i);
            if (channelIDs != null && !channelIDs.contains(push.getString("channel"))) continue;
            String channel = channelTitle(app.getJSONArray("channels"), push.getString("channel"));
            JSONObject id = new JSONObject().put("$id", push.getString("id"));
            long epoch = now - push.getLong("minutesAgo") * 60;
            result.put(asBlog
                    ? new JSONObject().put("_id", id).put("title", "[" + channel + "] " + push.getString("push")).put("content", push.optString("description"))
                        .put("date", new JSONObject().put("sec", epoch).put("usec", 0)).put("images", push.optJSONArray("images") != null ? push.getJSONArray("images") : new JSONArray())
                    : new JSONObject(push.toString()).put("_id", id).put("channelTitle", channel).put("epoch", epoch));
        }
        return result;
    }
}
