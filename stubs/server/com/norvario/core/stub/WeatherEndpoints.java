/*
 * Answers forecast requests for one host: the path gives latitude and longitude, and an unsigned
 * request gets 403. Otherwise the nearest station in weather.json, by longitude-scaled degree
 * distance, supplies a copied reading. Its Fahrenheit temperatures become Celsius, rounded to one
 * decimal, unless the units are "us", and its times are set to now and to successive UTC
 * midnights.
 */
package com.norvario.core.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;

import static com.norvario.core.stub.Endpoints.data;
import static com.norvario.core.stub.Endpoints.signed;

/**
 * Stand-in endpoint of the weather forecast.
 */
final class WeatherEndpoints {
    private WeatherEndpoints() {}

    static StubServer.Response answer(StubServer.Request r) throws Exception {
        // Weather: GET https://api.weather-host.example/forecast/{lat}/{lon}?units=...&appID=...&hash=...&time=...
        if (r.host.equals("api.weather-host.example") && r.path.startsWith("/forecast/")) return forecast(r);
        return null;
    }

    /** The station of stubs/data/weather.json nearest to the position, within sqrt(maxDist2) degrees (else null). */
    static JSONObject nearestStation(double lat, double lon, double maxDist2) throws IOException, JSONException {
        JSONArray stations = data("weather.json").getJSONArray("stations");
        JSONObject station = null;
        for (int i = 0; i < stations.length(); i++) {
            JSONObject s = stations.getJSONObject(i);
            double dx = (s.getDouble("longitude") - lon) * Math.cos(Math.toRadians(lat)), dy = s.getDouble("latitude") - lat;
            if (dx * dx + dy * dy < maxDist2) {
                maxDist2 = dx * dx + dy * dy;
                station = s;
            }
        }
        return station;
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
            if (!signed(r, r.param("appID", ""))) return StubServer.Response.text(403, "{\"error\":\"The request is not signed.\"}");
            JSONObject station = nearestStation(lat, lon, Double.MAX_VALUE);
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
