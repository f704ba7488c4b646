/*
 * Moshi model pairing a feature item with an optional ad image string.
 */
package com.norvario.core.models

import com.squareup.moshi.Json

data class Ad (

        @field:Json(name = "featureItem") val featureItem: Feature,
        @field:Json(name = "adImageURL") val adImageURL: String?)
