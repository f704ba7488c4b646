/*
 * Groups several KMenu objects that Moshi reads from the menus key, together with the controller's
 * background, text and selector colours stored as integers.
 */
package com.norvario.core.kmodels

import com.squareup.moshi.Json

data class KMultiMenu (
  @Json(name = "controllerBackgroundHex")
  val controllerBackgroundHex: Int?,
  @Json(name = "controllerTextHex")
  val controllerTextHex: Int?,
  @Json(name = "controllerSelectorHex")
  val controllerSelectorHex: Int?,
  @Json(name = "menus")
  val menus: List<KMenu>?,
)
