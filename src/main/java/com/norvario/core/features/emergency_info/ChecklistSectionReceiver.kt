/*
 * Forwards a section title delivered through the ReturnDelegate callback to the owner's fragment,
 * which adds a custom checklist item there; errors are dropped.
 */
package com.norvario.core.features.emergency_info

import com.norvario.core.transactions.ReturnDelegate

class ChecklistSectionReceiver(owner: ChecklistAddClickListener) : ReturnDelegate<String> {

    private val owner: ChecklistAddClickListener

    init {
        this.owner = owner
    }

    override fun receive(sectionTitle: String) {
        owner.fragment.addCustomChecklistItem(sectionTitle)
    }

    override fun error(error: String?) {

    }
}
