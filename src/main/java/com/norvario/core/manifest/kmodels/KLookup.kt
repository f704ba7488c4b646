/*
 * Reads JSON key "android" as a two-level string map, declared non-null.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KLookup(
    @Json(name = "android") val android: Map<String, Map<String, String>>
)
