/*
 * Moshi model for a collection view's colours, title, URL and analytics name.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * The JSON keys analyticsName and viewAllShowing are bound to analyticsId and allShowing.
 */
data class KCollectionView(
    @Json(name = "analyticsName")
    val analyticsId: String?,
    @Json(name = "scrollBGHex")
    val scrollBGHex: String?,
    @Json(name = "title")
    val title: String?,
    @Json(name = "titleBGHex")
    val titleBGHex: String?,
    @Json(name = "titleHex")
    val titleHex: String?,
    @Json(name = "url")
    val url: String?,
    @Json(name = "viewAllShowing")
    val allShowing: Boolean?
)
