package com.norvario.core.features.emergency_info

import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.InfoItem
import com.norvario.core.transactions.ReturnDelegate

internal class EditContactReceiver(val owner: EditContactDelegate) :
    ReturnDelegate<InfoItem> {
    override fun receive(value: InfoItem?) {
        // position includes the Family header at index 0 of items, so subtracting 1 gives the
        // index within familyItems.
        owner.fragment.data!!.familyItems.setElementAt(value, owner.position - 1)
        owner.fragment.cacheContactInputs()
        OCVDialog.dismiss()
    }

    override fun error(error: String) {

    }
}
