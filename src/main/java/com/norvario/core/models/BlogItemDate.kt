package com.norvario.core.models

import com.squareup.moshi.Json

import java.io.Serializable

//All the date information for a single blog item
data class BlogItemDate (
    @field:Json(name = "sec") val sec: Long?,
    @field:Json(name = "usec") val usec: Long?
) : Serializable
