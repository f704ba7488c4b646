/*
 * Serializable pair of nullable sec and usec values read from JSON.
 */
package com.norvario.core.models

import com.squareup.moshi.Json

import java.io.Serializable

data class ApprissInmateDate(
        @field:Json(name = "sec")
        val sec: Long?,
        @field:Json(name = "usec")
        val usec: Long?): Serializable
