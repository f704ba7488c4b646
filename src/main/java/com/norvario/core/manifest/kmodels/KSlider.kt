/*
 * Maps a manifest slider's JSON onto one model, including its nested button group, overlay and
 * header-or-footer objects, with every property nullable.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * Numbers and flags such as delay, sliderRatio and sliderShowsSettings are kept as strings, and
 * both overlay and withHeaderOrFooter decode into the same KSliderOverlay type.
 */
data class KSlider (

	@Json(name = "asButton") val asButton: KFeatureObject?,
	@Json(name = "delay") val delay: String?,
	@Json(name = "separatorLineHex") val separatorLineHex: String?,
	@Json(name = "sliderLink") val link: String?,
	@Json(name = "sliderRatio") val ratio: String?,
	@Json(name = "sliderShowsSettings") val showsSettings: String?,
	@Json(name = "sliderShowSettingsHex") val settingsHex: String?,
	@Json(name = "sliderShowsSettingsTextAndIcon") val showsSettingsTextAndIcon: String?,
	@Json(name = "sliderShowsSettingsPosition") val settingsPosition: String?,
	@Json(name = "withButtons") val buttons: KSliderButtons?,
	@Json(name = "overlay") val overlay: KSliderOverlay?,
	@Json(name = "withHeaderOrFooter") val headerFooter: KSliderOverlay?
)
