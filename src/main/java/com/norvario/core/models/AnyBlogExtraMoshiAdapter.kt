/*
 * Turns untyped JSON values into blog extras and feature objects through Moshi @FromJson methods.
 * extraFromJson reads a link and a buttons list and builds each button's action with
 * mapToFeatureObject. featureObjectFromJson calls that same helper directly. Both entry points
 * return null when the input is not a map.
 */
package com.norvario.core.models

import com.squareup.moshi.FromJson

/**
 * Builds [BlogExtra] and [FeatureObject] values from untyped JSON maps.
 */
class AnyBlogExtraMoshiAdapter {


    /**
     * A map with no buttons key still yields an extra, holding an empty button list.
     */
    @FromJson
    fun extraFromJson(any: Any?): BlogExtra? {
        var extra: BlogExtra? = null
        if (any is Map<*, *>) {
            val map = any as Map<*, *>

            val link = map["link"] as String?
            val buttonsList = arrayListOf<BlogButton>()

            (map["buttons"] as ArrayList<Map<*, *>>?)?.let {
                it.forEach {

                    // Each button needs an action map and string colours and title, so a missing
                    // or mistyped entry makes its cast throw.
                    val featureObj       = mapToFeatureObject(it["action"] as Map<*, *>)
                    val bgHex            = it["buttonBackgroundColor"] as String
                    val textHex          = it["buttonTextColor"] as String
                    val buttonTitle      = it["buttonTitle"] as String

                    val button = BlogButton(bgHex, textHex, buttonTitle, featureObj)
                    buttonsList.add(button)

                }
            }

            extra = BlogExtra(link, buttonsList)
        }

        return extra
    }


    @FromJson
    fun featureObjectFromJson(any: Any?) : FeatureObject? {
        val obj = if (any is Map<*, *>) {
            mapToFeatureObject(any)
        } else {
            null
        }
        return obj
    }


    /**
     * Copies the known keys of a JSON map onto a new [FeatureObject].
     */
    private fun mapToFeatureObject(map: Map<*, *>) : FeatureObject {
        // A key is copied only when its value has the expected type, so absent or mistyped keys
        // leave the field at its default.
        val obj = FeatureObject()

        if (map["detailButton"] is Map<*, *>) {
            // Nested detailButton maps recurse, so a detail button may hold its own.
            obj.detailButton = mapToFeatureObject(map["detailButton"] as Map<*, *>)
        }

        // Button-style keys are read first, so title and url below overwrite buttonTitle and
        // action when both are present.
        if (map["buttonTitle"] is String) { obj.title = map["buttonTitle"] as String? }
        if (map["action"] is String) { obj.url  = map["action"] as String? }
        if (map["buttonTextColor"] is String) { obj.textHex  = map["buttonTextColor"] as String? }
        if (map["buttonBackgroundColor"] is String) { obj.backgroundHex  = map["buttonBackgroundColor"] as String? }

        if (map["title"] is String){ obj.title = map["title"] as String? }
        if (map["type"] is String) { obj.type = map["type"] as String? }
        if (map["subtypes"] is ArrayList<*>) {
            // Only the list type is checked, and its elements are taken as strings without a
            // check.
            obj.subtypes = map["subtypes"] as ArrayList<String>?
        }

        if (map["url"] is String) { obj.url = map["url"] as String? }
        if (map["image"] is String) { obj.image    = map["image"] as String? }
        if (map["imageURL"] is String) { obj.imageURL = map["imageURL"] as String? }

        if (map["formAutofillFieldID"] is String) { obj.formAutofillFieldID = map["formAutofillFieldID"] as String? }
        if (map["formAnalyticsID"] is String) { obj.formAnalyticsID = map["formAnalyticsID"] as String? }
        if (map["formDetailID"] is String) { obj.formDetailID = map["formDetailID"] as String? }
        if (map["analyticsName"] is String) { obj.analyticsName = map["analyticsName"] as String? }

        return obj
    }

}
