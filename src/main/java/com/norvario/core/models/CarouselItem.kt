package com.norvario.core.models

import java.io.Serializable

/**
 * One photo of a CarouselView: the large image, and the small one shown while it loads.
 */
data class CarouselItem(val large: String?, val small: String?) : Serializable
