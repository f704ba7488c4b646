/*
 * A tap opens an alert showing the item's title and description, with an empty body when the
 * description is null. The view's context is cast to CoordinatorActivity, so the view must belong
 * to one.
 */
package com.norvario.core.features.emergency_info

import android.view.View
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.dialog.OCVDialog

/**
 * Shows the description of a checklist item.
 */
class DescriptionInfoClickListener(
    adapter: BaseAdapter<*, EmergencyChecklistFragment.EmergencyChecklistItem>,
    private val item: EmergencyChecklistFragment.EmergencyChecklistItem
) : View.OnClickListener {

    override fun onClick(v: View) {
        OCVDialog.createAlertDialog(v.context as CoordinatorActivity, item.title, item.description ?: "")
    }
}
