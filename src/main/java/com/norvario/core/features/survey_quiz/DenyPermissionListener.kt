/*
 * A shared stateless button listener that only dismisses its dialog.
 */
package com.norvario.core.features.survey_quiz

import android.content.DialogInterface

internal object DenyPermissionListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
