/*
 * On click, shows an alert naming the reminder with Delete and Cancel buttons. Confirming calls
 * store with true for this item and then rebinds the fragment with the list from saved().
 */
package com.norvario.core.features.reminders

import android.view.View
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.Reminder

/**
 * Deletes a reminder once the user confirms.
 */
class ReminderCloseListener(val fragment: ReminderFragment, val item: Reminder) : View.OnClickListener {
    override fun onClick(v: View?) {
        OCVDialog.createAlertDialog(fragment.mAct, "Delete the reminder \"${item.title}\"?", "Delete", "Cancel") {
            fragment.store(item, true)
            fragment.bind(fragment.saved())
        }
    }
}
