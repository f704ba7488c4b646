/*
 * Moshi model for two beta texts, both required and non-null.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KBeta (
    @Json(name = "missingContent") val missingContent: String,
    @Json(name = "overlayText") val overlayText: String
)
