/*
 * Mutable holder that pairs an optional icon Drawable with an optional Delegate.
 */
package com.norvario.core.kmodels

import android.graphics.drawable.Drawable
import com.norvario.core.transactions.Delegate

data class Functionality(
    var icon: Drawable? = null,

    var delegate: Delegate? = null
)
