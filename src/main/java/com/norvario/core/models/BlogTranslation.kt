/*
 * Holds per-language copies of a blog entry under the es, fr and it keys.
 */
package com.norvario.core.models

import com.squareup.moshi.Json

import java.io.Serializable

data class BlogTranslation (
    @Json(name = "es") val es: BlogItem?,
    @Json(name = "fr") val fr: BlogItem?,
    @Json(name = "it") val it: BlogItem?
) : Serializable
