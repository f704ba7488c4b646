/*
 * Moshi model of a tab bar: selected, unselected and background colours, a list of tabs and
 * feature objects keyed by string.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KTabBar(
    @Json(name = "selectedButtonHex") val selectedButtonHex: String?,
    @Json(name = "unselectedButtonHex") val unselectedButtonHex: String?,
    @Json(name = "backgroundHex") val backgroundHex: String?,
    @Json(name = "tabs") val tabs: List<String>?,
    @Json(name = "features") val features: Map<String, KFeatureObject>?
)
