// Stand-in for com.google.maps.android:android-maps-utils clustering (the map renderer it draws on lives in Play services, absent here): only the members this app calls.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/** Something a ClusterManager can place and group on the map. */
public interface ClusterItem {
    LatLng getPosition();

    /** Marker title, or null. */
    String getTitle();

    /** Marker snippet, or null. */
    String getSnippet();
}
