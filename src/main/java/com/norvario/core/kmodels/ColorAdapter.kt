/*
 * Moshi adapter that converts @Color Int values to hex strings and back.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class ColorAdapter {

    @ToJson
    fun toJson(@Color rgb: Int): String {
        // An opaque color has a negative Int, so it prints as eight digits with alpha first.
        return String.format("#%06x", rgb)
    }

    @Color
    @FromJson
    fun fromJson(rgb: String): Int {
        return android.graphics.Color.parseColor(rgb)
    }

}
