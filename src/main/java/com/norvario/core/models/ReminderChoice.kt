/*
 * A titled choice with an optional, mutable note, mapped by Moshi.
 */
package com.norvario.core.models

import com.squareup.moshi.Json

data class ReminderChoice (@Json(name = "title") val title: String,
                           @Json(name = "note") var note: String?)
