package com.norvario.core.features.survey_quiz

import android.content.DialogInterface

/**
 * Asks for storage access (code 60) so the score screenshot can be saved and shared.
 */
internal class AllowPermissionListener(private val listener: ShareClickListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        listener.fragment.mAct.permissionCoordinator.requestPermission(60)
    }
}
