/*
 * Maps a slider's button group from JSON: its colours, its alpha, a button type and the buttons
 * themselves.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * Every property is nullable, so an absent buttons key gives null items rather than an empty list.
 */
data class KSliderButtons (
	@Json(name = "bgHex") val backgroundHex: String?,
	@Json(name = "bgAlpha") val backgroundAlpha: String?,
	@Json(name = "iconHex") val iconHex: String?,
	@Json(name = "textHex") val textHex: String?,
	@Json(name = "buttonType") val buttonType: String?,
	@Json(name = "buttons") val items: List<KFeatureObject>?

)
