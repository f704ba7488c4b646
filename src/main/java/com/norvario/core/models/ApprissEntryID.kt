/*
 * Serializable model holding an id read from the JSON key "$id".
 */
package com.norvario.core.models

import com.squareup.moshi.Json

import java.io.Serializable

data class ApprissEntryID(
        @Json(name = "\$id")
        val id: String?): Serializable
