/*
 * Builds the inner view of a Google Maps info window for an offender marker. The adapter inflates
 * a fresh layout on each call and fills it with the marker's title and snippet. It then loads a
 * badge image with Glide from the first image of each pin in the shared vector whose title equals
 * the marker's title.
 */
package com.norvario.core.features.sex_offenders

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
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
     * Returning null keeps the map's default window frame, so the map calls getInfoContents for
     * the inner view only.
     */
    override fun getInfoWindow(marker: Marker?): View? {
        return null
    }

    override fun getInfoContents(marker: Marker?): View {
        // The view is inflated without a parent because the map measures and draws it itself.
        val v = LayoutInflater.from(context).inflate(R.layout.offender_watch_infowindow, null)

        val title = v.findViewById<TextView>(R.id.title)!!
        title.text = marker!!.title

        val info = v.findViewById<TextView>(R.id.snippet)!!
        info.text = marker.snippet

        val img = v.findViewById<ImageView>(R.id.badge)!!
        // Pins are matched by title alone. If several pins share a title, each one starts a load
        // into the same badge, and Glide replaces the earlier request on that view, so the last
        // matching pin wins.
        for (i in pins)
            if (i.title == marker.title)
                // A pin without images leaves the badge empty. The map draws the window once,
                // so it is shown again when the image arrives; from the memory cache the image is
                // there at once.
                Glide.with(context!!).load(i.images.getOrNull(0)).listener(object : RequestListener<Drawable> {
                    // Returning false lets Glide finish the failure on its own, so the badge stays
                    // empty.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean) = false

                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        // Reopening the window calls getInfoContents again, and that second load
                        // comes from the memory cache, so the check stops it from reopening a
                        // third time. The isInfoWindowShown check keeps a window the user has
                        // closed from popping back.
                        if (dataSource != DataSource.MEMORY_CACHE && marker.isInfoWindowShown) marker.showInfoWindow()
                        return false
                    }
                }).into(img)

        return v
    }
}
