/*
 * Builds an editable form over one Reminder and writes each edit straight into that object: the
 * date through a date picker followed by a time picker, each custom item through a spinner or a
 * text watcher, and the title when Save is tapped. Save checks the required values, gives a new
 * reminder an id, passes the same object to onSave and pops this fragment. The lateinit reminder
 * and onSave are set only in newInstance, so the fragment must be built there before its view is
 * inflated.
 */
package com.norvario.core.features.reminders

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.QuickTextWatcher
import com.norvario.core.models.Reminder
import com.norvario.core.utility.OCVArgs
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID

/**
 * The form of one reminder: its title, date and time, and the feed's items in layout order
 * ("choice" items pick one of their choices, "note" items take several lines, others a line).
 */
class ReminderDetailFragment : OCVFragment() {

    lateinit var reminder: Reminder
    lateinit var onSave: (Reminder) -> Unit
    /**
     * 12-hour clock with an AM/PM marker; the English locale keeps the marker's wording the same
     * on any device language.
     */
    private val format = SimpleDateFormat("MM/dd/yyyy @ hh:mm aa", Locale.ENGLISH)

    override fun setLayoutID() {
        layoutID = R.layout.reminder_detail_frag
    }

    override fun onViewInflated() {
        val title = findViewById<EditText>(R.id.reminder_detail_title)
        title.setText(reminder.title)
        val date = findViewById<Button>(R.id.reminder_detail_date)
        date.text = format.format(reminder.date)
        date.setOnClickListener {
            // A new calendar on each tap, seeded with the stored date so both pickers open on the
            // current value.
            val cal = Calendar.getInstance().apply { time = reminder.date }
            // The time picker opens only after a date is confirmed and starts in 12-hour mode;
            // cancelling either picker leaves reminder.date unchanged.
            DatePickerDialog(mAct, { _, y, m, d ->
                TimePickerDialog(mAct, { _, h, min ->
                    cal.set(y, m, d, h, min, 0)
                    // The zero-based month from the date picker is what Calendar.set expects, so
                    // it passes straight through; the seconds are set to zero.
                    reminder.date = cal.time
                    date.text = format.format(reminder.date)
                }, cal[Calendar.HOUR_OF_DAY], cal[Calendar.MINUTE], false).show()
            }, cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DAY_OF_MONTH]).show()
        }

        val fields = findViewById<LinearLayout>(R.id.reminder_fields)
        // The layout list gives the order of the fields; a key with no entry in customItems gets
        // no field.
        for (key in reminder.layout) {
            val item = reminder.customItems[key] ?: continue
            fields.addView(TextView(mAct).apply {
                // Only optional == true marks a field optional, so null counts as required, the
                // same rule that onClick checks.
                text = item.label + if (item.optional == true) " (optional)" else ""
                setPadding(0, mAct.getDP(12), 0, 0)
            })
            val choices = item.choices
            // A choice item whose choices are null or empty falls through to the plain text field.
            if (item.type == "choice" && !choices.isNullOrEmpty()) {
                val note = TextView(mAct)
                val spinner = Spinner(mAct)
                spinner.adapter = ArrayAdapter(mAct, R.layout.spinner_item, choices.map { it.title })
                // indexOfFirst gives -1 when the stored value matches no choice title, and max
                // turns that into 0, so the first choice is shown.
                spinner.setSelection(Math.max(0, choices.indexOfFirst { it.title == item.value }))
                spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        item.value = choices[position].title
                        // The text under the spinner follows the selected choice's note and is
                        // cleared when that choice has none.
                        note.text = choices[position].note ?: ""
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
                fields.addView(spinner)
                fields.addView(note)
            } else {
                fields.addView(EditText(mAct).apply {
                    hint = item.placeholder
                    setText(item.value)
                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                            // Only the "note" type adds the multi-line flag; any other type adds 0
                            // and stays a single line.
                            if (item.type == "note") InputType.TYPE_TEXT_FLAG_MULTI_LINE else 0
                    addTextChangedListener(object : QuickTextWatcher() {
                        override fun onTextUpdated(s: String) {
                            // Every keystroke is written into the item, so the passed-in reminder
                            // changes before Save; ReminderEditListener hands in a copy, so its
                            // original changes only through onSave.
                            item.value = s
                        }
                    })
                })
            }
        }

        mAct.updateBGToAppColor(findViewById(R.id.reminder_save))
        findViewById<View>(R.id.reminder_save).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The title is read only here, and trimmed, so a title of spaces counts as empty.
        reminder.title = findViewById<EditText>(R.id.reminder_detail_title).text.toString().trim()
        // The missing labels list "Title" first, then each required item with a blank value in
        // layout order; an empty title and a blank required "Phone" give a toast listing Title and
        // Phone, each on its own line.
        val missing = (if (reminder.title.isEmpty()) listOf("Title") else listOf()) + reminder.layout
            .mapNotNull { reminder.customItems[it] }.filter { it.optional != true && it.value.isBlank() }.map { it.label }
        if (missing.isNotEmpty()) {
            mAct.displayToast("Please fill the required fields:" + missing.joinToString("") { "\n" + it })
            return
        }
        // A new reminder gets a random UUID; an existing id is kept, so a saved copy still matches
        // its original.
        if (reminder.id.isEmpty()) reminder.id = UUID.randomUUID().toString()
        mAct.hideKeyboard()
        // onSave runs before the pop, while this fragment is still on the back stack.
        onSave(reminder)
        mAct.fragmentCoordinator.popBackStack(this)
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, mAct: CoordinatorActivity, reminder: Reminder, onSave: (Reminder) -> Unit): BaseFragment {
            // Wires the coordinator, the args bundle and the two lateinit fields that
            // onViewInflated and onClick read.
            return ReminderDetailFragment().also {
                it.setCoordinatorAct(mAct)
                it.setArguments(Bundle().also { b -> b.putSerializable("args", args) })
                it.reminder = reminder
                it.onSave = onSave
            }
        }
    }
}
