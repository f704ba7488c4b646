/*
 * Holds a bar layout decoded by Moshi from JSON: a background, top and bottom text lines with
 * alignment, font style and colour, and left, center and right slots pairing an icon string with a
 * KFeatureObject. Every property is nullable, so absent keys decode to null.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KFoobar(
    @Json(name = "numLines" )val numLines : String?,
    @Json(name = "backgroundColor" )@Color val backgroundHex : Int?,
    @Json(name = "alpha" )val alpha : String?,
    @Json(name = "topLineText" )val topText : String?,
    @Json(name = "topLineTextAlignment" )val topAlignment : String?,
    @Json(name = "topLineFontStyle" )val topStyle : String?,
    @Json(name = "topLineTextColor" )@Color val topColor : Int?,
    @Json(name = "bottomLineText" )val botText : String?,
    @Json(name = "bottomLineTextAlignment" )val botAlignment : String?,
    @Json(name = "bottomLineFontStyle" )val botStyle : String?,
    @Json(name = "bottomLineTextColor" )@Color val botColor : Int?,
    @Json(name = "leftIcon" )val leftIcon : String?,
    @Json(name = "leftItem" )val leftItem  : KFeatureObject?,
    @Json(name = "centerIcon" )val centerIcon : String?,
    @Json(name = "centerItem" )val centerItem : KFeatureObject?,
    @Json(name = "rightIcon" )val rightIcon : String?,
    @Json(name = "rightItem" )val rightItem : KFeatureObject?



)
