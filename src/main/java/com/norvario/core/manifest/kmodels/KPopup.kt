/*
 * Maps a manifest popup's JSON keys, each prefixed "popup", onto shorter property names.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * No property is nullable here, unlike the other manifest models, including the showOnce Boolean.
 */
data class KPopup (
	@Json(name = "popupTitle") val title: String,
	@Json(name = "popupDesc") val description: String,
	@Json(name = "popupCall") val call: String,
	@Json(name = "popupEmail") val email: String,
	@Json(name = "popupWebsite") val website: String,
	@Json(name = "popupShowOnce") val showOnce: Boolean
)
