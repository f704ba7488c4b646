/*
 * Holds the small and large image values of one gallery item.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class ItemImage(
    @Json(name = "small") val small: String? = "",
    @Json(name = "large") val large: String?,
) : Serializable
