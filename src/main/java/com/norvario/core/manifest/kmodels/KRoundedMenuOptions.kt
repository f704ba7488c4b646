/*
 * Maps a manifest's rounded menu options from JSON.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * All three values, even the flags and the alpha, are nullable strings that callers must parse.
 */
data class KRoundedMenuOptions (
	@Json(name = "isLarge") val isLarge: String?,
	@Json(name = "showIndicator") val showIndicator: String?,
	@Json(name = "backgroundAlpha") val backgroundAlpha: String?
)
