/*
 * Moshi model for a collection view's title, colors, url and view-all flag; every field is
 * nullable.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KCollectionView(

    @Json(name = "analyticsName")
    val analyticsId: String?,

    @Color
    @Json(name = "scrollBGHex")
    val scrollBGHex: Int?,

    @Json(name = "title")
    val title: String?,

    @Color
    @Json(name = "titleBGHex")
    val titleBGHex: Int?,

    @Color
    @Json(name = "titleHex")
    val titleHex: Int?,

    @Json(name = "url")
    val url: String?,

    @Json(name = "viewAllShowing")
    val allShowing: Boolean?
)
