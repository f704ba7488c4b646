/*
 * Converts between JSON objects and Feature values for Moshi. fromJson walks the object key by key
 * and matches each key against the options list to get its position. It reads each value with one
 * of three shared delegate adapters into a local, and builds one Feature after the object closes.
 * Unknown keys are skipped, and a missing subtypes key falls back to Feature's own default through
 * copy. toJson writes the same keys in the same order, so the spellings in options and in toJson
 * must change together.
 */
package com.norvario.core.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Custom Feature Moshi Adapter with fallbacks for non-nullable fields
 */
class FeatureJsonAdapter(moshi: Moshi) : JsonAdapter<Feature>() {
    /**
     * selectName returns a key's position in this list, so the order here must match the branch
     * numbers 0 to 21 in fromJson. Three keys differ from their property names: analyticsName
     * feeds analyticsId, pinID feeds pin, and adsFeed feeds adFeed.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "title",
        "type",
        "subtypes",
        "analyticsName",
        "image",
        "imageURL",
        "url",
        "formDetailID",
        "formAutofillFieldID",
        "formAnalyticsID",
        "backgroundHex",
        "buttonHex",
        "textHex",
        "backgroundAlpha",
        "pinID",
        "rememberPin",
        "submenuID",
        "androidPackage",
        "androidURL",
        "fullImage",
        "iconHex",
        "adsFeed",
    )

    /**
     * One adapter serves every String field, not just title; the name argument only labels it.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "title",
    )

    /**
     * This can still return null for an explicit JSON null, which fromJson turns into an error for
     * subtypes.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(),
        "subtypes",
    )

    /**
     * javaObjectType asks for the boxed Integer type rather than primitive int, so absent or null
     * colour values can stay null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "backgroundHex",
    )

    /**
     * Every field except subtypes is optional, and an absent key leaves its local at null.
     */
    override fun fromJson(reader: JsonReader): Feature {
        var title: String? = null
        var type: String? = null
        var subtypes: List<String>? = null
        var analyticsId: String? = null
        var image: String? = null
        var imageURL: String? = null
        var url: String? = null
        var formDetailID: String? = null
        var formAutofillFieldID: String? = null
        var formAnalyticsID: String? = null
        var backgroundHex: Int? = null
        var buttonHex: Int? = null
        var textHex: Int? = null
        var backgroundAlpha: String? = null
        var pin: String? = null
        var rememberPin: String? = null
        var submenuID: String? = null
        var androidPackage: String? = null
        var androidURL: String? = null
        var fullImage: String? = null
        var iconHex: Int? = null
        var adsFeed: String? = null

        reader.beginObject()
        // Keys may arrive in any order, and a repeated key overwrites the earlier value.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> title = nullableStringAdapter.fromJson(reader)

                1 -> type = nullableStringAdapter.fromJson(reader)

                // An explicit null fails with the JSON path, for example at $.subtypes, while a
                // missing key only leaves subtypes null for the fallback below.
                2 -> subtypes = listOfStringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'subtypes' was null at ${reader.path}",
                )

                3 -> analyticsId = nullableStringAdapter.fromJson(reader)

                4 -> image = nullableStringAdapter.fromJson(reader)

                5 -> imageURL = nullableStringAdapter.fromJson(reader)

                6 -> url = nullableStringAdapter.fromJson(reader)

                7 -> formDetailID = nullableStringAdapter.fromJson(reader)

                8 -> formAutofillFieldID = nullableStringAdapter.fromJson(reader)

                9 -> formAnalyticsID = nullableStringAdapter.fromJson(reader)

                10 -> backgroundHex = nullableIntAdapter.fromJson(reader)

                11 -> buttonHex = nullableIntAdapter.fromJson(reader)

                12 -> textHex = nullableIntAdapter.fromJson(reader)

                13 -> backgroundAlpha = nullableStringAdapter.fromJson(reader)

                14 -> pin = nullableStringAdapter.fromJson(reader)

                15 -> rememberPin = nullableStringAdapter.fromJson(reader)

