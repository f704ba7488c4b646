/*
 * Describes one blog button read by Moshi; every field may be null, the colors and title stay raw
 * strings, and action holds a nested FeatureObject.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class BlogButton (
    @Json(name = "buttonBackgroundColor")
    val buttonBackgroundColor: String?,
    @Json(name = "buttonTextColor")
    val buttonTextColor: String?,
    @Json(name = "buttonTitle")
    val buttonTitle: String?,
    @Json(name = "action")
    val action: FeatureObject?
) : Serializable
