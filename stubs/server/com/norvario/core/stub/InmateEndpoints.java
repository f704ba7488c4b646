package com.norvario.core.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The inmate search back ends over stubs/data/inmates.json: the paged, sorted inmate list and the
 * search (api-gateway.example), an inmate's charges (charges-api.example) and the status
 * notification registration (register-dev / register-prod), which checks its fields. Each asks for
 * an x-api-key header, as the gateway does.
 */
final class InmateEndpoints {
    static final int CHARGES_PAGE = 10;

    private InmateEndpoints() {}

    static StubServer.Response answer(StubServer.Request r) throws IOException {
        try {
            boolean gateway = r.host.equals("api-gateway.example") || r.host.equals("charges-api.example") || r.host.startsWith("register-");
            if (gateway && r.headers.getOrDefault("x-api-key", "").isEmpty()) return StubServer.Response.text(403, "{\"message\":\"Forbidden\"}");
            if (r.host.equals("api-gateway.example") && r.path.startsWith("/dev/apprissList")) return list(r);
            if (r.host.equals("api-gateway.example") && r.path.startsWith("/dev/apprissSearch")) return search(r);
            if (r.host.equals("charges-api.example") && r.path.startsWith("/dev/charges/")) return charges(r);
            if (r.host.startsWith("register-") && r.path.endsWith("/register")) return register(r);
            return null;
        } catch (JSONException | NumberFormatException e) {
            return StubServer.Response.text(400, "bad request: " + e.getMessage() + "\n");
        }
    }

    static List<JSONObject> inmates() throws IOException, JSONException {
        JSONArray entries = Endpoints.data("inmates.json").getJSONArray("entries");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) list.add(entries.getJSONObject(i));
        return list;
    }

    static long sec(JSONObject inmate) {
        JSONObject date = inmate.optJSONObject("date");
        return date == null ? 0 : date.optLong("sec");
    }

    /** One page of the inmates in the sort order (dateDesc, dateAsc, nameAZ, nameZA; dateDesc by default). */
    static StubServer.Response list(StubServer.Request r) throws IOException, JSONException {
        List<JSONObject> all = inmates();
        Comparator<JSONObject> byName = Comparator.comparing(i -> i.optString("title").toLowerCase(Locale.ROOT));
        Comparator<JSONObject> byDate = Comparator.comparingLong(InmateEndpoints::sec);
        switch (r.param("sort", "dateDesc")) {
            case "nameAZ": all.sort(byName); break;
            case "nameZA": all.sort(byName.reversed()); break;
            case "dateAsc": all.sort(byDate); break;
            default: all.sort(byDate.reversed());
        }
        int limit = Integer.parseInt(r.param("limit", "25"));
        int page = Integer.parseInt(r.param("page", "1"));
        if (limit < 1 || page < 1) return StubServer.Response.text(400, "bad page or limit\n");
        int from = Math.min((page - 1) * limit, all.size());
        int to = Math.min(from + limit, all.size());
        JSONObject pagination = new JSONObject().put("limit", limit).put("page", String.valueOf(page))
                .put("numEntries", to - from).put("totalInmates", all.size()).put("next", to < all.size());
        return StubServer.Response.text(200, new JSONObject().put("pagination", pagination)
                .put("entries", new JSONArray(all.subList(from, to))).toString());
    }

    /** The inmates whose name holds every word of q, or whose ID or booking number is q; no paging. */
    static StubServer.Response search(StubServer.Request r) throws IOException, JSONException {
        String q = r.param("q", "").trim().toLowerCase(Locale.ROOT);
        JSONArray found = new JSONArray();
        for (JSONObject inmate : q.isEmpty() ? new ArrayList<JSONObject>() : inmates()) {
            String name = inmate.optString("title").toLowerCase(Locale.ROOT);
            JSONObject entryId = inmate.optJSONObject("_id");
            boolean match = inmate.optString("inmateID").equalsIgnoreCase(q) || (entryId != null && entryId.optString("$id").equalsIgnoreCase(q));
            if (!match) {
                match = true;
                for (String word : q.split("[\\s,]+")) match &= name.contains(word);
            }
            if (match) found.put(inmate);
        }
        return StubServer.Response.text(200, new JSONObject().put("entries", found).toString());
    }

    static JSONObject find(String id, String siteId, String agencyId) throws IOException, JSONException {
        for (JSONObject inmate : inmates()) {
            JSONObject entryId = inmate.optJSONObject("_id");
            boolean same = id.equals(entryId != null ? entryId.optString("$id") : null) || id.equals(inmate.optString("inmateID"));
            if (same && inmate.optString("siteID").equals(siteId) && inmate.optString("agencyID").equals(agencyId)) return inmate;
        }
        return null;
    }

    /** A page of an inmate's charges as HTML in a JSON wrapper; "{}" when there are none. */
    static StubServer.Response charges(StubServer.Request r) throws IOException, JSONException {
        JSONObject inmate = find(r.path.substring("/dev/charges/".length()), r.param("siteId", ""), r.param("agencyId", ""));
        if (inmate == null) return StubServer.Response.text(404, "no such inmate\n");
        JSONArray charges = inmate.optJSONArray("charges");
        int total = charges == null ? 0 : charges.length();
        int page = Integer.parseInt(r.param("page", "1"));
        int from = (page - 1) * CHARGES_PAGE;
        if (total == 0 || page < 1 || from >= total) return StubServer.Response.text(200, "{}");
        StringBuilder html = new StringBuilder("<p><b>Charges (" + total + ")</b>");
        for (int i = from; i < Math.min(from + CHARGES_PAGE, total); i++) html.append("<br>").append(i + 1).append(". ").append(charges.getString(i));
        html.append("</p>");
        return StubServer.Response.text(200, "{\"page\":" + page + ",\"pages\":" + ((total + CHARGES_PAGE - 1) / CHARGES_PAGE)
                + ",\"total\":" + total + ",\"html\":\"" + html + "\"}");
    }

    /** Registers contacts for an inmate's status changes once every field checks out. */
    static StubServer.Response register(StubServer.Request r) throws IOException, JSONException {
        List<String> errors = new ArrayList<>();
        if (!r.method.equals("POST")) errors.add("POST required");
        if (find(r.param("offender_id", ""), r.param("siteId", ""), r.param("agencyId", "")) == null) errors.add("unknown offender");
        if (!r.param("pin", "").matches("\\d{4}")) errors.add("PIN must be 4 digits");
        JSONObject languages = new JSONObject(new String(Files.readAllBytes(
                StubServer.ROOT.resolve("cdn.vendor.example/ocvapps/ocv-files/vine-language-map.json")), StandardCharsets.UTF_8));
        boolean language = false;
        for (java.util.Iterator<String> it = languages.keys(); it.hasNext(); ) language |= languages.getString(it.next()).equals(r.param("language_cd", ""));
        if (!language) errors.add("unknown language");
        String email = r.param("email", null), sms = r.param("sms", null), phone = r.param("phone", null);
        if (email == null && sms == null && phone == null) errors.add("no contact");
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.add("bad email");
        for (String number : new String[]{sms, phone}) {
            if (number != null && number.replaceAll("\\D", "").length() < 7) errors.add("bad phone number");
        }
        if (!errors.isEmpty()) {
            return StubServer.Response.text(400, new JSONObject().put("statusCode", 400).put("message", String.join(", ", errors)).toString());
        }
        return StubServer.Response.text(200, new JSONObject().put("statusCode", 200).put("message", "Registered").toString());
    }
}
