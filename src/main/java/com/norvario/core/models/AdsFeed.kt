/*
 * Moshi model for a list of ads plus display settings, with Kotlin defaults of 8 for delay and
 * 0.375 for ratio.
 */
package com.norvario.core.models

import com.squareup.moshi.Json

data class AdsFeed (

        @field:Json(name = "delay") val delay: Int? = 8,
        @field:Json(name = "ratio") val ratio: Float? = 0.375F,
        @field:Json(name = "ads") val ads : List<Ad>?,
        @field:Json(name = "extend") val extend: Boolean?
)
