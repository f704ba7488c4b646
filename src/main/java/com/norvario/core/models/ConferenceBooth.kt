/*
 * Conference booth read from JSON, plus a mutable visited flag and timestamp.
 */
package com.norvario.core.models

import com.squareup.moshi.Json

import java.io.Serializable

data class ConferenceBooth (
    @field:Json(name = "title") val title: String? = "Load Error",
    @field:Json(name = "description") val description: String?,
    @field:Json(name = "imageURL") val imageURL: String?,
    @field:Json(name = "barcode") val barcode: String?,
    var visited:Boolean = false,
    var timestamp: String = ""
):Serializable
