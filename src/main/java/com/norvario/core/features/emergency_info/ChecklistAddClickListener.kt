/*
 * A tap shows a dialog titled "Add to Section" with one entry per fragment section, in the
 * fragment's order. Picking an entry passes that section to a ChecklistSectionReceiver.
 */
package com.norvario.core.features.emergency_info

import android.view.View
import com.norvario.core.dialog.DialogItem
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.transactions.Delegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair

/**
 * Asks which section a custom checklist item goes in.
 */
class ChecklistAddClickListener(val fragment: EmergencyChecklistFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // One receiver serves every entry; each entry's delegate captures its own section, so the
        // receiver learns which one was picked.
        val chosen = ChecklistSectionReceiver(this)
        OCVDialog.createDialog(
            fragment.mAct,
            OCVArgs(SerialPair("title", "Add to Section")),
            *fragment.sections.map { section -> DialogItem(section, Delegate { chosen.receive(section) }) }.toTypedArray()
        )
    }
}
