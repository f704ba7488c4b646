package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**This class represents the social item Data model*/
@Suppress("unused")
data class SocialItem(

    @field:Json(name = "type")
    val type: String?,

    @field:Json(name = "title")
    val title: String?,

    @field:Json(name = "id")
    val id: String?,

    @field:Json(name = "message")
    val message: String?,

    @Transient
    var functionality: Functionality = Functionality(null, null)
)
