/*
 * Holds three optional texts, keyed before, during and after, read from JSON fields of the same
 * names.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class PreparednessFeed (

        @Json(name="before")
        val before: String?,

        @Json(name="during")
        val during: String?,

        @Json(name="after")
        val after: String?

) : Serializable
