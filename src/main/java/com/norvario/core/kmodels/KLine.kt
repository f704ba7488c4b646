/*
 * Holds a line's colour and height from JSON, with property Hex reading key hex.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KLine(@Json(name = "hex") @Color  val Hex: Int?, @Json(name = "height") val height: String?)
