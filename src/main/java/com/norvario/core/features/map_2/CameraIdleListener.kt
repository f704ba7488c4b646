package com.norvario.core.features.map_2

import com.bumptech.glide.Glide
import com.google.android.gms.maps.GoogleMap

/**
 * Once the camera settles, loads the weather radar image for the region in view (maps that show
 * radar only).
 */
class CameraIdleListener(private val fragment: MapViewFragment2) : GoogleMap.OnCameraIdleListener {
    override fun onCameraIdle() {
        val gMap = fragment.gMap ?: return
        if (fragment.ocvMap.showsWeatherRadar && fragment.isAdded && fragment.radar != null) {
            Glide.with(fragment).load(fragment.getRadarUrl(gMap.projection.visibleRegion.latLngBounds)).into(fragment.radar!!)
        }
    }
}
