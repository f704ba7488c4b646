/*
 * Opens a notifications screen for the shown inmate. It forwards the fragment's SMS, classic and
 * API key arguments along with the inmate and the stage, and marks the request with the appriss
 * flag.
 */
package com.norvario.core.features.appriss_vine

import android.view.View
import com.norvario.core.features.inmate_search.InmateNotificationsFragment
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair

/**
 * Opens the status change registration for the shown inmate.
 */
internal class NotifyClickListener(private val fragment: ApprissVineDetailFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Missing fragment arguments are passed on as whatever the lookup returns. The new
        // fragment is pushed through the activity's fragment coordinator.
        fragment.mAct.fragmentCoordinator.newFragment(InmateNotificationsFragment.newInstance(fragment.mAct, OCVArgs(
            SerialPair("title", "Notifications"),
            SerialPair("appriss", true),
            SerialPair("inmate", fragment.inmate),
            SerialPair("useSMS", fragment.arguments["useSMS"]),
            SerialPair("classic", fragment.arguments["classic"]),
            SerialPair("apiKey", fragment.arguments["apiKey"]),
            SerialPair("apprissStage", fragment.stage))))
    }
}
