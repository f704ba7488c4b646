/*
 * Turns a JSON map feed into one OCVMap holding its pins, pin types, filters and tags, reading it
 * token by token with Jackson's streaming parser rather than binding it to classes. The companion
 * parse builds a parser with only a post-execute delegate and runs it on AsyncTask's thread pool;
 * BaseParser receives the feed and the delegates, and the overridden parse does the reading. One
 * loop walks the top-level object, a nested loop walks "data", and most known keys have their own
 * small loop that ends on an END_OBJECT or END_ARRAY. Each pin's type key is swapped for its
 * type's title only after the walk, so "pinTypes" may come before or after "points". Filter titles
 * go into static fields on OCVMap.Filter, which every parsed map shares.
 */
package com.norvario.core.parsers

import android.os.AsyncTask

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.norvario.core.base.BaseParser
import com.norvario.core.error.OCVLog
import com.norvario.core.models.OCVMap
import com.norvario.core.models.OCVMap.ContactInfo
import com.norvario.core.models.OCVMap.ContactInfo.DataType
import com.norvario.core.models.OCVMap.Extra
import com.norvario.core.models.OCVMap.Filter
import com.norvario.core.models.OCVMap.Image
import com.norvario.core.models.OCVMap.Pin
import com.norvario.core.models.OCVMap.PinType
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate

import java.io.IOException
import java.util.HashMap
import java.util.Locale
import java.util.Vector

/**
 * Holds no state of its own: the three delegates and the feed go straight to BaseParser, and the
 * first two may be null, as the companion parse passes them.
 */
