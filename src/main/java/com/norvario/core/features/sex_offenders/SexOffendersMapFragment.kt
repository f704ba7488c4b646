/*
 * Creates the MapView without saved state and waits for the map asynchronously. onMapReady reads
 * the "pins" and "county" args and builds a ClusterManager with OffenderClusterRenderer and
 * CustomInfoWindowAdapter. It routes camera-idle, marker and info-window clicks through the
 * manager, adds the pins that have a position, places the camera and clusters. The resume, pause
 * and destroy callbacks are forwarded to the MapView, which needs them.
 */
package com.norvario.core.features.sex_offenders

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.clustering.ClusterManager
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.models.OffenderWatchPin
import com.norvario.core.utility.OCVArgs
import java.util.Vector

/**
 * The offenders on a map, coloured by category and clustered, each with an info window (name,
 * address, photo) that opens the offender's details. The camera shows the county around its
 * centre, or the offenders when the county has no position.
 */
class SexOffendersMapFragment : OCVFragment(), OnMapReadyCallback {
    private var map: MapView? = null

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            return SexOffendersMapFragment().apply {
                setCoordinatorAct(activity)
                setArguments(Bundle().apply { putSerializable("args", args) })
            }
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.offender_watch_map
    }

    override fun onViewInflated() {
        map = findViewById(R.id.offender_map)
        // onCreate must reach the MapView before getMapAsync.
        map?.onCreate(null)
        map?.getMapAsync(this)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onMapReady(googleMap: GoogleMap) {
        val pins = arguments["pins"] as Vector<OffenderWatchPin>
        val county = arguments["county"] as OffenderWatchPin
        // The manager holds the pins and draws them through the renderer set next.
        val clusterManager = ClusterManager<OffenderWatchPin>(mAct, googleMap)
        clusterManager.renderer = OffenderClusterRenderer(mAct, googleMap, clusterManager, BitmapFactory.decodeResource(resources, R.drawable.pin), "CLUSTER")
        googleMap.setInfoWindowAdapter(CustomInfoWindowAdapter(mAct, pins))
        // The manager re-clusters when the camera stops, so zooming splits or merges clusters.
        googleMap.setOnCameraIdleListener(clusterManager)
        googleMap.setOnMarkerClickListener(clusterManager)
        googleMap.setOnInfoWindowClickListener(clusterManager)
        clusterManager.setOnClusterItemInfoWindowClickListener { SexOffendersListFragment.openDetail(this, it) }
        val bounds = LatLngBounds.Builder()
        // Counts the pins put into bounds, since LatLngBounds.Builder.build throws on an empty
        // builder.
        var located = 0
        for (pin in pins) {
            // Pins at 0,0 have no real location
            if (pin.latitude == 0.0 && pin.longitude == 0.0) continue
            clusterManager.addItem(pin)
            bounds.include(pin.position)
            located++
        }
        // A county at exactly 0,0 counts as having no position; otherwise zoom level 10 is centred
        // on it.
        if (county.latitude != 0.0 || county.longitude != 0.0) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(county.position, 10f))
        } else if (located > 0) {
            // Fits all located pins with no padding; with none located and no county position the
            // camera is left where it starts.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 0))
        }
        // Draws the added items now, without waiting for the first camera-idle event.
        clusterManager.cluster()
        finishLoading()
    }

    /**
     * MapView lifecycle forwarding; map is null if the view was never inflated.
     */
    override fun onResume() {
        super.onResume()
        map?.onResume()
    }

    override fun onPause() {
        super.onPause()
        map?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        map?.onDestroy()
    }

    override fun onClick(v: View?) {}
}
