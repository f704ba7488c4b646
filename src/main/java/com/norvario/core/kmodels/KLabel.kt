/*
 * Holds a label's text and styling as read from JSON through Moshi; any absent key leaves its
 * field null.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**
 * numLines, alpha and height stay strings for callers to parse.
 */
data class KLabel(@Json(name = "numLines") val numLines: String?, @Json(name = "font") val font: String?, @Json(name = "alpha") val alpha: String?, @Json(name = "backgroundHex") @Color  val backgroundHex: Int?, @Json(name = "textHex") @Color  val textHex: Int?, @Json(name = "text") val text: String?, @Json(name = "alignment") val alignment: String?, @Json(name = "height") val height: String?)
