package com.norvario.core.stub;

import android.location.Address;
import android.location.Geocoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the phone's geocoder (a network service of the platform, absent here): a position
 * within 50 km of a town of stubs/data/weather.json (its stations) is named after the nearest.
 */
@Implements(Geocoder.class)
public class PlaceGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        List<Address> found = new ArrayList<>();
        try {
            JSONArray towns = Endpoints.data("weather.json").getJSONArray("stations");
            JSONObject best = null;
            double nearest = 0.45 * 0.45;
            for (int i = 0; i < towns.length(); i++) {
                JSONObject t = towns.getJSONObject(i);
                double dx = (t.getDouble("longitude") - longitude) * Math.cos(Math.toRadians(latitude)), dy = t.getDouble("latitude") - latitude;
                if (dx * dx + dy * dy < nearest) {
                    nearest = dx * dx + dy * dy;
                    best = t;
                }
            }
            if (best != null && maxResults > 0) {
                Address address = new Address(Locale.getDefault());
                address.setLocality(best.getString("name"));
                address.setAdminArea(best.getString("region"));
                found.add(address);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return found;
    }
}
