/*
 * Root feed model: submenus and lookup may be null, while the manifest and popups maps may not.
 */
package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

data class ManifestFeed constructor(
    @Json(name = "submenus") val submenus: Map<String, KSubmenu>?,
    @Json(name = "lookup") val lookup: KLookup?,

    @Json(name = "manifest") val manifests: Map<String, KManifest>,
    @Json(name = "popups") val popups: Map<String, KPopup>
)
