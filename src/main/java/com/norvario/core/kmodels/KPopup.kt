/*
 * Holds a popup's title, description, call, email and website texts and a show-once flag, read
 * from JSON.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**
 * Each property reads a differently named JSON key, set by its field-targeted Json annotation.
 */
data class KPopup (
    @field:Json(name = "popupTitle") val title : String,
    @field:Json(name = "popupDesc") val description : String,
    @field:Json(name = "popupCall") val call: String,
    @field:Json(name = "popupEmail") val email: String,
    @field:Json(name = "popupWebsite") val website: String,
    @field:Json(name = "popupShowOnce") val showOnce: Boolean,

)
