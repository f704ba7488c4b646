package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**
 * Wraps the "data" field of a response
 */
data class Internal<T> (

    @Json(name = "data")
    val data: T

)
