/*
 * Moshi model for background slider settings; every field is nullable, and alpha and delay arrive
 * as strings.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KBackgroundSlider(

    @Json(name = "images")
    val images: List<String>?,

    @Json(name = "alpha")
    val alpha: String?,

    @Json(name = "delay")
    val delay: String?
)