                16 -> submenuID = nullableStringAdapter.fromJson(reader)

                17 -> androidPackage = nullableStringAdapter.fromJson(reader)

                18 -> androidURL = nullableStringAdapter.fromJson(reader)

                19 -> fullImage = nullableStringAdapter.fromJson(reader)

                20 -> iconHex = nullableIntAdapter.fromJson(reader)

                21 -> adsFeed = nullableStringAdapter.fromJson(reader)

                -1 -> {
                    // selectName does not consume a name it cannot match, so both the name and its
                    // value must be skipped here or the reader would stall on the same key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // This must run before the object is built so the reader sits after this object for the
        // caller.
        reader.endObject()

        // subtypes is left out here so the constructor's default applies, and it is only
        // overridden below.
        val toReturn = Feature(
            title = title,
            type = type,
            analyticsId = analyticsId,
            image = image,
            imageURL = imageURL,
            url = url,
            formDetailID = formDetailID,
            formAutofillFieldID = formAutofillFieldID,
            formAnalyticsID = formAnalyticsID,
            backgroundHex = backgroundHex,
            buttonHex = buttonHex,
            textHex = textHex,
            backgroundAlpha = backgroundAlpha,
            pin = pin,
            rememberPin = rememberPin,
            submenuID = submenuID,
            androidPackage = androidPackage,
            androidURL = androidURL,
            fullImage = fullImage,
            iconHex = iconHex,
            adFeed = adsFeed,
        )

        // With {"subtypes":["a"]} the result holds ["a"]; with no subtypes key it keeps the
        // default from the constructor.
        return toReturn.copy(subtypes = subtypes ?: toReturn.subtypes)
    }

    override fun toJson(
        writer: JsonWriter,
        value: Feature?,
    ) {
        // Callers that need to write null must wrap this adapter with nullSafe.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value.type)
        writer.name("subtypes")
        listOfStringAdapter.toJson(writer, value.subtypes)
        // analyticsId goes out under the same analyticsName key that fromJson reads, so a round
        // trip keeps it.
        writer.name("analyticsName")
        nullableStringAdapter.toJson(writer, value.analyticsId)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value.image)
        writer.name("imageURL")
        nullableStringAdapter.toJson(writer, value.imageURL)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.name("formDetailID")
        nullableStringAdapter.toJson(writer, value.formDetailID)
        writer.name("formAutofillFieldID")
        nullableStringAdapter.toJson(writer, value.formAutofillFieldID)
        writer.name("formAnalyticsID")
        nullableStringAdapter.toJson(writer, value.formAnalyticsID)
        writer.name("backgroundHex")
        nullableIntAdapter.toJson(writer, value.backgroundHex)
        writer.name("buttonHex")
        nullableIntAdapter.toJson(writer, value.buttonHex)
        writer.name("textHex")
        nullableIntAdapter.toJson(writer, value.textHex)
        writer.name("backgroundAlpha")
        nullableStringAdapter.toJson(writer, value.backgroundAlpha)
        // pin is written as pinID to match the key read at position 14.
        writer.name("pinID")
        nullableStringAdapter.toJson(writer, value.pin)
        writer.name("rememberPin")
        nullableStringAdapter.toJson(writer, value.rememberPin)
        writer.name("submenuID")
        nullableStringAdapter.toJson(writer, value.submenuID)
        writer.name("androidPackage")
        nullableStringAdapter.toJson(writer, value.androidPackage)

        writer.name("androidURL")
        nullableStringAdapter.toJson(writer, value.androidURL)

        writer.name("fullImage")
        nullableStringAdapter.toJson(writer, value.fullImage)

        writer.name("iconHex")
        nullableIntAdapter.toJson(writer, value.iconHex)

        writer.name("adsFeed")
        // adFeed is written as adsFeed, the key read at position 21.
        nullableStringAdapter.toJson(writer, value.adFeed)
        writer.endObject()
    }

    /**
     * This label is only shown when the adapter is printed.
     */
    override fun toString(): String = "GeneratedJsonAdapter(Feature)"
}
