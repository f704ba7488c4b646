package com.norvario.core.features.map_2

import com.norvario.core.base.QuickTextWatcher

class SearchTextWatcher(private val owner: SearchClickListener) : QuickTextWatcher() {
    /**
     * Sets the OCVMap's search filter to the entered text.
     */
    override fun onTextUpdated(text: String?) {
        val map = owner.fragment.ocvMap
        // Each edit replaces the shared map's filter. A null text throws.
        map.filter = text!!
    }
}
