/*
 * Holds slider overlay settings read from JSON through Moshi: large left, right and center images
 * with their URLs and sizes as percents of slider height, overlay background color and alpha,
 * title and subtitle text, sizes, colors, alignment and position, and an optional separator line.
 * Every value is a nullable String, so numbers, colors and flags stay as text for callers to
 * parse.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class KSliderOverlay(
    @field:Json(name = "sliderOverlayPercentOfSlideriOS")
    val percent: String?,
    @field:Json(name = "sliderLargeRightPercentOfSliderHeight")
    val rightPercent: String?,
    @field:Json(name = "sliderLargeLeftPercentOfSliderHeight")
    val leftPercent: String?,
    @field:Json(name = "sliderLargeLeftImageURL")
    val leftImageURL: String?,
    @field:Json(name = "sliderLargeRightImageURL")
    val rightImageURL: String?,
    @field:Json(name = "sliderOverlayBackgroundAlpha")
    val backgroundAlpha: String?,
    @field:Json(name = "sliderOverlayBackgroundHex")
    val backgroundHex: String?,
    @field:Json(name = "sliderOverlayIcon")
    val icon: String?,
    @field:Json(name = "sliderOverlayTitle")
    val title: String?,
    @field:Json(name = "sliderOverlaySubtitle")
    val subtitle: String?,
    @field:Json(name = "sliderOverlayTextAlignment")
    val textAlignment: String?,
    @field:Json(name = "sliderOverlayPosition")
    val position: String?,
    @field:Json(name = "sliderTitleTextSize")
    val titleTextSize: String?,
    @field:Json(name = "sliderSubtitleTextSize")
    val subtitleTextSize: String?,
    @field:Json(name = "sliderOverlayTitleTextHex")
    val titleHex: String?,
    @field:Json(name = "sliderOverlaySubtitleTextHex")
    val subtitleHex: String?,
    @field:Json(name = "useSeparatorLine")
    val useSeparator: String?,
    @field:Json(name = "separatorLineHex")
    val separatorHex: String?,
    @field:Json(name = "separatorLineiOSHeight")
    val separatorHeight: String?,
    @field:Json(name = "sliderLargeCenterPercentOfSliderHeight")
    val centerPercent: String?,
    @field:Json(name = "sliderLargeCenterImageURL")
    val centerImageURL: String?
)
