/*
 * Moshi model of a checklist entry; title and description are each nullable.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class EmergencyChecklistItem(
    @Json(name = "title")
    val title: String?,

    @Json(name = "description")
    val description: String?
): Serializable
