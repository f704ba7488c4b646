/*
 * Holds gallery entries together with the category names read from the same JSON.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class GalleryFeed(
    @Json(name = "entries") val entries: List<GalleryItem>,
    @Json(name = "categories") val categories: List<String>,
) : Serializable
