package com.norvario.core.features.emergency_info

import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.InfoItem
import com.norvario.core.transactions.ReturnDelegate

internal class EditContactReceiver(val owner: EditContactDelegate) :
    ReturnDelegate<InfoItem> {
    override fun receive(value: InfoItem?) {
        // The edited contact takes the place of the old one in its own group.
        val group = owner.fragment.data!!.getItems(owner.item.itemType)
        group.setElementAt(value, group.indexOf(owner.item))
        owner.fragment.cacheContactInputs()
        OCVDialog.dismiss()
    }

    override fun error(error: String) {

    }
}
