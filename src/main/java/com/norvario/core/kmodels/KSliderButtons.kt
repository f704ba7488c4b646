/*
 * Describes the buttons shown with a slider: their colours, background alpha, button type and list
 * of items.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**
 * Colour fields are integers tagged with Color, while alpha and type stay strings. items may be
 * null rather than empty.
 */
data class KSliderButtons (
    @field:Json(name = "bgHex") @Color val backgroundHex: Int?,
    @field:Json(name = "bgAlpha") val backgroundAlpha: String?,
    @field:Json(name = "iconHex") @Color val iconHex: Int?,
    @field:Json(name = "textHex") @Color  val textHex: Int?,
    @field:Json(name = "buttonType") val buttonType: String?,
    @field:Json(name = "buttons") val items: List<KFeatureObject>?
)
