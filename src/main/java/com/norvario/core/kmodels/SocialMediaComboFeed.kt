package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**This class represents the social media combo feed Data model*/
@Suppress("unused")
data class SocialMediaComboFeed(

    @field:Json(name = "socialItems")
    val socialItems: List<SocialItem>?,

    @field:Json(name = "digestEID")
    val digestEID: String? = ""
)
