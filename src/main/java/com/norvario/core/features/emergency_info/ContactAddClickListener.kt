/*
 * A tap offers one dialog entry per InfoType value, titled by that type and in enum declaration
 * order. Choosing an entry passes the type through InfoTypeDelegate to the fragment's addContact.
 */
package com.norvario.core.features.emergency_info

import android.view.View
import com.norvario.core.dialog.DialogItem
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.enums.InfoType
import com.norvario.core.transactions.Delegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair

/**
 * Asks which group the new contact goes in, then opens the entry dialog for it.
 */
class ContactAddClickListener(val fragment: EmergencyContactsFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Shared by all entries; each entry's delegate closes over its own type.
        val chosen = InfoTypeDelegate(this)
        OCVDialog.createDialog(
            fragment.mAct,
            OCVArgs(SerialPair("title", "Add Contact")),
            *InfoType.values().map { type -> DialogItem(type.title, Delegate { chosen.receive(type) }) }.toTypedArray()
        )
    }
}
