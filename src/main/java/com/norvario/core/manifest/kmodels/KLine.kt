/*
 * JSON key "hex" maps to property Hex; both fields are nullable strings.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KLine(
    @Json(name = "hex") val Hex: String?,
    @Json(name = "height") val height: String?
)
