/*
 * Lets the user edit the notes of one wellness-check item and writes them back to the
 * coordinator's cache when the fragment stops. onViewInflated loads the item's notes into the edit
 * field. onStop reads the item again from the arguments, and cache replaces that item's entry in
 * the vector stored under "WellnessCheck" and the "feed" key, taking the notes from the field.
 */
package com.norvario.core.features.wellness_check

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.EditText

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.utility.OCVArgs

import java.util.Vector

class WellnessDetailNotesFragment : OCVFragment() {

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = WellnessDetailNotesFragment()
            fragment.coordinatorAct = activity
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    val notes: EditText by lazy { findViewById<EditText>(R.id.wellness_detail_notes) }

    override fun onViewInflated() {
        val item = arguments?.get("item") as WellnessCheckFragment.WellnessCheckItem

        notes.text = SpannableStringBuilder(item.notes)
        // Hides the soft keyboard whenever the field loses focus.
        notes.setOnFocusChangeListener { _, hasFocus ->
            if(!hasFocus)
                mAct.hideKeyboard()
        }
        item.notes = notes.text.toString()
    }

    override fun onStop() {
        super.onStop()
        val item = arguments?.get("item") as WellnessCheckFragment.WellnessCheckItem
        cache(item)
    }

    fun cache(item: WellnessCheckFragment.WellnessCheckItem) {
        val tr = mAct.transactionCoordinator
        // The "feed" argument must be a String. A missing or empty cached vector is replaced by a
        // new empty one.
        val cachedVector = tr.load("WellnessCheck", arguments?.get("feed") as String) as Vector<WellnessCheckFragment.WellnessCheckItem>?
        val vector = if (cachedVector == null || cachedVector.isEmpty()) Vector() else cachedVector
        // indexOf and remove go by the item's equals, so the entry is found only if the cached
        // vector holds an equal item. For [A, B, C] with an item equal to B, idx is 1 and the
        // updated item goes back at index 1, keeping the order.
        val idx = vector.indexOf(item)
        vector.remove(item)

        item.notes = notes.text.toString()
        // When no equal item was cached, idx is -1 and the item is not added, so the vector is
        // cached again without it.
        if(idx >= 0)
            vector.add(idx, item)

        mAct.transactionCoordinator.cache("WellnessCheck", arguments?.get("feed") as String, vector)
    }

    override fun setLayoutID() {
        layoutID = R.layout.wellness_detail_notes
    }


    override fun onClick(view: View?) {

    }

}
