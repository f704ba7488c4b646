/*
 * Wraps the JSON checklist key: nullable list of EmergencyInfoContent sections.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class EmergencyInfoFeed(
    @Json(name = "checklist")
    val checklist: List<EmergencyInfoContent>?
): Serializable
