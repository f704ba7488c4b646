package com.norvario.core.features.map_2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.models.OCVMap
import com.norvario.core.transactions.SocialMediaDelegate

/**
 * Calls the pin's phone number.
 */
class PhoneClickListener(adapter: RecyclerView.Adapter<*>, private val info: OCVMap.ContactInfo) : View.OnClickListener {
    override fun onClick(v: View) {
        SocialMediaDelegate(v.context as CoordinatorActivity, "phone", info.name, info.data).execute()
    }
}
