package com.norvario.core.stub;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The endpoints of the stand-in back end that do work on its data (stubs/data) instead of serving
 * a file: the PIN check here, the others in one class per group of screens. answer() returns null
 * for every other request, which is then served from stubs/www.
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

    /** Whether the request is signed as the app signs: hash = SHA-256 (hex) of appID + time. */
    static boolean signed(StubServer.Request r, String appID) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((appID + r.param("time", "")).getBytes(StandardCharsets.UTF_8));
        StringBuilder hash = new StringBuilder();
        for (byte b : digest) hash.append(String.format("%02x", b));
        return hash.toString().equals(r.param("hash", ""));
    }

    static StubServer.Response json(int status, JSONObject body) {
        return StubServer.Response.text(status, body.toString());
    }

    static StubServer.Response answer(StubServer.Request r, String body) throws Exception {
        // PIN check: POST .../apps/pin/check/{pin}/{pinID}, checked against stubs/data/pins.json
        if (r.path.startsWith("/apps/pin/check/")) {
            String[] parts = r.path.substring("/apps/pin/check/".length()).split("/");
            String expected = parts.length == 2 ? data("pins.json").optString(parts[1], null) : null;
            return StubServer.Response.text(200, expected != null && expected.equals(parts[0]) ? "PIN verified" : "PIN not verified");
        }
        StubServer.Response response = SettingsEndpoints.answer(r);
        if (response == null) response = FormsEndpoints.answer(r);
        if (response == null) response = WeatherEndpoints.answer(r);
        if (response == null) response = BlogEndpoints.answer(r);
        if (response == null) response = InmateEndpoints.answer(r);
        return response;
    }
}
