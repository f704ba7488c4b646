/*
 * Draws offender pins with the map clustering library. Each lone pin gets a bitmap icon tinted by
 * its subtitle category, and any group of two or more is drawn as a cluster in one fixed color.
 * Both colors are looked up in one map of category keys to hex strings. The color constructor
 * argument picks the cluster entry.
 */
package com.norvario.core.features.sex_offenders

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.Paint
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.norvario.core.R
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.models.OffenderWatchPin

class OffenderClusterRenderer(
    val context: CoordinatorActivity,
    val map: GoogleMap,
    clusterManager: ClusterManager<OffenderWatchPin>,
    private val referencePin: Bitmap,
    val color: String
) : DefaultClusterRenderer<OffenderWatchPin>(context, map, clusterManager) {

    // define colors for pins
    private val ColorMap = mapOf(
        "ONE" to "#2892D7", // blue
        "TWO" to "#3E6680", // slate
        "THREE" to "#000B3A", // dark blue
        "SOO" to "#E89005", // orange
        "SP" to "#D84A05", // orange red
        "ASOO" to "#FF0000", // red
        "DEFAULT" to "#121212", // black
        "CLUSTER" to "#ff5c46" // lighter red
    )

    override fun onBeforeClusterItemRendered(marker: OffenderWatchPin, markerOptions: MarkerOptions) {
        // init site markers
        super.onBeforeClusterItemRendered(marker, markerOptions)
        markerOptions.title(marker.title)
        markerOptions.position(marker.position)
        // A new icon bitmap is built for every item that is rendered. No icon is shared between
        // markers.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getIcon(marker.subtitle)))
    }

    /**
     * A single pin stays a plain marker, while two pins, even at the same spot, already merge into
     * a cluster.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<OffenderWatchPin>?): Boolean {
        // determines when a cluster can appear
        return cluster!!.size > 1
    }

    /**
     * clusterSize is ignored, so clusters of any size get the same color.
     */
    override fun getColor(clusterSize: Int): Int {
        // sets the color for all clusters
        return Color.parseColor(ColorMap[color])
    }

    fun getIcon(subtitle: String): Bitmap {
        // create stencil from pin size
        val markerBitmap = referencePin.copy(referencePin.config!!, true)

        // create crime specific pin color
        val markerPaint = Paint()
        // The lighting filter multiplies each channel by the category color and adds 1. A white
        // pixel under #2892D7 becomes 0x29, 0x93, 0xD8, while black areas stay near black.
        markerPaint.colorFilter = LightingColorFilter(getColorFromSubtitle(subtitle), 1)
        val markerCanvas = Canvas(markerBitmap)
        // Drawing the bitmap onto its own canvas applies the tint in place.
        markerCanvas.drawBitmap(markerBitmap, 0f, 0f, markerPaint)

        // create reference pin symbol
        val symbolBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.profile_w)
        val symbolPaint = Paint()
        // Multiplying by white keeps the symbol's own colors and only adds 1 to each channel.
        symbolPaint.colorFilter = LightingColorFilter(Color.parseColor("#FFFFFF"), 1)
        // Integer halves center the symbol: a 100 px canvas with a 40 px symbol gives x = 30. The
        // symbol is then lifted 5 dp above the vertical middle.
        markerCanvas.drawBitmap(
            symbolBitmap,
            (markerCanvas.width / 2 - symbolBitmap.width / 2).toFloat(),
            (markerCanvas.height / 2 - symbolBitmap.height / 2).toFloat() - context.getDP(5),
            symbolPaint
        )

        // scale the pin bitmap and return
        val pinSize = context.getDP(50)
        // The pin is forced to a 50 dp square whatever the reference aspect ratio, and it is
        // scaled without filtering.
        val pin = Bitmap.createScaledBitmap(markerBitmap, pinSize, pinSize, false)

        // free up memory
        markerBitmap.recycle()

        return pin
    }

    /**
     * Matching is exact. The Pre AWA and Tier variants share the SOO/SP/ASOO and ONE/TWO/THREE
     * colors, and any other text, including a case difference, falls to DEFAULT.
     */
    fun getColorFromSubtitle(subtitle: String): Int {
        // get the category for the colorMap lookup
        val category = when (subtitle) {
            "Level One" -> "ONE"
            "Level Two" -> "TWO"
            "Level Three" -> "THREE"
            "Sexually Oriented Offender" -> "SOO"
            "Sexual Predator" -> "SP"
            "Aggravated Sexually Oriented Offense" -> "ASOO"
            "(Pre AWA) Sexually Oriented Offender" -> "SOO"
            "(Pre AWA) Sexual Predator" -> "SP"
            "(Pre AWA) Aggravated Sexually Oriented Offense" -> "ASOO"
            "Tier I Sex Offender" -> "ONE"
            "Tier II Sex Offender" -> "TWO"
            "Tier III Sex Offender" -> "THREE"
            else -> "DEFAULT"
        }
        // For example, "Tier II Sex Offender" maps to "TWO", which gives #3E6680.
        return Color.parseColor(ColorMap[category])
    }
}
