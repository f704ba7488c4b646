/*
 * Groups EmergencyChecklistItem entries under a section title; title and list are nullable.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class EmergencyInfoContent(
    @Json(name = "sectionTitle")
    val sectionTitle: String?,

    @Json(name = "items")
    val items: List<EmergencyChecklistItem>?
): Serializable
