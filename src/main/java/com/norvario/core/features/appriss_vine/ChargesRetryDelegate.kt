package com.norvario.core.features.appriss_vine

import com.norvario.core.transactions.Delegate

/**
 * Asks for the shown inmate's charges again.
 */
internal class ChargesRetryDelegate(private val delegate: ChargesDelegate) : Delegate {
    override fun execute() {
        delegate.fragment.mAct.startLoading()
        delegate.fragment.parseCharges()
    }
}
