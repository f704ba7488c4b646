/*
 * Starts the Places autocomplete overlay, asking only for a place's coordinates, and leaves a
 * callback on the fragment that turns the chosen place into a user pin. The callback is stored in
 * del before the activity starts because the fragment's onActivityResult later calls del with the
 * picked LatLng.
 */
package com.norvario.core.features.map_2

import android.content.Intent
import android.view.View
import android.widget.Toast
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.OCVMap.Pin
import java.util.Arrays

internal class DropPinAutocompleteListener(private val owner: DropPinClickListener) : View.OnClickListener {
    override fun onClick(v: View) {
        OCVDialog.dismiss()
        // LAT_LNG is the only field requested, so the result's latLng is the only place data the
        // callback can rely on.
        var fields: List<Place.Field?>? = Arrays.asList(Place.Field.LAT_LNG)
        val intent: Intent = Autocomplete.IntentBuilder(
            AutocompleteActivityMode.OVERLAY, fields
        ).build(owner.fragment!!.mAct)
        // The pin is typed "userGenerated", which the fragment's cluster click handlers skip, so
        // tapping it opens no detail; bounds are inclusive, e.g. latitude 90 passes while 90.5
        // shows the toast.
        owner.fragment!!.del = { latlng: LatLng ->
            val userPin: Pin = Pin()
            userPin.name = "User Pin"
            userPin.latitude = latlng.latitude
            userPin.longitude = latlng.longitude
            userPin.pinTypeName = "userGenerated"
            if (-90 <= userPin.latitude &&
                userPin.latitude <= 90 && -180 <= userPin.longitude &&
                userPin.longitude <= 180
            ) {
                owner.fragment.markers.add(userPin)
                // Markers already drawn are removed so setUpClusterer redraws from an empty map.
                owner.fragment.gMap?.clear()
                // While a filter is active only the filtered list is drawn, so the new pin appears
                // only if that list holds it.
                if (owner.fragment.ocvMap.filtering &&
                    owner.fragment.ocvMap.filteredPins != null
                ) {
                    owner.fragment.setUpClusterer(
                        owner.fragment.gMap!!, owner.fragment.ocvMap.filteredPins!!
                    )
                } else {
                    owner.fragment.setUpClusterer(owner.fragment.gMap!!, owner.fragment.markers)
                }
            } else {
                Toast.makeText(
                    owner.fragment.context, "Latitude or Longitude out of bounds!", Toast.LENGTH_LONG
                ).show()
            }
        }
        // The fragment's onActivityResult handles the result and forwards the place to del.
        owner.fragment!!.startActivityForResult(intent, 9090)
    }
}
