/*
 * Handles the charges response for ApprissVineDetailFragment. On success it trims the body to its
 * markup, stores it in `fragment.charges`, caches it keyed by inmate ID and renders it on the UI
 * thread. On failure it clears the charges and shows a toast, falling back to a retry message and
 * snackbar if that path throws. Every path ends with setupArrowsAndSeekBar and finishLoading,
 * closing the loading started in onViewInflated.
 */
package com.norvario.core.features.appriss_vine

import android.text.Html
import android.widget.TextView
import com.norvario.core.R
import com.norvario.core.error.OCVLog
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVSnackbarPackage

class ChargesDelegate(val fragment: ApprissVineDetailFragment) : ReturnDelegate<String> {
    override fun receive(s: String?) {

        // A null body, a bare "{}" or a body without markup (a plain-text or JSON error) is
        // treated as failure.
        if (s == null || s == "{}" || !s.contains("<")) this.error(s)
        else {
            // Keeps the text from the first '<' through the last '>'.
            fragment.charges = s.substring(s.indexOf("<")..s.lastIndexOf(">"))
            // Stored under the "charges" group with a key built from the inmate ID.
            fragment.mAct.transactionCoordinator.cache("charges", "inmate " + fragment.inmate.inmateID, fragment.charges)

            //update UI
            fragment.mAct.runOnUiThread {
                val charges = fragment.findViewById<TextView>(R.id.inmate_charges)
                charges.text = Html.fromHtml(fragment.charges, Html.FROM_HTML_MODE_COMPACT)
                // Tapping the charges toggles between one line and the full text.
                charges.setOnClickListener { charges.isSingleLine = !charges.isSingleLine }

                fragment.setupArrowsAndSeekBar()
                fragment.mAct.finishLoading()
            }
        }
    }

    override fun error(s: String?) {
        try {
            // Leaves `charges` initialised, so later reads of the field do not fail.
            fragment.charges = ""
            fragment.mAct.displayToast("Error getting charges")

            //update UI
            fragment.mAct.runOnUiThread {
                val charges = fragment.findViewById<TextView>(R.id.inmate_charges)
                charges.text = Html.fromHtml(fragment.charges)
                fragment.setupArrowsAndSeekBar()
                fragment.mAct.finishLoading()
            }
        } catch (e: Exception) {
            // Reached only if the normal error path throws; shows fixed retry text over several
            // lines.
            fragment.mAct.runOnUiThread {
                val charges = fragment.findViewById<TextView>(R.id.inmate_charges)
                charges.text = "There was an error loading the charges. Pull me down to retry?"
                charges.isSingleLine = false
                fragment.setupArrowsAndSeekBar()
                fragment.mAct.finishLoading()
            }

            // The Retry action hands this delegate to ChargesRetryDelegate.
            fragment.mAct.displaySnackbar("There was an error loading the content. Would you like to retry?",
                    OCVSnackbarPackage("Retry", ChargesRetryDelegate(this)))

            OCVLog.e("OCV - Critical Error", s)
        }
    }

}
