/*
 * Pairs an optional link string with an optional list of BlogButton objects, both mapped by Moshi.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class BlogExtra (
    @Json(name = "link")
    val link: String?,
    @Json(name = "buttons")
    val buttons: List<BlogButton>?
) : Serializable
