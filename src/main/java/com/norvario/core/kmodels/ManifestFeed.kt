package com.norvario.core.kmodels

import com.squareup.moshi.Json

/**This class represents the Manifest Data model*/
@Suppress("unused")
data class ManifestFeed(

    @field:Json(name = "submenus")
    val submenus: Map<String, @JvmSuppressWildcards KSubmenu>?,

    @field:Json(name = "lookup")
    val lookup: KLookup?,

    @field:Json(name = "manifest")
    val manifests: Map<String, @JvmSuppressWildcards KManifest>,



    @field:Json(name = "popups")
    val popups: Map<String, @JvmSuppressWildcards KPopup>
    )
