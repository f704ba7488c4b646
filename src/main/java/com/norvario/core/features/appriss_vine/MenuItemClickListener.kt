/*
 * Opens a titled "Share" option dialog for the shown inmate. Share Details sends the title and the
 * HTML-escaped content. Save Photo, offered only when the fragment's usePhotos argument is true
 * and there are images, loads the first image's large bitmap and saves it.
 */
package com.norvario.core.features.appriss_vine

import android.view.MenuItem
import com.bumptech.glide.Glide
import com.norvario.core.dialog.DialogItem
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.transactions.Delegate
import com.norvario.core.utility.OCVArgs

/**
 * The share menu: share the inmate's details, or save the first photo when photos are shown.
 */
internal class MenuItemClickListener(private val fragment: ApprissVineDetailFragment) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val mAct = fragment.mAct
        val inmate = fragment.inmate
        val share = DialogItem("Share Details", Delegate {
            mAct.share(inmate.title, inmate.title + "\n\n" + mAct.escapeHtml(inmate.content))
        })
        // Any usePhotos value other than true hides Save Photo, and so does an empty image list.
        // It is then null, and the option dialog skips null items.
        val save = if (fragment.arguments["usePhotos"] != true || inmate.images.isEmpty()) null else DialogItem("Save Photo", Delegate {
            mAct.networkCoordinator.runAsync(null, Delegate {
                try {
                    // Glide's submit().get() blocks until the bitmap loads, so it is run inside
                    // runAsync. A load failure ends in the error toast.
                    SaveImageDelegate(fragment, arrayOf(Glide.with(mAct).asBitmap().load(inmate.images[0].large).submit().get())).execute()
                } catch (e: Exception) {
                    mAct.displayToast("Error saving image")
                }
            }, null)
        })
        // Returning true marks the menu click as handled.
        OCVDialog.createDialog(mAct, OCVArgs("title", "Share"), share, save)
        return true
    }
}
