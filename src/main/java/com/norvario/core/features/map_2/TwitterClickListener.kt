package com.norvario.core.features.map_2

import android.view.View
import com.norvario.core.transactions.SocialMediaDelegate

/**
 * Opens the pin's Twitter handle through its delegate.
 */
class TwitterClickListener(private val delegate: SocialMediaDelegate) : View.OnClickListener {
    override fun onClick(v: View) {
        delegate.execute()
    }
}
