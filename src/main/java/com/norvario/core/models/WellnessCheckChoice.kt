/*
 * A Serializable, Moshi-mapped choice with a nullable title, a score defaulting to 0.0 and a
 * mutable checked flag.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class WellnessCheckChoice(
    @Json(name = "title") val title: String?,
    @Json(name = "healthProviderScore") val healthProviderScore: Double = 0.0,
    var checked: Boolean = false): Serializable
