/*
 * Wraps a list of inmate entries with an optional pagination block, both mapped from JSON by
 * Moshi.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class ApprissVineFeed (
    @field:Json(name = "pagination")
    val pagination: ApprissPagination?,
    @field:Json(name = "entries")
    val entries: List<ApprissInmateItem>
) : Serializable
