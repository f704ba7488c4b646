package com.norvario.core.features.map_2

import android.view.View
import com.norvario.core.dialog.DialogItem
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.transactions.Delegate
import com.norvario.core.utility.OCVArgs

/**
 * Asks how to drop a user pin: at a place found by search, or at typed coordinates.
 */
class DropPinClickListener(val fragment: MapViewFragment2) : View.OnClickListener {
    override fun onClick(v: View) {
        OCVDialog.createDialog(fragment.mAct, OCVArgs("title", "Drop Pin"),
            DialogItem("Search for a Place", Delegate { DropPinAutocompleteListener(this).onClick(v) }),
            DialogItem("Enter Latitude/Longitude", Delegate { DropPinLatLngListener(this).onClick(v) }))
    }
}
