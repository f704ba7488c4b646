/*
 * Wraps a required list of blog items with an optional pagination block, both mapped from JSON by
 * Moshi.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class BlogFeed (
    @field:Json(name = "pagination")
    val pagination: BlogPagination?,
    @field:Json(name = "entries")
    val entries: List<BlogItem>,
) : Serializable
