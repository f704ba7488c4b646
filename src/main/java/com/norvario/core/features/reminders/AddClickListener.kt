/*
 * On click, copies the fragment's reminderModel by writing it to JSON and reading it back through
 * jsonAdapter, so the form edits a copy and not the template. It then opens a
 * ReminderDetailFragment for the copy. The callback adds the saved reminder to items, stores it
 * and refreshes the reminders list.
 */
package com.norvario.core.features.reminders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.R
import com.norvario.core.models.Reminder
import com.norvario.core.utility.OCVArgs
import java.util.Vector

/**
 * Opens a new reminder's form from the feed's template; a saved reminder joins the list.
 */
class AddClickListener(val fragment: ReminderFragment, val items: Vector<Reminder>) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The !! throws if fromJson returns null, so this listener assumes the template converts
        // to JSON and back.
        val reminder = fragment.jsonAdapter.fromJson(fragment.jsonAdapter.toJson(fragment.reminderModel))!!
        fragment.mAct.fragmentCoordinator.newFragment(ReminderDetailFragment.newInstance(OCVArgs("title", "New Reminder"), fragment.mAct, reminder) {
            items.add(it)
            fragment.store(it)
            // The safe call skips the refresh when the list has no adapter.
            fragment.view.findViewById<RecyclerView>(R.id.reminders).adapter?.notifyDataSetChanged()
        })
    }
}
