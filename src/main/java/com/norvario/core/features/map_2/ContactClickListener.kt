package com.norvario.core.features.map_2

import android.view.View
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.models.OCVMap
import com.norvario.core.transactions.SocialMediaDelegate

/**
 * Opens the pin's contact through SocialMediaDelegate with the given type ("phone", "email", ...).
 */
abstract class ContactClickListener(private val type: String, private val info: OCVMap.ContactInfo) : View.OnClickListener {
    override fun onClick(v: View) {
        SocialMediaDelegate(v.context as CoordinatorActivity, type, info.name, info.data).execute()
    }
}
