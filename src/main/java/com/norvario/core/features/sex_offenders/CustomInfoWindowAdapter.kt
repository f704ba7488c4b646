package com.norvario.core.features.sex_offenders

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.norvario.core.R
import com.norvario.core.models.OffenderWatchPin
import java.util.Vector

@SuppressLint("InflateParams")
class CustomInfoWindowAdapter(
    val context: Context?,
    private val pins: Vector<OffenderWatchPin>
) : GoogleMap.InfoWindowAdapter {

    /**
     * Returning null makes the map keep its default window frame and call getInfoContents for the
     * inner view.
     */
    override fun getInfoWindow(marker: Marker?): View? {
        return null
    }

    override fun getInfoContents(marker: Marker?): View {
        val v = LayoutInflater.from(context).inflate(R.layout.offender_watch_infowindow, null)

        val title = v.findViewById<TextView>(R.id.title)!!
        title.text = marker!!.title

        val info = v.findViewById<TextView>(R.id.snippet)!!
        info.text = marker.snippet

        val img = v.findViewById<ImageView>(R.id.badge)!!
        // Every pin whose title matches loads its first image into the badge. With no match, the
        // badge stays as inflated.
        for (i in pins)
            if (i.title == marker.title)
                // Assumes a matching pin has at least one image.
                Glide.with(context!!).load(i.images[0]).into(img)

        return v
    }
}
