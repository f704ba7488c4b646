package com.norvario.core.features.map_2

import com.norvario.core.base.QuickTextWatcher
import com.norvario.core.models.OCVMap

class SearchTextWatcher(private val owner: SearchClickListener) : QuickTextWatcher() {
    /**
     * Sets the OCVMap's search filter to the entered text.
     */
    override fun onTextUpdated(s: String?) {
        // Each edit replaces the map's filter text; a null string throws.
        val ocvMap: OCVMap = owner.fragment!!.ocvMap
        ocvMap.setFilter(s!!)
    }
}
