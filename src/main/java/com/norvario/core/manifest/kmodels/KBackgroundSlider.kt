/*
 * Moshi model for background images, with alpha and delay kept as strings.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KBackgroundSlider (
    @Json(name = "images") val images: MutableList<String>?,
    @Json(name = "alpha") val alpha: String?,
    @Json(name = "delay") val delay: String?
)
