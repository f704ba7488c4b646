/*
 * Round-trips the reminder through the fragment's JSON adapter to get an independent copy, so the
 * form edits the copy and leaving it without saving changes nothing. On save, the title, the date
 * and the custom values go back into the original, which is stored and its list row at position
 * redrawn.
 */
package com.norvario.core.features.reminders

import android.view.View
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.models.Reminder
import com.norvario.core.utility.OCVArgs

/**
 * Opens the reminder's form on a copy; a saved copy replaces the reminder's values.
 */
class ReminderEditListener(val fragment: ReminderFragment, val item: Reminder, val holder: BaseViewHolder, val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val copy = fragment.jsonAdapter.fromJson(fragment.jsonAdapter.toJson(item))!!
        fragment.mAct.fragmentCoordinator.newFragment(ReminderDetailFragment.newInstance(OCVArgs("title", "Edit Reminder"), fragment.mAct, copy) {
            item.title = it.title
            item.date = it.date
            // Only keys that already exist in the original take the new value; keys found only in
            // the copy are ignored.
            it.customItems.forEach { (key, value) -> item.customItems[key]?.value = value.value }
            fragment.store(item)
            holder.bindingAdapter?.notifyItemChanged(position)
        })
    }
}
