/*
 * Mutable holder for a popup's title, description, call, email and website, plus a show-once flag,
 * version and item list.
 */
package com.norvario.core.models

import java.io.Serializable
import java.util.Vector

class Popup : Serializable {

    var popupShowOnce = false

    var popupTitle    = ""

    var popupDesc     = ""

    var popupCall     = ""

    var popupEmail    = ""

    var popupWebsite  = ""

    var version       = ""

    var items         = Vector<String>()
}
