/*
 * Moshi model for one drawer menu entry, where every field is nullable.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * The type and subtype values are plain strings and are passed through unchecked.
 */
data class KDrawerMenu(
    @Json(name = "drawerTitle")
    val drawerTitle: String?,
    @Json(name = "type")
    val type: String?,
    @Json(name = "subtype")
    val subtype: String?,
    @Json(name = "url")
    val url: String?,
    @Json(name = "submenuID")
    val submenuID: String?,
    @Json(name = "icon")
    val icon: String?
)
