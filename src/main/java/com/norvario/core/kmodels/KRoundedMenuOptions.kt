/*
 * Carries display options for a rounded menu, parsed from JSON.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**
 * Every option is a nullable string, including ones that read like flags.
 */
data class KRoundedMenuOptions (
    @field:Json(name = "isLarge") val isLarge : String?,
    @field:Json(name = "showIndicator") val showIndicator : String?,
    @field:Json(name = "backgroundAlpha") val backgroundAlpha : String?,
)
