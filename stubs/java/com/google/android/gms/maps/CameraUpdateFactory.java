// Stand-in for com.google.android.gms:play-services-maps (the renderer lives in Play services, absent here): only the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Makes CameraUpdates. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Centers on latLng, keeping the zoom. */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((current, w, h, density) -> new CameraPosition(latLng, current.zoom));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((current, w, h, density) -> new CameraPosition(latLng, zoom));
    }

    /**
     * Centers on the bounds at the largest zoom that fits them inside the view less padding (pixels)
     * on each side. A single-point bounds zooms in as far as the map allows.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, w, h, density) -> {
            double west = Projection.worldX(bounds.southwest.longitude);
            double east = Projection.worldX(bounds.northeast.longitude);
            if (east < west) east += 1.0; // crosses the antimeridian
            double north = Projection.worldY(bounds.northeast.latitude);
            double south = Projection.worldY(bounds.southwest.latitude);
            double spanX = east - west;
            double spanY = south - north;
            double availW = Math.max(1, w - 2 * padding);
            double availH = Math.max(1, h - 2 * padding);
            double tile = Projection.TILE_DP * density;
            double zoom = Double.POSITIVE_INFINITY;
            if (spanX > 0) zoom = Math.min(zoom, log2(availW / (spanX * tile)));
            if (spanY > 0) zoom = Math.min(zoom, log2(availH / (spanY * tile)));
            if (Double.isInfinite(zoom)) zoom = GoogleMap.MAX_ZOOM;
            zoom = Math.floor(zoom * 1000.0) / 1000.0; // round down so float precision never crops the bounds
            LatLng center = new LatLng(Projection.latitude((north + south) / 2.0),
                    Projection.longitude((west + east) / 2.0));
            return new CameraPosition(center, (float) zoom);
        });
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2.0);
    }
}
