/*
 * Holds one parsed manifest document that describes screen styling and content, with one property
 * for each JSON key. Each @field:Json names the JSON key exactly, so a Kotlin property can have a
 * different name: digestEID becomes digestEid, iOSShowNavBar becomes showNavBar, and
 * iOSStatusBarBackgroundHex becomes statusBarHex. Nested objects such as the slider, the menus and
 * the lines parse into their own K types. The class only stores data and runs no logic.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KManifest(
    @field:Json(name = "androidBGScaleType") val androidBGScaleType: String?,
    @field:Json(name = "backgroundImageAlpha") val backgroundImageAlpha: String?,
    @field:Json(name = "backgroundImageLink") val backgroundImageLink: String?,
    @field:Json(name = "backgroundHex")
    @Color val backgroundHex: Int?,
    @field:Json(name = "backgroundSlider") val backgroundSlider: KBackgroundSlider?,
    @field:Json(name = "beta") val beta: KBeta?,
    @field:Json(name = "blogDisclaimer") val blogDisclaimer: String?,
    @field:Json(name = "build") val build: KBuild,
    @field:Json(name = "buttonHex")
    @Color val buttonHex: Int?,
    @field:Json(name = "buttonTextHex")
    @Color val buttonTextHex: Int?,
    @field:Json(name = "collectionView") val collectionView: KCollectionView?,
    @field:Json(name = "digestEID") val digestEid: String?,
    @field:Json(name = "defaultLat") val defaultLat: String?,
    @field:Json(name = "defaultLong") val defaultLong: String?,
    @field:Json(name = "defaultCity") val defaultCity: String?,
    @field:Json(name = "drawerMenu") val drawerMenu: KDrawerMenu?,
    @field:Json(name = "foobar") val foobar: KFoobar?,
    @field:Json(name = "image") val image: KImage?,
    @field:Json(name = "image1") val image1: KImage?,
    @field:Json(name = "iOSShowNavBar") val showNavBar: String?,
    @field:Json(name = "iOSStatusBarBackgroundHex")
    @Color val statusBarHex: Int?,
    @field:Json(name = "label") val label: KLabel?,
    @field:Json(name = "label1") val label1: KLabel?,
    @field:Json(name = "layout") val layout: List<String>?,
    @field:Json(name = "leftStatusItem") val leftStatusItem: KFeatureObject?,
    @field:Json(name = "line") val line: KLine?,
    @field:Json(name = "line1") val line1: KLine?,
    @field:Json(name = "line2") val line2: KLine?,
    @field:Json(name = "line3") val line3: KLine?,
    @field:Json(name = "line4") val line4: KLine?,
    @field:Json(name = "menuType") val menuType: String?,
    @field:Json(name = "multiMenu") val multiMenu: KMultiMenu?,
    @field:Json(name = "navBarImageURL") val navBarImageURL: String?,
    @field:Json(name = "navBarTextColor") val navBarTextColor: String?,
    @field:Json(name = "popupLink") val popupLink: String?,
    @field:Json(name = "primaryHex")
    @Color val primaryHex: Int?,
    @field:Json(name = "rightStatusItem") val rightStatusItem: KFeatureObject?,
    @field:Json(name = "roundedMenuOptions") val roundedMenuOptions: KRoundedMenuOptions?,
    @field:Json(name = "secondaryHex") val secondaryHex: Int?,
    @field:Json(name = "section0IconHex")
    @Color val section0IconHex: Int?,
    @field:Json(name = "section0TextHex")
    @Color val section0TextHex: Int?,
    @field:Json(name = "section0BGHex")
    @Color val section0BGHex: Int?,
    @field:Json(name = "section0FillHex")
    @Color val section0FillHex: Int?,
    @field:Json(name = "section0Type") val section0Type: String?,
    @field:Json(name = "slider") val slider: KSlider?,
    @field:Json(name = "tileMenuDependencies") val tileMenuDependencies: KTileMenuDependencies?,
    @field:Json(name = "tickerActiveHex")
    @Color val tickerActiveHex: Int?,
    @field:Json(name = "tickerActiveTextHex")
    @Color val tickerActiveTextHex: Int?,
    @field:Json(name = "tickerDefaultHex")
    @Color val tickerDefaultHex: Int?,
    @field:Json(name = "tickerDefaultTextHex")
    @Color val tickerDefaultTextHex: Int?,
    @field:Json(name = "tickerDefaultText") val tickerDefaultText: String?,
    @field:Json(name = "tickerBackgroundImageURL") val tickerBackgroundImageURL: String?,
    @field:Json(name = "tickerBackgroundImageAlpha") val tickerBackgroundImageAlpha: String?,
    @field:Json(name = "title") val title: String?,
    @field:Json(name = "type0SeparatorHex")
    @Color val type0SeparatorHex: Int?,
    @field:Json(name = "weatherBGHex")
    @Color val weatherBGHex: Int?,
    @field:Json(name = "vertical") val vertical: String?,
    @field:Json(name = "xAPIKey") val xAPIKey: String?
)
