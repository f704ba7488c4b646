/*
 * Paging metadata for a blog list response, deserialized by Moshi.
 */
package com.norvario.core.models

import com.squareup.moshi.Json

import java.io.Serializable

/**
 * page arrives as a String, the counts as Int and next as Boolean.
 */
data class BlogPagination (
    @field:Json(name = "limit") val limit: Int?,
    @field:Json(name = "page") val page: String?,
    @field:Json(name = "numEntries") val numEntries: Int?,
    @field:Json(name = "totalEntries") val totalEntries: Int?,
    @field:Json(name = "count") val count: Int?,
    @field:Json(name = "pages") val pages: Int?,
    @field:Json(name = "next") val next: Boolean?
) : Serializable
