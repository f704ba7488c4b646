/*
 * Obtains the device position from every enabled LocationManager provider, once the permission for
 * code 41 is held, as continuous updates, a single fresh fix or the newest cached fix. Each fix
 * passes through update, which stores latLon, writes the coordinates into the APICoordinator
 * singleton and informs each registered delegate. getLastLocation calls notFound when permission
 * or a cached fix is missing, and getLocation only when permission is. Callbacks arrive on the
 * main looper.
 */
package com.norvario.core.base.coordinators;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.transactions.LocationUpdateDelegate;

import java.util.Vector;

/**
 * The device's position: asked from the location providers when permission is held, kept as
 * latLon, passed to the APICoordinator and to the registered delegates.
 */
public class LocationCoordinator {

    private final CoordinatorActivity activity;
    /**
     * Synchronized; addLocationUpdateDelegate refuses duplicates.
     */
    private final Vector<LocationUpdateDelegate> delegates = new Vector<>();
    /**
     * Null until the first fix.
     */
    private Pair<Double, Double> latLon = null;

    public LocationCoordinator(CoordinatorActivity activity) {
        this.activity = activity;
    }

    public Pair<Double, Double> getLatLon() {
        return latLon;
    }

    public void addLocationUpdateDelegate(LocationUpdateDelegate delegate) {
        if (!delegates.contains(delegate)) delegates.add(delegate);
    }

    /**
     * Keeps the delegates informed while the position changes (once permission is held).
     */
    @SuppressLint("MissingPermission")
    public void askForLocation() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Without permission this returns quietly, while the two one-shot methods report notFound.
        if (manager == null || !activity.permissionCoordinator.hasPermission(41)) return;
        // Each provider reports at most every 60 s and only after 100 m of movement, all into the
        // shared following listener.
        for (String provider : manager.getProviders(true)) manager.requestLocationUpdates(provider, 60000, 100, following, Looper.getMainLooper());
    }

    /**
     * Asks every enabled provider for one fix; the first fix updates the position.
     */
    @SuppressLint("MissingPermission")
    public void getLocation() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !activity.permissionCoordinator.hasPermission(41)) {
            notFound();
            return;
        }
        for (String provider : manager.getProviders(true)) {
            // Each provider gets its own listener with no time or distance limit, and each removes
            // itself after its first fix, so with two providers update can run twice.
            manager.requestLocationUpdates(provider, 0, 0, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    manager.removeUpdates(this);
                    update(location);
                }

                @Override
                public void onStatusChanged(String p, int status, Bundle extras) { }

                @Override
                public void onProviderEnabled(String p) { }

                @Override
                public void onProviderDisabled(String p) { }
            }, Looper.getMainLooper());
        }
    }

    /**
     * The newest position any provider already knows, if there is one.
     */
    @SuppressLint("MissingPermission")
    public void getLastLocation() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !activity.permissionCoordinator.hasPermission(41)) {
            notFound();
            return;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // Keeps the fix with the latest timestamp, e.g. 5000 over 3000, regardless of
            // accuracy.
            if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
        }
        if (best != null) {
            update(best);
        } else {
            notFound();
        }
    }

    private void update(Location location) {
        latLon = new Pair<>(location.getLatitude(), location.getLongitude());
        APICoordinator.getInstance().setLat(location.getLatitude());
        APICoordinator.getInstance().setLon(location.getLongitude());
        // Iterates a copy, so a delegate that registers another during the callback does not
        // disturb the loop.
        for (LocationUpdateDelegate delegate : new Vector<>(delegates)) {
            delegate.onLocationChanged(location.getLatitude(), location.getLongitude());
        }
    }

    private void notFound() {
        for (LocationUpdateDelegate delegate : new Vector<>(delegates)) delegate.onLocationNotFound();
    }

    /**
     * The same listener object is passed on every askForLocation call.
     */
    private final LocationListener following = this::update;
}
