package com.norvario.core.features.checklist

import android.widget.CompoundButton
import androidx.fragment.app.FragmentManager

/**
 * Keeps the check state of the item at position, which is cached when the screen pauses.
 */
class ChecklistCheckListener(private val position: Int) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        FragmentManager.findFragment<OCVChecklistFragment>(buttonView).items[position].isChecked = isChecked
    }
}
