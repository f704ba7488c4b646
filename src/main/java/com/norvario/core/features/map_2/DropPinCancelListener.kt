package com.norvario.core.features.map_2

import android.view.View
import com.norvario.core.dialog.OCVDialog

/**
 * Closes the drop-pin dialog without a pin.
 */
class DropPinCancelListener : View.OnClickListener {
    override fun onClick(v: View) {
        OCVDialog.dismiss()
    }
}
