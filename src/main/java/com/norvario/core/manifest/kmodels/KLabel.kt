/*
 * Moshi-mapped label settings: every field is a nullable String, so missing JSON keys become null
 * and sizes, alpha and colors stay unparsed text.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KLabel(
    @Json(name = "numLines") val numLines: String?,
    @Json(name = "font") val font: String?,
    @Json(name = "alpha") val alpha: String?,
    @Json(name = "backgroundHex") val backgroundHex: String?,
    @Json(name = "textHex") val textHex: String?,
    @Json(name = "text") val text: String?,
    @Json(name = "alignment") val alignment: String?,
    @Json(name = "height") val height: String?
)
