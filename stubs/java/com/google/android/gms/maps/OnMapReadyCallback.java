// Stand-in for com.google.android.gms:play-services-maps (the renderer lives in Play services, absent here): only the members this app calls.
package com.google.android.gms.maps;

/** Receives the GoogleMap of a MapView, on the main thread, once it is ready. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
