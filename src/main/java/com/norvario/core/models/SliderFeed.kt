/*
 * A Serializable holder for a nullable string list under the JSON key data.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

class SliderFeed(@Json(name = "data") val data: List<String>?): Serializable
