/*
 * Holds one submenu read from manifest JSON by Moshi: feature items, menu type and styling, each
 * taken from the key its @Json name gives.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * All properties are nullable; alpha and row height stay strings.
 */
data class KSubmenu(
    @Json(name = "items") val items: List<KFeatureObject>?,
    @Json(name = "menuType") val menuType: String?,

    //Menu style properties
    @Json(name = "bgHex") val backgroundHex: String?,
    @Json(name = "imageURL") val imageURL: String?,
    @Json(name = "imageAlpha") val imageAlpha: String?,
    @Json(name = "separatorHex") val separatorHex: String?,
    @Json(name = "rowHeight") val rowHeight: String?,
    @Json(name = "foobar") val foobar: KFoobar?,
    @Json(name = "headerText") val header: String?,
    @Json(name = "footerText") val footer: String?,
    @Json(name = "textHex") val textHex: String?,
    @Json(name = "title") val title: String?
)
