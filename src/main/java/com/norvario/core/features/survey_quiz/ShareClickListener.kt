/*
 * Handles taps on the quiz result's share button: while the storage write permission is denied it
 * shows a dialog whose ALLOW and DENY buttons go to AllowPermissionListener and
 * DenyPermissionListener, and otherwise it has the fragment screenshot and share its holder
 * layout.
 */
package com.norvario.core.features.survey_quiz

import android.Manifest
import android.content.pm.PackageManager
import android.view.View

import androidx.core.content.ContextCompat

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.norvario.core.R

internal class ShareClickListener(val fragment: SurveyQuizResultFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Only PERMISSION_DENIED opens the dialog, so any other result goes straight to the
        // screenshot.
        if (ContextCompat.checkSelfPermission(fragment.mAct, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            MaterialAlertDialogBuilder(fragment.mAct)
                    .setTitle(fragment.resources.getString(R.string.app_name))
                    .setMessage(fragment.resources.getString(R.string.app_name) + " " + fragment.resources.getString(R.string.survey_quiz_permissions))
                    .setPositiveButton("ALLOW", AllowPermissionListener(this))
                    .setNegativeButton("DENY", DenyPermissionListener)
                    .show()
        } else
            fragment.takeScreenshot(fragment.holder)
    }

}
