package com.norvario.core.stub;

import android.location.Address;
import android.location.Geocoder;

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
            JSONObject best = WeatherEndpoints.nearestStation(latitude, longitude, 0.45 * 0.45);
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
