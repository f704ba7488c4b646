package com.norvario.core.manifest.kmodels

import com.squareup.moshi.Json

/**
 * This class represents a single feature object and all of the fields of data that can be included
 */
data class KFeatureObject(
        @Json(name = "title") val title : String?,
        @Json(name = "type") val type : String?,
        @Json(name = "subtype") val subtype : String?,
        @Json(name = "analyticsName") val analyticsId : String?,
        @Json(name = "image") val image : String?,
        @Json(name = "imageURL") val imageURL : String?,
        @Json(name = "url") val url : String?,
        @Json(name = "formDetailID") val formDetailID: String?,
        @Json(name = "formAutofillFieldID") val formAutofillFieldID: String?,
        @Json(name = "formAnalyticsID") val formAnalyticsID: String?,
        @Json(name = "backgroundHex") val backgroundHex: String?,
        @Json(name = "buttonHex") val buttonHex: String?,
        @Json(name = "textHex") val textHex: String?,
        @Json(name = "backgroundAlpha") val backgroundAlpha: String?,
        @Json(name = "pinID")val pin: String?,
        @Json(name = "rememberPin") val rememberPin: String?,
        @Json(name = "submenuID") val submenuID: String?,
        @Json(name = "androidPackage") val androidPackage: String?,
        @Json(name = "androidURL") val androidURL: String?,
        @Json(name = "fullImage") val fullImage: String?,
        @Json(name = "iconHex") val iconHex: String?)
{

}
