package com.norvario.core.features.checklist

import com.norvario.core.error.OCVLog
import com.norvario.core.models.ChecklistItem
import com.norvario.core.transactions.ReturnDelegate
import java.util.Vector

class ChecklistLoadReceiver(private val thread: BuildChecklistRunnable) : ReturnDelegate<Vector<ChecklistItem>?> {

    /****************************************************
     * receive
     * @param value: the object to be returned
     * sets the returned values into an array for display
     ****************************************************/
    override fun receive(value: Vector<ChecklistItem>?) {
        thread.fragment.items = value!!
        thread.fragment.bind()
        try {
            val cachedItems = thread.fragment
                .mAct
                .transactionCoordinator
                .load("checklist", "checkitems") as Vector<ChecklistItem>

            // Cached states are matched to current items by title. Only the first current item
            // with that title is updated, and cached titles not in the list are ignored.
            for (item in cachedItems) {
                for (curItem in thread.fragment.items) {
                    if (curItem.title == item.title) {
                        curItem.isChecked = item.isChecked
                        break
                    }
                }
            }
        }

        catch (e: Exception) {
            OCVLog.d("OCV - Caching Error", "No items cached, leaving all as unchecked")
        }
    }

    /****************************************************
     * error
     * @param error: the error message
     * pops back stack and displays error in a toast
     ****************************************************/
    override fun error(error: String) {
        // Leaves this screen first, then shows the error.
        thread.fragment.mAct.fragmentCoordinator.popBackStack()
        thread.fragment.mAct.displayToast(error)
    }

}
