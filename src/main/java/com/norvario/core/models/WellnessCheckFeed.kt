/*
 * Top-level feed read through Moshi: a sum defaulting to 0.0, the shared content, and the
 * questions.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class WellnessCheckFeed(
    @Json(name = "healthProviderSum")
    val healthProviderSum: Double = 0.0,
    @Json(name = "content")
    val content: WellnessCheckContent?,
    @Json(name = "questions")
    val questions: List<WellnessCheckQuestion>?,
) : Serializable
