/*
 * Holds one gallery entry; title falls back to "Load Error" only when the constructor leaves it
 * out.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class GalleryItem(
    @Json(name = "title") val title: String? = "Load Error",
    @Json(name = "date") val date: Long?,
    @Json(name = "categories") val categories: List<String>?,
    @Json(name = "image") val image: ItemImage?,
) : Serializable
