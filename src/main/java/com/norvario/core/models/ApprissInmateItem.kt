/*
 * Holds one inmate entry read by Moshi from JSON, with each property taken from the key named in
 * its Json annotation.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Only images is non-nullable and has no default, so it must always be supplied, while title falls
 * back to "Load Error" when it is omitted.
 */
data class ApprissInmateItem (
    @field:Json(name = "title")
    val title: String? = "Load Error",
    @field:Json(name = "content")
    val content: String?,
    @Json(name = "_id")
    val entryID: ApprissEntryID?,
    @field:Json(name = "inmateID")
    val inmateID: String?,
    @field:Json(name = "siteID")
    val siteID: String?,
    @field:Json(name = "agencyID")
    val agencyID: String?,
    @field:Json(name = "date")
    val date: ApprissInmateDate?,
    @Json(name = "custody_status_cd")
    val custodyStatus: String?,
    @field:Json(name = "images")
    val images: List<ApprissInmateImage>,
    @field:Json(name = "charges")
    val charges: List<String>? = null
) : Serializable
