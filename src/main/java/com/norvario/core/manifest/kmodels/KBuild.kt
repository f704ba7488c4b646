/*
 * Moshi model mapping the JSON keys "zero" and "one" to two lists of features.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KBuild(
    @Json(name = "zero") val section0: MutableList<KFeatureObject>?,
    @Json(name = "one") val section1: MutableList<KFeatureObject>?,
)
