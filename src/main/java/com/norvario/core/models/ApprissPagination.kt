/*
 * Carries the paging block of a feed response read by Moshi; all five fields are required, and
 * page is a string while limit and both counts are integers.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class ApprissPagination (
    @field:Json(name = "limit")
    val limit: Int,
    @field:Json(name = "page")
    val page: String,
    @field:Json(name = "numEntries")
    val numEntries: Int,
    @field:Json(name = "totalInmates")
    val totalInmates: Int,
    @field:Json(name = "next")
    val next: Boolean
) : Serializable
