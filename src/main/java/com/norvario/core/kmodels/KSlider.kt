/*
 * Describes a slider's setup parsed from JSON. It nests objects for buttons, an overlay and a
 * header or footer, alongside link, ratio, delay and settings values.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**
 * Every property is nullable, so any key may be absent. settingsHex is the only numeric field and
 * the other scalars are strings. headerFooter reuses the overlay type.
 */
data class KSlider (
    @field:Json(name = "asButton") val asButton: KFeatureObject?,
    @field:Json(name = "delay") val delay: String?,
    @field:Json(name = "separatorLineHex") val separatorLineHex: String?,
    @field:Json(name = "sliderLink") val link: String?,
    @field:Json(name = "sliderRatio") val ratio: String?,
    @field:Json(name = "sliderShowsSettings") val showsSettings: String?,
    @field:Json(name = "sliderShowSettingsHex") val settingsHex : Int?,
    @field:Json(name = "sliderShowsSettingsTextAndIcon") val showsSettingsTextAndIcon: String?,
    @field:Json(name = "sliderShowsSettingsPosition") val settingsPosition: String?,
    @field:Json(name = "withButtons") val buttons: KSliderButtons?,
    @field:Json(name = "overlay") val overlay: KSliderOverlay?,
    @field:Json(name = "withHeaderOrFooter") val headerFooter : KSliderOverlay?,
)
