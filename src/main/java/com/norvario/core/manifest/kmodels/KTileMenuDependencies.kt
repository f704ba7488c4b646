/*
 * Moshi model holding cell and line colours, column count, shouldShowLines, beSmall and beFull,
 * all as nullable strings rather than numbers or booleans.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KTileMenuDependencies(
    @Json(name = "cellHex") val cellHex: String?,
    @Json(name = "lineHex") val lineHex: String?,
    @Json(name = "numberOfColumns") val numberOfColumns: String?,
    @Json(name = "shouldShowLines") val shouldShowLines: String?,
    @Json(name = "beSmall") val beSmall: String?,
    @Json(name = "beFull") val beFull: String?
)
