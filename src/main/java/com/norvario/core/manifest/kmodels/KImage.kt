/*
 * Holds image display settings decoded from JSON by Moshi, where each @Json name maps a wire key
 * onto a shorter property, such as imageAlpha onto alpha.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * All values, including widths, heights and both alphas, are nullable strings, so conversion and
 * defaults fall to the reading code.
 */
data class KImage(
    @Json(name = "url") val url: String?,
    @Json(name = "fit") val fit: String?,
    @Json(name = "actualImageWidth") val actualWidth: String?,
    @Json(name = "actualImageHeight") val actualHeight: String?,
    @Json(name = "bgColorHex") val backgroundHex: String?,
    @Json(name = "imageAlpha") val alpha: String?,
    @Json(name = "backgroundAlpha") val backgroundAlpha: String?,
    @Json(name = "leftButton") val leftButton: String?,
    @Json(name = "rightButton") val rightButton: String?,
    @Json(name = "rightButtonLocation") val rightLocation: String?,
    @Json(name = "leftButtonLocation") val leftLocation: String?,
)
