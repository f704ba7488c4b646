/*
 * Holds the settings for a slider overlay, read from JSON by Moshi: left, centre and right images
 * with their heights as percentages of the slider, plus background, text and separator-line
 * styling. The @Json names map the JSON keys onto shorter property names. Percentages, alpha, text
 * sizes and the separator flag stay as strings and are not converted here.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**
 * Every property is nullable and has no default, so a key that is missing or null in the JSON
 * gives null rather than failing the parse.
 */
data class KSliderOverlay(
    @Json(name = "sliderOverlayPercentOfSlideriOS") val percent: String?,
    @Json(name = "sliderLargeRightPercentOfSliderHeight") val rightPercent: String?,
    @Json(name = "sliderLargeLeftPercentOfSliderHeight") val leftPercent: String?,
    @Json(name = "sliderLargeLeftImageURL") val leftImageURL: String?,
    @Json(name = "sliderLargeRightImageURL") val rightImageURL: String?,
    @Json(name = "sliderOverlayBackgroundAlpha") val backgroundAlpha: String?,
    @Color @Json(name = "sliderOverlayBackgroundHex") val backgroundHex: Int?,
    @Json(name = "sliderOverlayIcon") val icon: String?,
    @Json(name = "sliderOverlayTitle") val title: String?,
    @Json(name = "sliderOverlaySubtitle") val subtitle: String?,
    @Json(name = "sliderOverlayTextAlignment") val textAlignment: String?,
    @Json(name = "sliderOverlayPosition") val position: String?,
    @Json(name = "sliderTitleTextSize") val titleTextSize: String?,
    @Json(name = "sliderSubtitleTextSize") val subtitleTextSize: String?,
    @Color @Json(name = "sliderOverlayTitleTextHex") val titleHex: Int?,
    @Json(name = "sliderOverlaySubtitleTextHex") val subtitleHex: Int?,
    @Json(name = "useSeparatorLine") val useSeparator: String?,
    @Color @Json(name = "separatorLineHex") val separatorHex: Int?,
    @Json(name = "separatorLineiOSHeight") val separatorHeight: String?,
    @Json(name = "sliderLargeCenterPercentOfSliderHeight") val centerPercent: String?,
    @Json(name = "sliderLargeCenterImageURL") val centerImageURL: String?
)
