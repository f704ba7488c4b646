/*
 * Holds a button's title and action text, both optional in JSON.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class NarcanButton(
    @Json(name = "title") val title: String?,
    @Json(name = "action") val action: String?,
) : Serializable
