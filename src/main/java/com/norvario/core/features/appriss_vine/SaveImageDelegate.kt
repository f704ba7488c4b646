/*
 * On execute, shows a success toast, then inserts the first bitmap into the device media store,
 * titled with the current inmate's first large image value trimmed of leading and trailing
 * whitespace and control characters. It needs at least one bitmap and one image whose `large` is
 * non-null.
 */
package com.norvario.core.features.appriss_vine

import android.graphics.Bitmap
import android.provider.MediaStore
import com.norvario.core.transactions.Delegate

internal class SaveImageDelegate(
        private val fragment: ApprissVineDetailFragment,
        private val bitmaps: Array<Bitmap>
) : Delegate {
    override fun execute() {
        fragment.mAct.displayToast("Image saved successfully.")
        MediaStore.Images.Media.insertImage(fragment.mAct.contentResolver, bitmaps[0],
                fragment.inmate.images[0].large!!.trim { it <= ' ' }, "Downloaded from inmateSearch")
    }
}
