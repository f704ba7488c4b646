// Stand-in for com.google.android.gms:play-services-maps (the renderer lives in Play services, absent here): only the members this app calls.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web Mercator projection between LatLng and map-view pixels for one camera and view size: the
 * world is 256dp wide at zoom 0 and doubles with each zoom level.
 */
public final class Projection {
    static final double TILE_DP = 256.0;
    private static final double MAX_LATITUDE = 85.05112878;

    private final int width;
    private final int height;
    private final double scale; // pixels per world unit
    private final double centerX;
    private final double centerY;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.width = width;
        this.height = height;
        this.scale = TILE_DP * density * Math.pow(2.0, camera.zoom);
        this.centerX = worldX(camera.target.longitude);
        this.centerY = worldY(camera.target.latitude);
    }

    public VisibleRegion getVisibleRegion() {
        double left = centerX - width / 2.0 / scale;
        double right = centerX + width / 2.0 / scale;
        double top = clamp01(centerY - height / 2.0 / scale);
        double bottom = clamp01(centerY + height / 2.0 / scale);
        double west;
        double east;
        if (right - left >= 1.0) {
            west = -180.0;
            east = 180.0;
        } else {
            west = longitude(left);
            east = longitude(right);
        }
        LatLng sw = new LatLng(latitude(bottom), west);
        LatLng ne = new LatLng(latitude(top), east);
        return new VisibleRegion(new LatLngBounds(sw, ne));
    }

    /** Pixel position of a point in the map view (the nearer copy of the world horizontally). */
    PointF toScreen(LatLng point) {
        double dx = worldX(point.longitude) - centerX;
        if (dx > 0.5) dx -= 1.0;
        if (dx < -0.5) dx += 1.0;
        double dy = worldY(point.latitude) - centerY;
        return new PointF((float) (width / 2.0 + dx * scale), (float) (height / 2.0 + dy * scale));
    }

    LatLng fromScreen(Point p) {
        double x = centerX + (p.x - width / 2.0) / scale;
        double y = clamp01(centerY + (p.y - height / 2.0) / scale);
        return new LatLng(latitude(y), longitude(x));
    }

    /** Longitude as a fraction of the world's width, 0 at -180. */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    static double worldY(double latitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    static double longitude(double worldX) {
        double lng = worldX * 360.0 - 180.0;
        return ((lng + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    }

    static double latitude(double worldY) {
        double n = Math.PI * (1.0 - 2.0 * worldY);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    private static double clamp01(double v) {
        return Math.max(0.0, Math.min(1.0, v));
    }
}
