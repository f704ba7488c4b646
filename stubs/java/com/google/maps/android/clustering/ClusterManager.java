// Stand-in for com.google.maps.android:android-maps-utils clustering (the map renderer it draws on lives in Play services, absent here): only the members this app calls.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps items and groups them by a grid of 100dp cells at the camera's zoom (Web Mercator), then
 * has its renderer draw the clusters. Register it as the map's camera-idle, marker-click and
 * info-window-click listener: it re-clusters when the zoom or the items changed and routes clicks
 * on item markers to its listeners.
 */
public class ClusterManager<T extends ClusterItem>
        implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener {

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        /** Return true to consume the click. */
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    private static final double GRID_DP = 100.0;
    private static final double TILE_DP = 256.0;

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterItemClickListener<T> itemClickListener;
    private OnClusterItemInfoWindowClickListener<T> itemInfoWindowClickListener;
    private float clusteredZoom = Float.NaN;
    private boolean itemsChanged;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    // ---- items ----

    public boolean addItem(T item) {
        itemsChanged = true;
        return items.add(item);
    }

    public void clearItems() {
        itemsChanged = true;
        items.clear();
    }

    /** The items held, in the order added. */
    public Collection<T> getItems() {
        return Collections.unmodifiableList(new ArrayList<>(items));
    }

    // ---- renderer and listeners ----

    public DefaultClusterRenderer<T> getRenderer() {
        return renderer;
    }

    /** Removes the old renderer's markers and re-clusters with the new one. */
    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        if (this.renderer != null) this.renderer.onRemove();
        this.renderer = renderer;
        cluster();
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        itemInfoWindowClickListener = listener;
    }

    // ---- clustering ----

    /** Groups the items at the map's current zoom and renders the result. */
    public void cluster() {
        if (map == null || renderer == null) return;
        float zoom = map.getCameraPosition().zoom;
        clusteredZoom = zoom;
        itemsChanged = false;
        double cell = GRID_DP / (TILE_DP * Math.pow(2.0, zoom)); // grid cell in world units
        Map<Long, List<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            LatLng p = item.getPosition();
            long col = (long) Math.floor(worldX(p.longitude) / cell);
            long row = (long) Math.floor(worldY(p.latitude) / cell);
            Long key = (col << 32) ^ (row & 0xFFFFFFFFL);
            List<T> members = cells.get(key);
            if (members == null) {
                members = new ArrayList<>();
                cells.put(key, members);
            }
            members.add(item);
        }
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        for (List<T> members : cells.values()) clusters.add(new GridCluster<>(members));
        renderer.onClustersChanged(clusters);
    }

    @Override
    public void onCameraIdle() {
        if (map == null) return;
        if (itemsChanged || map.getCameraPosition().zoom != clusteredZoom) cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = renderer != null ? renderer.getClusterItem(marker) : null;
        if (item != null && itemClickListener != null) return itemClickListener.onClusterItemClick(item);
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        T item = renderer != null ? renderer.getClusterItem(marker) : null;
        if (item != null && itemInfoWindowClickListener != null) {
            itemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
        }
    }

    private static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double worldY(double latitude) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    /** Items of one grid cell, positioned at their mean latitude/longitude. */
    private static final class GridCluster<T extends ClusterItem> implements Cluster<T> {
        private final List<T> items;
        private final LatLng position;

        GridCluster(List<T> items) {
            this.items = Collections.unmodifiableList(items);
            double lat = 0;
            double lng = 0;
            for (T item : items) {
                lat += item.getPosition().latitude;
                lng += item.getPosition().longitude;
            }
            this.position = new LatLng(lat / items.size(), lng / items.size());
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }

        @Override
        public String toString() {
            return "Cluster{position=" + position + ", size=" + items.size() + "}";
        }
    }
}
