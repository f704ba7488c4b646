/*
 * Mutable serializable holder with no-arg construction; every field defaults to false, an empty
 * string or an empty list.
 */
package com.norvario.core.models

import java.io.Serializable

class DropDown : Serializable
{
    var rememberSelection: Boolean = false
    var backgroundHex: String = ""
    var defaultText: String = ""
    var textHex: String = ""
    var placeholderTitle: String = ""
    var placeholderDetails: String = ""
    var placeholderImageUrl: String = ""
    var items: List<OCVItem> = listOf()
}
