/*
 * Describes an image decoded by Moshi from JSON: url, fit mode, reported size as strings,
 * background colour, alphas, and optional left and right buttons with locations; absent keys
 * become null.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KImage(
    @Json(name = "url")val url : String?,
    @Json(name = "fit")val fit: String?,
    @Json(name = "actualImageWidth")val actualWidth : String?,
    @Json(name = "actualImageHeight")val actualHeight : String?,
    @Json(name = "bgColorHex" )@Color val backgroundHex : Int?,
    @Json(name = "iamgeAlpha" )val alpha : String?,
    @Json(name = "backgroundAlpha" )val backgroundAlpha : String?,
    @Json(name = "leftButton" )val leftButton : String?,
    @Json(name = "rightButton" )val rightButton : String?,
    @Json(name = "rightButtonLocation" )val rightLocation : String?,
    @Json(name = "leftButtonLocation" )val leftLocation : String?
)
