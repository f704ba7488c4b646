// Stand-in for com.google.android.libraries.places:places (the served artifact lacks the API this app calls): only the members this app calls.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/** A chosen place; only its location is carried. */
public final class Place {
    /** Place data a caller may ask for. */
    public enum Field {
        LAT_LNG
    }

    private final LatLng latLng;

    public Place(LatLng latLng) {
        this.latLng = latLng;
    }

    /** The place's location, or null when it was not supplied. */
    public LatLng getLatLng() {
        return latLng;
    }
}
