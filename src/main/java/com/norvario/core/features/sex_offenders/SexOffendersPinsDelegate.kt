/*
 * Hands the pin vector built for the fragment back to it, splitting off the first pin as the
 * county before calling bind. On error, it leaves the screen and shows the message.
 */
package com.norvario.core.features.sex_offenders

import com.norvario.core.models.OffenderWatchPin
import com.norvario.core.transactions.ReturnDelegate

import java.util.Vector

class SexOffendersPinsDelegate(private val task: BuildPinsTask) : ReturnDelegate<Vector<OffenderWatchPin>> {
    override fun receive(value: Vector<OffenderWatchPin>?) {
        task.fragment.pins = value!!
        // the first pin returned is the county pin
        task.fragment.county = task.fragment.pins.firstElement()
        task.fragment.pins.removeAt(0)
        task.fragment.bind()
    }

    /**
     * Pops this screen off the back stack, so no pager is bound when pins fail to load.
     */
    override fun error(error: String) {
        task.fragment.mAct.fragmentCoordinator.popBackStack()
        task.fragment.mAct.displayToast(error)
    }

}
