// Stand-in for com.google.android.gms:play-services-maps (the renderer lives in Play services, absent here): only the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move, made by CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera. */
public final class CameraUpdate {
    /** Computes the new camera from the current one and the map view's size in pixels. */
    interface Step {
        CameraPosition apply(CameraPosition current, int width, int height, float density);
    }

    private final Step step;

    CameraUpdate(Step step) {
        this.step = step;
    }

    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        return step.apply(current, width, height, density);
    }
}
