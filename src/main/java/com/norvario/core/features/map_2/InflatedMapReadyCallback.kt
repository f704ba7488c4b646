package com.norvario.core.features.map_2

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback

/**
 * The first map of the inflated view: the page's own location button replaces the map's, and the
 * radar follows the camera.
 */
class InflatedMapReadyCallback(private val fragment: MapViewFragment2) : OnMapReadyCallback {
    override fun onMapReady(googleMap: GoogleMap) {
        fragment.gMap = googleMap
        googleMap.uiSettings.isMyLocationButtonEnabled = false
        googleMap.setOnCameraIdleListener(CameraIdleListener(fragment))
    }
}
