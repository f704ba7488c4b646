/*
 * Describes one reminder field for Moshi: a label, a type, and optional flags, choices and a
 * placeholder.
 */
package com.norvario.core.models

import com.squareup.moshi.Json

/**
 * The optional property is read from the JSON key isOptional.
 */
data class ReminderItem (@Json(name = "label") val label: String,
                         @Json(name = "type") val type: String,
                         @Json(name = "isOptional") val optional: Boolean?,
                         @Json(name = "choices") val choices: List<ReminderChoice>?,
                         @Json(name = "placeholder") val placeholder: String?,
                         var value: String = "")
