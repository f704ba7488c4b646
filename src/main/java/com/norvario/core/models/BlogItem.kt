/*
 * Blog entry mapped from JSON by Moshi, with its date, ID, images, extras and translations held as
 * nested Serializable models.
 */
package com.norvario.core.models

import com.squareup.moshi.Json

import java.io.Serializable

/**
 * Missing JSON keys leave fields null; only extra has a default.
 */
data class BlogItem (
    @field:Json(name = "content") val content: String?,
    @field:Json(name = "title") var title: String?,
    @Json(name = "_id") val entryID: BlogItemID?,
    @field:Json(name = "date") val date: BlogItemDate?,
    @field:Json(name = "link") val link: String?,
    @field:Json(name = "images") val images: List<ItemImage>?,
    @field:Json(name = "extra") val extra: BlogExtra? = null,
    @field:Json(name = "translation") val translation: BlogTranslation?
) : Serializable
