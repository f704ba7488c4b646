package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/* Multi-menu nested structure */
data class KMultiMenu(
    @Json(name = "controllerBackgroundHex")
    val controllerBackgroundHex: String?,
    @Json(name = "controllerTextHex")
    val controllerTextHex: String?,
    @Json(name = "controllerSelectorHex")
    val controllerSelectorHex: String?,
    @Json(name = "menus")
    val menus: List<KMenu>?
)
