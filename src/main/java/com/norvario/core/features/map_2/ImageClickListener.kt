/*
 * Opens a dialog with the large image at this position among the images of the pin passed in the
 * detail page's "item" argument.
 */
package com.norvario.core.features.map_2

import android.view.View
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.OCVMap

/**
 * Shows a pin's image full size.
 */
class ImageClickListener(private val fragment: MapDetailViewFragment2, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        OCVDialog.createImageDialog(fragment.mAct, (fragment.arguments["item"] as OCVMap.Pin).images[position].large)
    }
}
