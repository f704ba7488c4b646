/*
 * Describes one profile field parsed from JSON: title, type, subtype, ID and a list of element
 * strings.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * required is nullable despite its false default, so readers must handle null as well as true and
 * false.
 */
data class ProfileField (

       @Json(name="title")
       val title: String?,

       @Json(name="type")
       val type: String?,

       @Json(name="fieldID")
       val fieldID: String?,

       @Json(name="subtype")
       val subtype: String?,

       @Json(name="required")
       val required: Boolean? = false,

       @Json(name="elements")
       val elements: List<String>?

): Serializable
