// Stand-in for com.google.maps.android:android-maps-utils clustering (the map renderer it draws on lives in Play services, absent here): only the members this app calls.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

/** A group of nearby items, placed at their mean position. */
public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
