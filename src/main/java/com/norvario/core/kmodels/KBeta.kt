/*
 * Moshi model holding missing-content and overlay texts, both declared non-null.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KBeta(

    @Json(name = "missingContent")
    val missingContent: String,

    @Json(name = "overlayText")
    val overlayText: String
)
