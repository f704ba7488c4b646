/*
 * Moshi-mapped booth feed; booths is non-null while profileFields may be absent as null.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class ConferenceBoothFeed(
    @Json(name = "booths")
    val booths: List<ConferenceBooth>,

    @Json(name = "profileFields")
    val profileFields: List<ProfileField>?
): Serializable
