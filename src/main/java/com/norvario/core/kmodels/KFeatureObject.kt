/*
 * Holds one feature entry decoded from JSON by Moshi, with each property bound to a JSON key
 * through its Json annotation. Every property is nullable, so a key absent from the payload is
 * left as null rather than stopping the decode.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**
 * Two properties differ in name from their keys: analyticsId reads "analyticsName" and pin reads
 * "pinID". The four color fields are Int values marked Color, while backgroundAlpha stays a
 * String.
 */
data class KFeatureObject(
    @field:Json(name = "title") val title: String?,
    @field:Json(name = "type") val type: String?,
    @field:Json(name = "subtype") val subtype: String?,
    @field:Json(name = "analyticsName") val analyticsId: String?,
    @field:Json(name = "image") val image: String?,
    @field:Json(name = "imageURL") val imageURL: String?,
    @field:Json(name = "url") val url: String?,
    @field:Json(name = "formDetailID") val formDetailID: String?,
    @field:Json(name = "formAutofillFieldID") val formAutofillFieldID: String?,
    @field:Json(name = "formAnalyticsID") val formAnalyticsID: String?,
    @Color @field:Json(name = "backgroundHex") val backgroundHex: Int?,
    @Color @field:Json(name = "buttonHex") val buttonHex: Int?,
    @Color @field:Json(name = "textHex") val textHex: Int?,
    @field:Json(name = "backgroundAlpha") val backgroundAlpha: String?,
    @field:Json(name = "pinID") val pin: String?,
    @field:Json(name = "rememberPin") val rememberPin: String?,
    @field:Json(name = "submenuID") val submenuID: String?,
    @field:Json(name = "androidPackage") val androidPackage: String?,
    @field:Json(name = "androidURL") val androidURL: String?,
    @field:Json(name = "fullImage") val fullImage: String?,
    @Color @field:Json(name = "iconHex") val iconHex: Int?
)
