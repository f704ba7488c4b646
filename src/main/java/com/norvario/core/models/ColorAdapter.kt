/*
 * Moshi adapter for @Color Ints, which are written as "#" plus lowercase hex (0x00FF00 becomes
 * "#00ff00") and read back through Color.parseColor.
 */
package com.norvario.core.models

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class ColorAdapter {

    @ToJson fun toJson(@Color rgb: Int): String {
        return String.format("#%06x", rgb)
    }

    /**
     * Unparseable strings throw IllegalArgumentException.
     */
    @FromJson @Color fun fromJson(rgb: String): Int {
        return android.graphics.Color.parseColor(rgb)
    }
}
