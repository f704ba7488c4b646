/*
 * Draws map pins through the clustering library, giving each marker the pin's title, its position
 * and an icon built from its pin type. The caller can turn grouping off, so that every pin is
 * drawn on its own.
 */
package com.norvario.core.features.map_2

import android.content.Context

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.norvario.core.models.OCVMap

class MapClusterRenderer(var context: Context, var map: GoogleMap, var clusterManager: ClusterManager<OCVMap.Pin>, private val ocvMap: OCVMap): DefaultClusterRenderer<OCVMap.Pin>(context, map, clusterManager) {
    private var useCluster = true

    /**
     * The icon bitmap comes from the pin type that ocvMap resolves from the pin's pinTypeName,
     * built with the context's resources.
     */
    override fun onBeforeClusterItemRendered(marker: OCVMap.Pin, markerOptions: MarkerOptions) {
        super.onBeforeClusterItemRendered(marker, markerOptions)
        markerOptions.apply {
            title(marker.title)
            position(marker.position)
            icon(BitmapDescriptorFactory.fromBitmap(OCVMap.PinType.getMarker(
                    ocvMap.getPinType(marker.pinTypeName),
                    context.resources
            )))
        }
    }

    fun useClustering(cluster: Boolean) {
        useCluster = cluster
    }

    /**
     * With clustering off this returns false for every cluster, so its pins are rendered singly.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<OCVMap.Pin>?): Boolean {
        return if (useCluster) {
            super.shouldRenderAsCluster(cluster)
        } else {
            false
        }
    }
}
