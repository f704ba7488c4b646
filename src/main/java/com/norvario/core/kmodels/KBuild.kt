/*
 * Moshi model that maps JSON keys "zero" and "one" to nullable feature lists.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KBuild(

    @Json(name = "zero")
    val section0: List<KFeatureObject>?,

    @Json(name = "one")
    val section1: List<KFeatureObject>?
)
