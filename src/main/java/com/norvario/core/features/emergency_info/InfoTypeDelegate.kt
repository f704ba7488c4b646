package com.norvario.core.features.emergency_info

import com.norvario.core.models.enums.InfoType
import com.norvario.core.transactions.ReturnDelegate

// Passes the chosen info type on to the fragment
internal class InfoTypeDelegate(val owner: ContactAddClickListener) :
    ReturnDelegate<InfoType> {

    /**
     * Opens the entry dialog for the chosen type. Errors are ignored.
     */
    override fun receive(value: InfoType) {
        owner.fragment.addContact(value)
    }

    override fun error(error: String?) {}
}
