package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**This class represents the Submenu config Data model*/
@Suppress("unused")
data class KSubmenu(

    @field:Json(name = "items")
    val items: List<KFeatureObject>?,

    @field:Json(name = "menuType")
    val menuType: String?,

    @field:Json(name = "bgHex")
    @Color
    val backgroundHex: Int?,

    @field:Json(name = "imageURL")
    val imageURL: String?,

    @field:Json(name = "imageAlpha")
    val imageAlpha: String?,

    @field:Json(name = "separatorHex")
    @Color
    val separatorHex: Int?,

    @field:Json(name = "rowHeight")
    val rowHeight: String?,

    @field:Json(name = "foobar")
    val foobar: KFoobar?,

    @field:Json(name = "headerText")
    val header: String?,

    @field:Json(name = "footerText")
    val footer: String?,

    @field:Json(name = "textHex")
    @Color
    val textHex: Int?,

    @field:Json(name = "title")
    val title: String?
)
