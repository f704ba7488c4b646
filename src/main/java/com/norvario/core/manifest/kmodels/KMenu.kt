/*
 * Holds one menu's settings as read from manifest JSON through Moshi's @Json key mapping, with
 * nested KFeatureObject items and a KBackgroundSlider. Numbers, flags and colours all arrive as
 * nullable strings, so callers must parse values such as numberOfTileColumns and showSearch
 * themselves and handle null.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * Property names mostly match their JSON keys, but digestEid reads "digestSecondaryEID" and
 * subtype reads "subType", so renaming a property never changes the key it maps to.
 */
data class KMenu(
    @Json(name = "androidBGScaleType")
    val androidBGScaleType: String?,
    @Json(name = "backgroundHex")
    val backgroundHex: String?,
    @Json(name = "backgroundAlpha")
    val backgroundAlpha: String?,
    @Json(name = "backgroundImageAlpha")
    val backgroundImageAlpha: String?,
    @Json(name = "backgroundImageLink")
    val backgroundImageLink: String?,
    @Json(name = "backgroundSlider")
    val backgroundSlider: KBackgroundSlider?,
    @Json(name = "cellHex")
    val cellHex: String?,
    @Json(name = "buttonHex")
    val buttonHex: String?,
    @Json(name = "digestSecondaryEID")
    val digestEid: String?,
    @Json(name = "feed")
    val feed: String?,
    @Json(name = "showSearch")
    val showSearch: String?,
    @Json(name = "items")
    val items: List<KFeatureObject>?,
    @Json(name = "lineHex")
    val lineHex: String?,
    @Json(name = "numberOfTileColumns")
    val numberOfTileColumns: String?,
    @Json(name = "separatorHex")
    val separatorHex: String?,
    @Json(name = "shouldShowLines")
    val shouldShowLines: String?,
    @Json(name = "showIndicator")
    val showIndicator: String?,
    @Json(name = "textHex")
    val textHex: String?,
    @Json(name = "title")
    val title: String?,
    @Json(name = "subType")
    val subtype: String?,
    @Json(name = "type")
    val type: String?
)
