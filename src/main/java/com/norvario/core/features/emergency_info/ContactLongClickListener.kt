package com.norvario.core.features.emergency_info

import android.view.View
import androidx.fragment.app.FragmentManager
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.models.InfoItem

/**
 * A long press on a contact offers to view, edit or delete it.
 */
class ContactLongClickListener(
    adapter: BaseAdapter<*, InfoItem>,
    private val item: InfoItem,
    private val position: Int
) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        return FragmentManager.findFragment<EmergencyContactsFragment>(v).showContactOptions(item, position)
    }
}
