package com.norvario.core.features.settings

import android.view.View
import android.widget.LinearLayout

/**
 * Opens the vendor site of a "built by" row.
 */
class VerticalsItemClickListener(
    val item: VerticalsFragment.VerticalsItem,
    val fragment: VerticalsFragment,
    val container: LinearLayout
) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.mAct.transactionCoordinator.openLink(item.link)
    }
}
