/*
 * Holds one feature entry read from JSON by Moshi, with its text, type, images, links, form IDs,
 * colors, PIN settings, submenu and Android deep-link fields.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi builds this adapter at compile time. Three properties read differently named keys:
 * analyticsName into analyticsId, pinID into pin, and adsFeed into adFeed. When subtypes is absent
 * it becomes an empty list. The color fields are Int, so those keys must hold JSON numbers.
 */
@JsonClass(generateAdapter = true)
data class Feature (
	@Json(name = "title") val title: String?,
	@Json(name = "type") val type: String?,
	@Json(name = "subtypes") val subtypes: List<String> = listOf(),
	@Json(name = "analyticsName") val analyticsId: String?,
	@Json(name = "image") val image: String?,
	@Json(name = "imageURL") val imageURL: String?,
	@Json(name = "url") val url: String?,
	@Json(name = "formDetailID") val formDetailID: String?,
	@Json(name = "formAutofillFieldID") val formAutofillFieldID: String?,
	@Json(name = "formAnalyticsID") val formAnalyticsID: String?,

	// Colors
	@Json(name = "backgroundHex") val backgroundHex: Int?,
	@Json(name = "buttonHex") val buttonHex: Int?,
	@Json(name = "textHex") val textHex: Int?,
	@Json(name = "backgroundAlpha") val backgroundAlpha: String?,

	// PIN restrictions
	@Json(name = "pinID") val pin: String?,
	@Json(name = "rememberPin") val rememberPin: String?,

	@Json(name = "submenuID") val submenuID: String?,

	//Deep link
	@Json(name = "androidPackage") val androidPackage: String?,
	@Json(name = "androidURL") val androidURL: String?,

	@Json(name= "fullImage") val fullImage: String?,

	@Json(name = "iconHex") val iconHex: Int?,
	@Json(name = "adsFeed") val adFeed: String?


	)
