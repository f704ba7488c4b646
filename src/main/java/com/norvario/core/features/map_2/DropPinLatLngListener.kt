/*
 * Shows a dialog where the user types a latitude and longitude, then turns valid input into a user
 * pin on the fragment's map. The drop button parses and range-checks both fields, adds the pin to
 * the fragment's markers, redraws the clusters and closes the dialog; any failure leaves the
 * dialog open with a toast. All views come from the inflated layout, so every lookup assumes the
 * layout holds that id.
 */
package com.norvario.core.features.map_2

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import com.norvario.core.R
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.OCVMap.Pin

internal class DropPinLatLngListener(private val owner: DropPinClickListener) : View.OnClickListener {
    override fun onClick(v: View) {
        val scrollView = LayoutInflater.from(owner.fragment.mAct).inflate(
            R.layout.dialog_drop_pin_latlng,
            null, false
        ) as ScrollView
        // The !! makes a missing id fail here, at dialog creation, rather than later on a click.
        val latSelector = scrollView.findViewById<EditText>(R.id.drop_pin_lat_selector)!!
        val longSelector = scrollView.findViewById<EditText>(R.id.drop_pin_long_selector)!!
        val latlngInputContainer = scrollView.findViewById<LinearLayout>(R.id.latlng_input_container)!!
        val dropButton = scrollView.findViewById<Button>(R.id.drop_pin_latlng_drop)!!
        val cancelButton = scrollView.findViewById<Button>(R.id.drop_pin_latlng_cancel)!!
        // The two buttons and the input background are tinted with the app color before the dialog
        // is shown.
        owner.fragment!!.mAct.updateBGToAppColor(cancelButton)
        owner.fragment!!.mAct.updateBGToAppColor(dropButton)
        owner.fragment!!.mAct.updateBGToAppColor(
            scrollView.findViewById(R.id.latlng_input_background)
        )
        dropButton.setOnClickListener(View.OnClickListener {
            // If either field is empty or not a number, a toast is shown and the dialog stays open.
            if (latSelector.text.toString().toDoubleOrNull() == null ||
                longSelector.text.toString().toDoubleOrNull() == null
            ) {
                Toast.makeText(
                    owner.fragment.context, "Fill in the latitude and/or longitude.",
                    Toast.LENGTH_LONG
                ).show()
                return@OnClickListener
            }
            val userPin: Pin = Pin()
            userPin.name = "User Pin"
            userPin.latitude = latSelector.text.toString().toDouble()
            userPin.longitude = longSelector.text.toString().toDouble()
            // Pins of this type are skipped by the fragment's cluster click handlers, so they open
            // no detail view.
            userPin.pinTypeName = "userGenerated"
            // Parsing accepts any double, so range is checked separately; "91" parses but fails
            // here, inclusive limits let 90 and -180 through.
            if (-90 <= userPin.latitude &&
                userPin.latitude <= 90 && -180 <= userPin.longitude &&
                userPin.longitude <= 180
            ) {
                owner.fragment.markers.add(userPin)
                latlngInputContainer.visibility = View.GONE
                // Drawn markers are removed before setUpClusterer rebuilds them; while filtering,
                // only the filtered list is drawn, so the new pin shows only if that list holds
                // it.
                owner.fragment.gMap?.clear()
                if (owner.fragment.ocvMap.filtering &&
                    owner.fragment.ocvMap.filteredPins != null
                ) {
                    owner.fragment.setUpClusterer(
                        owner.fragment.gMap!!, owner.fragment.ocvMap.filteredPins!!
                    )
                } else {
                    owner.fragment.setUpClusterer(owner.fragment.gMap!!, owner.fragment.markers)
                }
                // The dialog closes only on success; the out-of-range branch keeps it open for
                // correction.
                OCVDialog.dismiss()
            } else {
                Toast.makeText(
                    owner.fragment.context, "Latitude or Longitude out of bounds!", Toast.LENGTH_LONG
                ).show()
            }
        })
        cancelButton.setOnClickListener(DropPinCancelListener())
        OCVDialog.dismiss()
        OCVDialog.createDialog(
            owner.fragment!!.mAct, "Drop Pin by Latitude/Longitude", scrollView
        )
    }
}
