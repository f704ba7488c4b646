/*
 * Wraps the entry's "_id" object by reading its "$id" key.
 */
package com.norvario.core.models

import com.squareup.moshi.Json

import java.io.Serializable

data class BlogItemID (
    @Json(name = "\$id") val id: String?
) : Serializable
