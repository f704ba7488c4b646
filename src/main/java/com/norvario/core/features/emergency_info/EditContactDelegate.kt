package com.norvario.core.features.emergency_info

import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.InfoItem
import com.norvario.core.transactions.Delegate

/**
 * Opens the entry dialog filled with the contact; the edited contact replaces it.
 */
class EditContactDelegate(val fragment: EmergencyContactsFragment, val position: Int, val item: InfoItem) : Delegate {

    override fun execute() {
        OCVDialog.createInfoContactItemDialog(fragment.mAct, EditContactReceiver(this), item.itemType, item)
    }
}
