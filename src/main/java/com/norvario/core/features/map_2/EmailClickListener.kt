package com.norvario.core.features.map_2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.models.OCVMap
import com.norvario.core.transactions.SocialMediaDelegate

/**
 * Writes an e-mail to the pin's address.
 */
class EmailClickListener(adapter: RecyclerView.Adapter<*>, private val info: OCVMap.ContactInfo) : View.OnClickListener {
    override fun onClick(v: View) {
        SocialMediaDelegate(v.context as CoordinatorActivity, "email", info.name, info.data).execute()
    }
}