class KotlinMapParser(
    onPreExecute: Delegate?,
    doInBackground: Delegate?, onPostExecute: ReturnDelegate<Vector<OCVMap>>,
    feed: String
) :
    BaseParser<OCVMap>(onPreExecute, doInBackground, onPostExecute, feed) {

    companion object {
        /**
         * Returns at once; the parsed Vector is not returned here but handed to the delegate given
         * as onPostExecute.
         */
        fun parse(delegate: ReturnDelegate<Vector<OCVMap>>, feed: String) {
            val mapParser = KotlinMapParser(null, null, delegate, feed)
            // THREAD_POOL_EXECUTOR lets several parses run at the same time instead of queuing on
            // AsyncTask's default serial executor.
            mapParser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    override fun parse(feed: String): Vector<OCVMap>? {
        val success = Vector<OCVMap>()
        // The factory and parser are local to this call, so concurrent runs on the thread pool
        // each get their own parser.
        val f = JsonFactory()
        var jp: JsonParser? = null
        try {
            // The parser reads whatever text getSourceString returns for the feed;
            // createJsonParser is Jackson's older name for building a parser over a String.
            jp = f.createJsonParser(getSourceString(feed))

            // An empty source gives no first token, and the elvis returns null from parse instead
            // of an empty Vector.
            jp.nextToken() ?: return null

            // Only a top-level object is read; a top-level array or scalar skips the whole block,
            // and parse returns the empty Vector.
            if (jp.currentToken == JsonToken.START_OBJECT) {
                // The map is built field by field and added to the result only after the loop, so
                // an IOException thrown partway through leaves it out of the result.
                val map = OCVMap(feed)
                var fieldName: String
                // Stops at the first END_OBJECT seen at this level, so every branch must consume
                // its whole nested value before control comes back here, or an inner END_OBJECT
                // would end the top-level walk early.
                while (jp.nextToken() != null && jp.currentToken != JsonToken.END_OBJECT) {
                    if (jp.currentToken == JsonToken.FIELD_NAME) {
                        // fieldName is reused by the inner loop over "data" below.
                        fieldName = jp.currentName
                        // Top-level keys other than _id, appID and data have no branch; a scalar
                        // value under such a key is passed over by the FIELD_NAME check on the
                        // next pass.
                        when (fieldName) {
                            "_id" -> {
                                // Moves onto the value of _id; a value that is not an object stays
                                // current, and the outer loop's next move steps past it.
                                jp.nextToken()
                                // For an object value, the loop below advances to the first
                                // END_OBJECT, and the outer loop then moves past it; for {"a":
                                // "b"} that takes three moves: FIELD_NAME, VALUE_STRING,
                                // END_OBJECT.
                                if (jp.currentToken != null && jp.currentToken == JsonToken.START_OBJECT) {
                                    // skip over the id object
                                    while (jp.currentToken != null && jp.currentToken != JsonToken.END_OBJECT) {
                                        jp.nextToken()
                                    }
                                }
                            }
                            "appID" -> {
                                // value is not used
                                jp.nextToken()
                            }
                            "data" -> {
                                // Moves onto the value of data; all map content lives inside this
                                // object, and a value that is not an object is ignored.
                                jp.nextToken()
                                if (jp.currentToken != null && jp.currentToken == JsonToken.START_OBJECT) {
                                    // Uses the same stop rule as the top-level loop: the first
                                    // END_OBJECT at this level ends "data", so each branch must
                                    // leave the parser on the last token of its own value.
                                    while (jp.nextToken() != null && jp.currentToken != JsonToken.END_OBJECT) {
                                        if (jp.currentToken == JsonToken.FIELD_NAME) {
                                            fieldName = jp.currentName
                                            // Keys with no branch here leave their value to this
                                            // loop's own token-by-token walk.
                                            when (fieldName) {
                                                "showsWeatherRadar" -> {
                                                    // valueAsBoolean follows Jackson's conversion: a
                                                    // JSON true, a nonzero integer or the string "true"
                                                    // give true, and anything else, null included, gives
                                                    // false.
                                                    if (jp.nextToken() != null) map.showsWeatherRadar =
                                                        jp.valueAsBoolean
                                                }
                                                "pinTypes" -> {
                                                    // Expects an object keyed by type key, each value an
                                                    // object with title, icon and color; a value that is
                                                    // not an object leaves the map's pinTypes unchanged.
                                                    if (jp.nextToken() == JsonToken.START_OBJECT) {
                                                        val types =
                                                            HashMap<String, PinType>()

                                                        // Each pass sees either a type key as FIELD_NAME or
                                                        // the start of that key's object; the key pass is
                                                        // skipped by the continue below, and the object is
                                                        // read on the following pass.
                                                        while (jp.nextToken() != null && jp.currentToken != JsonToken.END_OBJECT) {
                                                            // On the START_OBJECT pass, currentName still
                                                            // reports the enclosing field name, so for "park":
                                                            // {"title": "Parks"} typeName is "park".
                                                            val typeName = jp.currentName
                                                            // A type key whose value is a string or number adds
                                                            // no PinType; that value is simply stepped over on
                                                            // the next pass.
                                                            if (jp.currentToken != JsonToken.START_OBJECT)
                                                                continue

                                                            val pinType = PinType()
                                                            // Reads one type's fields up to its END_OBJECT; keys
                                                            // without a branch are walked over token by token.
                                                            while (jp.nextToken() != null && jp.currentToken != JsonToken.END_OBJECT) {
                                                                if (jp.currentToken == JsonToken.FIELD_NAME) {
                                                                    // title becomes the type's display name, which later
                                                                    // replaces the key stored on each matching pin.
                                                                    when (jp.currentName) {
                                                                        "title" -> if (jp.nextToken() == JsonToken.VALUE_STRING)
                                                                            pinType.name = jp.text
                                                                        "icon" -> if (jp.nextToken() == JsonToken.VALUE_STRING)
                                                                            // The text is upper-cased and must then match a
                                                                            // constant of the property's enum exactly, so "pin"
                                                                            // looks up "PIN". An unknown name makes enumValueOf
                                                                            // throw IllegalArgumentException, which parse does
                                                                            // not catch. Locale.ENGLISH keeps the upper-casing
                                                                            // free of locale rules such as the Turkish dotted i.
                                                                            pinType.pinIcon =
                                                                                enumValueOf(jp.text.uppercase(Locale.ENGLISH))
                                                                        "color" -> if (jp.nextToken() == JsonToken.VALUE_STRING)
                                                                            // Same rule as icon: the upper-cased text must match
                                                                            // an enum constant exactly, or enumValueOf throws.
                                                                            pinType.pinColor =
                                                                                enumValueOf(jp.text.uppercase(Locale.ENGLISH))
                                                                    }
                                                                }
                                                            }
                                                            // A repeated type key replaces the earlier PinType
                                                            // in the HashMap, so the last definition wins.
                                                            types[typeName] = pinType
                                                        }
                                                        // Replaces any earlier pinTypes on the map; pins'
                                                        // keys are matched against this map only once the
                                                        // whole feed has been read.
                                                        map.pinTypes = types
                                                    }
                                                }
                                                "points" -> if (jp.nextToken() == JsonToken.START_ARRAY) {
                                                    // Parse Pins
                                                    val pins = Vector<Pin>()
                                                    // Moves onto the first element; this loop advances
                                                    // with an explicit nextToken at the end of each pass
                                                    // rather than in its condition.
                                                    jp.nextToken()
                                                    while (jp.currentToken != null && jp.currentToken != JsonToken.END_ARRAY) {
                                                        // A Pin is added for every array element, so a
                                                        // non-object element such as a bare string still
                                                        // yields a Pin with default fields.
                                                        val pin = Pin()

                                                        if (jp.currentToken == JsonToken.START_OBJECT) {
                                                            // Reads one pin's fields up to its END_OBJECT;
                                                            // non-name tokens, including values of keys with no
                                                            // branch, are skipped by the continue.
                                                            while (jp.nextToken() != null && jp.currentToken != JsonToken.END_OBJECT) {
                                                                if (jp.currentToken != JsonToken.FIELD_NAME)
                                                                    continue
                                                                // Each branch first moves onto its own value, so on
                                                                // leaving the branch the current token is the last
                                                                // token of that value.
                                                                when (jp.currentName) {
                                                                    "status" -> {
                                                                        jp.nextToken()
                                                                    }
                                                                    "pinID" -> if (jp.nextToken() == JsonToken.VALUE_STRING)
                                                                        pin.pinID = jp.text
                                                                    "title" -> if (jp.nextToken() == JsonToken.VALUE_STRING)
                                                                        pin.name = jp.text
                                                                    "address" -> if (jp.nextToken() == JsonToken.VALUE_STRING)
                                                                        pin.address = jp.text
                                                                    "latitude" -> if (jp.nextToken() == JsonToken.VALUE_STRING)
                                                                        pin.latitude =
                                                                            jp.text.toDouble()
                                                                    "longitude" -> if (jp.nextToken() == JsonToken.VALUE_STRING)
                                                                        // Same string-to-Double rule as latitude.
                                                                        pin.longitude =
                                                                            jp.text.toDouble()
                                                                    "subtitle" -> if (jp.nextToken() == JsonToken.VALUE_STRING)
                                                                        pin.subtitle = jp.text
                                                                    "description" -> if (jp.nextToken() == JsonToken.VALUE_STRING)
                                                                        pin.description = jp.text
                                                                    "pinType" -> if (jp.nextToken() == JsonToken.VALUE_STRING)
                                                                        // The key for now: it becomes the type's title once
                                                                        // the whole feed, "pinTypes" too, is read.
                                                                        pin.pinTypeName =
                                                                            jp.text
                                                                    "directions" -> {
                                                                        // Unlike the string keys, directions takes whatever
                                                                        // token follows.
                                                                        jp.nextToken()
                                                                        // That token is converted by valueAsBoolean, so a
                                                                        // JSON null or a non-"true" string sets false.
                                                                        pin.directions =
                                                                            jp.valueAsBoolean
                                                                    }
                                                                    "images" -> if (jp.nextToken() == JsonToken.START_ARRAY) {
                                                                        // Each element is an object with small and large
                                                                        // strings; elements that are not objects are passed
                                                                        // over and add nothing.
                                                                        val images = Vector<Image>()
                                                                        // Steps onto the first element; the trailing
                                                                        // nextToken then moves past each element's
                                                                        // END_OBJECT.
                                                                        jp.nextToken()
                                                                        while (jp.currentToken != null && jp.currentToken != JsonToken.END_ARRAY) {
                                                                            if (jp.currentToken == JsonToken.START_OBJECT) {
                                                                                val image = Image()
                                                                                while (jp.nextToken() != null && jp.currentToken != JsonToken.END_OBJECT) {
                                                                                    if (jp.currentToken == JsonToken.FIELD_NAME) {
                                                                                        when (jp.currentName) {
                                                                                            "small" -> if (jp.nextToken() == JsonToken.VALUE_STRING)
                                                                                                image.small =
                                                                                                    jp.text
                                                                                            "large" -> if (jp.nextToken() == JsonToken.VALUE_STRING)
                                                                                                image.large =
                                                                                                    jp.text
                                                                                        }
                                                                                    }
                                                                                }
                                                                                // An object with neither key still adds an Image
                                                                                // with both fields unset.
                                                                                images.add(image)
                                                                            }
                                                                            jp.nextToken()
                                                                        }
                                                                        pin.images = images
                                                                    }
                                                                    "twitterHandle" -> if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                        pin.twitterHandle = jp.text
                                                                    }

                                                                    "facebookLink" -> if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                        pin.facebookLink = jp.text
                                                                    }
                                                                    "startDate" -> if (jp.nextToken() == JsonToken.VALUE_NUMBER_INT) {
                                                                        // Only an integer token is read, so "startDate":
                                                                        // 12345 is kept while a string value is ignored. An
                                                                        // integer beyond Long range makes longValue throw an
                                                                        // IOException, which empties the whole result.
                                                                        pin.startDate = jp.longValue
                                                                    }
                                                                    "endDate" -> if (jp.nextToken() == JsonToken.VALUE_NUMBER_INT) {
                                                                        // Same integer-only rule as startDate.
                                                                        pin.endDate = jp.longValue
                                                                    }
                                                                    "primaryFilter" -> if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                        // primaryFilter and secondaryFilter are stored as
                                                                        // plain names and are not checked against the map's
                                                                        // filter lists here.
                                                                        pin.primaryFilter = jp.text
                                                                    }
                                                                    "secondaryFilter" -> if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                        pin.secondaryFilter = jp.text
                                                                    }
                                                                    "extra" -> if (jp.nextToken() == JsonToken.START_OBJECT) {
                                                                        // In the object shape, each string pair becomes one
                                                                        // Extra, so {"hours": "9-5"} gives an Extra with
                                                                        // name "hours" and value "9-5".
                                                                        val extras = Vector<Extra>()
                                                                        // Steps onto the first key; the trailing nextToken
                                                                        // in the loop then moves from each value to the next
                                                                        // key or to END_OBJECT.
                                                                        jp.nextToken()
                                                                        while (jp.currentToken != null && jp.currentToken != JsonToken.END_OBJECT) {
                                                                            // Runs when the current token starts an array; it
                                                                            // walks up to the first END_ARRAY and adds a single
                                                                            // Extra for the whole array.
                                                                            if (jp.currentToken == JsonToken.START_ARRAY) {
                                                                                val extra = Extra()
                                                                                jp.nextToken()
                                                                                while (jp.currentToken != null && jp.currentToken != JsonToken.END_ARRAY) {
                                                                                    if (jp.currentToken == JsonToken.FIELD_NAME) {
                                                                                        if (jp.currentToken == JsonToken.VALUE_STRING) {
                                                                                            extra.name =
                                                                                                jp.currentName
                                                                                        }
                                                                                        if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                            extra.name =
                                                                                                jp.text
                                                                                        }
                                                                                    }
                                                                                    jp.nextToken()
                                                                                }
                                                                                extras.add(extra)
                                                                            } else if (jp.currentToken == JsonToken.FIELD_NAME) {
                                                                                // Reads the value for this key; currentName still
                                                                                // gives the key after the move.
                                                                                val v = jp.nextToken()
                                                                                val extra = Extra()
                                                                                // Name and value are set only for a string value; a
                                                                                // number or boolean still adds an Extra, with both
                                                                                // left unset.
                                                                                if (v == JsonToken.VALUE_STRING) {
                                                                                    extra.name =
                                                                                        jp.currentName
                                                                                }
                                                                                if (v == JsonToken.VALUE_STRING) {
                                                                                    extra.value =
                                                                                        jp.text
                                                                                }
                                                                                extras.add(extra)
                                                                            }
                                                                            jp.nextToken()
                                                                        }
                                                                        pin.extras = extras
                                                                    }
                                                                    "tags" -> {
                                                                        // tags is assigned even when the value is not an
                                                                        // array, leaving pin.tags as an empty Vector.
                                                                        // Non-string elements are dropped, so ["a", 1] keeps
                                                                        // only "a".
                                                                        val tags = Vector<String>()
                                                                        if(jp.nextToken() == JsonToken.START_ARRAY) {
                                                                            while ((jp.nextToken() != null) && (jp.currentToken != JsonToken.END_ARRAY)) {
                                                                                if (jp.currentToken == JsonToken.VALUE_STRING) {
                                                                                    tags.add(jp.text)
                                                                                }
                                                                            }
                                                                        }
                                                                        pin.tags = tags
                                                                    }
                                                                    "links" -> if (jp.nextToken() == JsonToken.START_ARRAY) {
                                                                        // links, phone and email share one shape: an array
                                                                        // of objects with a name and one data field. Each
                                                                        // becomes a ContactInfo whose dataType records which
                                                                        // of the three it came from.
                                                                        val links = Vector<ContactInfo>()
                                                                        jp.nextToken()
                                                                        while (jp.currentToken != null && jp.currentToken != JsonToken.END_ARRAY) {
                                                                            if (jp.currentToken == JsonToken.START_OBJECT) {
                                                                                // dataType is set only together with data, so an
                                                                                // object holding just a name keeps whatever dataType
                                                                                // ContactInfo starts with.
                                                                                val contactInfo = ContactInfo()
                                                                                while (jp.nextToken() != null && jp.currentToken != JsonToken.END_OBJECT) {
                                                                                    if (jp.currentToken == JsonToken.FIELD_NAME) {
                                                                                        when (jp.currentName) {
                                                                                            "name" -> if (jp.nextToken() == JsonToken.VALUE_STRING)
                                                                                                contactInfo.name =
                                                                                                    jp.text
                                                                                            "link" -> if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                                contactInfo.data =
                                                                                                    jp.text
                                                                                                contactInfo.dataType =
                                                                                                    DataType.LINK
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                                // Every object element is added, even one with
                                                                                // neither key; non-object elements are skipped by
                                                                                // the trailing nextToken.
                                                                                links.add(contactInfo)
                                                                            }
                                                                            jp.nextToken()
                                                                        }
                                                                        pin.links = links
                                                                    }
                                                                    "phone" -> if (jp.nextToken() == JsonToken.START_ARRAY) {
                                                                        // Same walk as links, with number as the data key
                                                                        // and PHONE as the type.
                                                                        val phones = Vector<ContactInfo>()
                                                                        jp.nextToken()
                                                                        while (jp.currentToken != null && jp.currentToken != JsonToken.END_ARRAY) {
                                                                            if (jp.currentToken == JsonToken.START_OBJECT) {
                                                                                val contactInfo = ContactInfo()
                                                                                while (jp.nextToken() != null && jp.currentToken != JsonToken.END_OBJECT) {
                                                                                    if (jp.currentToken == JsonToken.FIELD_NAME) {
                                                                                        when (jp.currentName) {
                                                                                            "name" -> if (jp.nextToken() == JsonToken.VALUE_STRING)
                                                                                                contactInfo.name =
                                                                                                    jp.text
                                                                                            "number" -> if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                                contactInfo.data =
                                                                                                    jp.text
                                                                                                contactInfo.dataType =
                                                                                                    DataType.PHONE
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                                phones.add(contactInfo)
                                                                            }
                                                                            jp.nextToken()
                                                                        }
                                                                        pin.phones = phones
                                                                    }
                                                                    "email" -> if (jp.nextToken() == JsonToken.START_ARRAY) {
                                                                        // Same walk again, with email as the data key and
                                                                        // EMAIL as the type.
                                                                        val emails = Vector<ContactInfo>()
                                                                        jp.nextToken()
                                                                        while (jp.currentToken != null && jp.currentToken != JsonToken.END_ARRAY) {
                                                                            if (jp.currentToken == JsonToken.START_OBJECT) {
                                                                                val contactInfo = ContactInfo()
                                                                                while (jp.nextToken() != null && jp.currentToken != JsonToken.END_OBJECT) {
                                                                                    if (jp.currentToken == JsonToken.FIELD_NAME) {
                                                                                        when (jp.currentName) {
                                                                                            "name" -> if (jp.nextToken() == JsonToken.VALUE_STRING)
                                                                                                contactInfo.name =
                                                                                                    jp.text
                                                                                            "email" -> if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                                contactInfo.data =
                                                                                                    jp.text
                                                                                                contactInfo.dataType =
                                                                                                    DataType.EMAIL
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                                emails.add(contactInfo)
                                                                            }
                                                                            jp.nextToken()
                                                                        }
                                                                        pin.emails = emails
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // Pins are added in array order, each one after all
                                                        // of its fields are read.
                                                        pins.add(pin)
                                                        // Steps past this element's END_OBJECT, or past a
                                                        // non-object element, to the next element or
                                                        // END_ARRAY.
                                                        jp.nextToken()
                                                    }
                                                    // A second "points" key replaces the earlier Vector
                                                    // rather than adding to it.
                                                    map.pins = pins
                                                }
                                                "filterPrimary" -> if (jp.nextToken() == JsonToken.START_OBJECT) {
                                                    // Expects an object holding title and items; other
                                                    // keys are skipped, along with their scalar values.
                                                    while (jp.nextToken() != null && jp.currentToken != JsonToken.END_OBJECT) { // get filter obj attributes
                                                        if (jp.currentToken != JsonToken.FIELD_NAME)
                                                            continue
                                                        when (jp.currentName) {
                                                            "title" -> if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                // primaryTitle is static on Filter, so one value is
                                                                // shared by every map, and the most recently parsed
                                                                // feed sets it for all of them.
                                                                OCVMap.Filter.primaryTitle =
                                                                    jp.text
                                                            }
                                                            "items" -> {
                                                                val filters =
                                                                    Vector<OCVMap.Filter>()
                                                                // items is a flat array of strings, and each
                                                                // non-blank string becomes a Filter, so ["Parks",
                                                                // "", 3] gives one Filter named Parks.
                                                                if (jp.nextToken() == JsonToken.START_ARRAY) {
                                                                    while (jp.nextToken() != null && jp.currentToken != JsonToken.END_ARRAY) {
                                                                        if (jp.currentToken != JsonToken.VALUE_STRING)
                                                                            continue
                                                                        val filter =
                                                                            OCVMap.Filter()
                                                                        filter.name = jp.text
                                                                        if (!filter.name.isNullOrBlank())
                                                                            filters.add(filter)
                                                                    }
                                                                }
                                                                // Sorted by Filter's own ordering after collection,
                                                                // so the feed's order is not kept. filters is
                                                                // assigned even when items is not an array, leaving
                                                                // an empty list.
                                                                filters.sort()
                                                                map.filters = filters
                                                            }
                                                        }
                                                    }
                                                }
                                                "filterSecondary" -> if (jp.nextToken() == JsonToken.START_OBJECT) {
                                                    // Same shape as filterPrimary, but its items is an
                                                    // object rather than an array.
                                                    while (jp.nextToken() != null && jp.currentToken != JsonToken.END_OBJECT) { // get filter obj attributes
                                                        if (jp.currentToken != JsonToken.FIELD_NAME)
                                                            continue
                                                        when (jp.currentName) {
                                                            "title" -> if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                // Shared the same way as primaryTitle: every map
                                                                // sees the title from the most recent feed.
                                                                OCVMap.Filter.secondaryTitle =
                                                                    jp.text
                                                            }
                                                            "items" -> if (jp.nextToken() == JsonToken.START_OBJECT) {
                                                                while (jp.nextToken() != null && jp.currentToken != JsonToken.END_OBJECT) {
                                                                    // each field maps a primary filter to its secondary filters
                                                                    if (jp.currentToken != JsonToken.FIELD_NAME)
                                                                        continue
                                                                    // For "Parks": ["Dogs", "Playground"], primaryFilter
                                                                    // is "Parks", and the two names become Filters
                                                                    // passed to setSecondaryFilter together.
                                                                    val primaryFilter =
                                                                        jp.currentName
                                                                    // This check already consumes the value, so a scalar
                                                                    // value is skipped cleanly and the loop moves on to
                                                                    // the next key.
                                                                    if (jp.nextToken() != JsonToken.START_ARRAY)
                                                                        continue                // start building secondary filter
                                                                    val names =
                                                                        Vector<Filter>()
                                                                    // Unlike the primary items, blank strings are kept
                                                                    // here and the list is not sorted.
                                                                    while (jp.nextToken() != null && jp.currentToken != JsonToken.END_ARRAY) { // get filter obj attributes
                                                                        if (jp.currentToken != JsonToken.VALUE_STRING)
                                                                            continue
                                                                        val filter =
                                                                            Filter()
                                                                        filter.name = jp.text
                                                                        names.add(filter)
                                                                    }
                                                                    // Called once per primary key, in feed order; how a
                                                                    // repeated key is handled rests with
                                                                    // setSecondaryFilter.
                                                                    map.setSecondaryFilter(
                                                                        primaryFilter,
                                                                        names
                                                                    )
                                                                }
                                                            }
                                                        }
                                                    }

                                                }
                                                "tags" -> {
                                                    // Map-level tags become Tag objects, while pin-level
                                                    // tags stay plain strings; the assignment below runs
                                                    // even for a non-array value, leaving an empty list.
                                                    val tags = Vector<OCVMap.Tag>()
                                                    if (jp.nextToken() == JsonToken.START_ARRAY) {
                                                        while (jp.nextToken() != null && jp.currentToken != JsonToken.END_ARRAY) {
                                                            if (jp.currentToken == JsonToken.VALUE_STRING) {
                                                                val tag = OCVMap.Tag()
                                                                tag.name = jp.text
                                                                tags.add(tag)
                                                            }
                                                        }
                                                    }
                                                    // Replaces the map's tags, keeping the feed's order,
                                                    // unlike the sorted primary filters.
                                                    map.tags = tags
                                                }

                                                "minDate" -> {
                                                    // value is not used
                                                    jp.nextToken()
                                                }
                                                "maxDate" -> {
                                                    // value is not used
                                                    jp.nextToken()
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A pin whose key names no type keeps the key, which getPinType draws as the default.
                for (pin in map.pins) pin.pinTypeName = map.pinTypes[pin.pinTypeName]?.name ?: pin.pinTypeName
                // Exactly one map is added for a top-level object, after its pins' type names are
                // resolved.
                success.add(map)
            }
        } catch (e: IOException) {
            // Only IOException is caught, and it covers Jackson's parse errors; it is logged, and
            // the empty success Vector is returned rather than null.
            OCVLog.e("OCV - Parse Error", "Error parsing Map: " + e.message)
        }

        // Holds either no map or exactly one; null comes only from the empty-source check.
        return success
    }

}
