/*
 * Reminder data read through Moshi, with a title, a layout list and named custom items.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.util.Date

/**
 * The date defaults to the moment of construction.
 */
data class Reminder(@Json(name = "title") var title: String,
               @Json(name = "layout") val layout: List<String>,
               @Json(name = "customItems") val customItems: Map<String, ReminderItem>,
               var date: Date = Date(),
               var id: String = "")
