/*
 * Turns a JSON map feed into a list of OffenderWatchPin objects by walking it token by token with
 * Jackson's streaming parser. When the list is not null, its first pin is filled from the
 * data.county object, which holds the map's own coordinates and title, and each object in the
 * data.flat array adds one more pin after it. The companion parse builds the parser with only a
 * result delegate and starts it on AsyncTask's thread-pool executor, so callers get the pins
 * through the ReturnDelegate. The token position is the shared state: each branch stops on the
 * last token it used, and the enclosing loop's nextToken moves past it.
 */
package com.norvario.core.parsers

import android.os.AsyncTask

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.JsonToken
import com.norvario.core.base.BaseParser
import com.norvario.core.error.OCVLog
import com.norvario.core.models.OffenderWatchPin
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate

import java.io.IOException
import java.util.Vector

/**
 * The three delegates and the feed string go unchanged to BaseParser; this class adds only the
 * parse step.
 */
class OffenderWatchParser(onPreExecute : Delegate?, doInBackground : Delegate?, onPostExecute : ReturnDelegate<Vector<OffenderWatchPin>>, feed : String) : BaseParser<OffenderWatchPin>(onPreExecute, doInBackground, onPostExecute, feed) {
    /**
     * Returns null only when the source yields no token at all. Otherwise it returns ret, which
     * holds at least the county pin even if the JSON is malformed or has neither data.county nor
     * data.flat.
     */
    override fun parse (feed: String?) : Vector<OffenderWatchPin>? {
        val ret = Vector<OffenderWatchPin>()

        // This one instance is ret's first element and the only pin the county branch writes to;
        // it keeps its default values if no county object appears.
        val thisPin = OffenderWatchPin()

        //Adding our dummy pin which is actually just a dummy pin to represent the map's coordinates and such.
        //Then we're going to move to the next actual pin, if found.
        ret.add(thisPin)

        // A new factory is made on each call, and the parser reads the text that BaseParser's
        // getSourceString returns for feed, not feed itself.
        val f = JsonFactory()
        try {
            val jp = f.createJsonParser(this.getSourceString(feed))

            // An empty source makes nextToken return null, and the elvis then returns null from
            // parse before any pin is read.
            var mmNavigator: JsonToken? = jp.nextToken() ?: return null

            // Only a top-level object is read; a document that starts with an array or a scalar
            // skips this loop and leaves ret with just the county pin. After the object's
            // END_OBJECT the condition fails, so at most one top-level object is handled.
            while(mmNavigator != null && mmNavigator == JsonToken.START_OBJECT) {
                mmNavigator = jp.nextToken()

                while(mmNavigator != null && mmNavigator != JsonToken.END_OBJECT) {
                    if(mmNavigator == JsonToken.FIELD_NAME) {
                        // Other field names fall through: the step at the end of the loop moves
                        // onto their value, and a scalar value is passed over by the step after
                        // that.
                        when (jp.currentName) {
                            "data" -> {
                                // The nested loop runs only when data's value is an object.
                                if(jp.nextToken() == JsonToken.START_OBJECT) {
                                    mmNavigator = jp.nextToken()

                                    while(mmNavigator != null && mmNavigator != JsonToken.END_OBJECT) {
                                        if(mmNavigator == JsonToken.FIELD_NAME) {
                                            // Inside data only flat and county are read; each
                                            // branch stops on its own closing END_ARRAY or
                                            // END_OBJECT, which the nextToken at the end of this
                                            // loop steps past.
                                            when (jp.currentName) {
                                                //If we're on the flat field, we need to loop through its array
                                                "flat" -> {
                                                    //If we're in the next array
                                                    if(jp.nextToken() == JsonToken.START_ARRAY) {
                                                        //And while we're in it
                                                        mmNavigator = jp.nextToken()
                                                        while (mmNavigator != null && mmNavigator != JsonToken.END_ARRAY) {
                                                            // Elements of flat that are not objects are skipped
                                                            // one token at a time. Each object becomes a fresh
                                                            // pin that shadows the outer thisPin, so the fields
                                                            // set below never touch the county pin.
                                                            if (mmNavigator == JsonToken.START_OBJECT) {
                                                                //We found a start object, time to make a new map object!
                                                                val thisPin = OffenderWatchPin()

                                                                mmNavigator = jp.nextToken()
                                                                // Reads this pin's fields up to its END_OBJECT; the
                                                                // pin is still added if none of the known keys
                                                                // appear.
                                                                while (mmNavigator != null && mmNavigator != JsonToken.END_OBJECT) {
                                                                    if (mmNavigator == JsonToken.FIELD_NAME) {
                                                                        when (jp.currentName) {
                                                                            "longitude" -> {
                                                                                // Only a token typed as a float is used:
                                                                                // "longitude": -93.25 gives -93.25, while an integer
                                                                                // such as -93 arrives as VALUE_NUMBER_INT and leaves
                                                                                // longitude at its default. Latitude below follows
                                                                                // the same rule.
                                                                                if(jp.nextToken() == JsonToken.VALUE_NUMBER_FLOAT) thisPin.longitude = jp.text.toDouble()
                                                                            }
                                                                            "latitude" -> {
                                                                                if(jp.nextToken() == JsonToken.VALUE_NUMBER_FLOAT) thisPin.latitude = jp.text.toDouble()
                                                                            }
                                                                            "title" -> {
                                                                                // Text is copied only when the value is
                                                                                // VALUE_STRING; a JSON null or a number leaves name
                                                                                // unchanged. The same check guards subtitle, content
                                                                                // and address.
                                                                                if(jp.nextToken() == JsonToken.VALUE_STRING) thisPin.name = jp.text
                                                                            }
                                                                            "subtitle" -> {
                                                                                if(jp.nextToken() == JsonToken.VALUE_STRING) thisPin.subtitle = jp.text
                                                                            }
                                                                            "content" -> {
                                                                                if(jp.nextToken() == JsonToken.VALUE_STRING) thisPin.content = jp.text
                                                                            }
                                                                            "address" -> {
                                                                                if(jp.nextToken() == JsonToken.VALUE_STRING) thisPin.address = jp.text
                                                                            }
                                                                            "images" -> {
                                                                                // A new list is made for each images key and
                                                                                // assigned even when the value is not an array, so
                                                                                // images then becomes empty instead of keeping its
                                                                                // earlier value.
                                                                                val images = Vector<String>()


                                                                                //If we're in the array
                                                                                if(jp.nextToken() == JsonToken.START_ARRAY) {
                                                                                    //While we're in the images, we will keep on collecting the image strings
                                                                                    mmNavigator = jp.nextToken()
                                                                                    while (mmNavigator != null && mmNavigator != JsonToken.END_ARRAY) {
                                                                                        // Only string elements are kept: ["a.jpg", 5,
                                                                                        // "b.jpg"] gives a list of two.
                                                                                        if(mmNavigator == JsonToken.VALUE_STRING) {
                                                                                            images.add(jp.text)
                                                                                        }

                                                                                        mmNavigator = jp.nextToken()
                                                                                    }

                                                                                }

                                                                                thisPin.images = images
                                                                            }

                                                                        }
                                                                    }

                                                                    // Moves past the value just read; after the images
                                                                    // branch this steps off the array's END_ARRAY.
                                                                    mmNavigator = jp.nextToken()
                                                                }

                                                                // Pins are appended after the county pin in feed
                                                                // order, so ret[1] is the first flat entry.
                                                                ret.add(thisPin)
                                                            }


                                                            // Steps past the pin's END_OBJECT, or past an
                                                            // element that was not an object.
                                                            mmNavigator = jp.nextToken()
                                                        }
                                                    }
                                                }
                                                //The county field will be an object instead of an array
                                                "county" -> {
                                                    //If we're in the object
                                                    if(jp.nextToken() == JsonToken.START_OBJECT) {
                                                        //And while we're in it
                                                        mmNavigator = jp.nextToken()
                                                        while (mmNavigator != null && mmNavigator != JsonToken.END_OBJECT) {
                                                            if (mmNavigator == JsonToken.FIELD_NAME) {
                                                                when (jp.currentName) {
                                                                    "longitude" -> {
                                                                        // The county values follow the same float-only rule
                                                                        // as the flat pins but are written to ret's first
                                                                        // element.
                                                                        if(jp.nextToken() == JsonToken.VALUE_NUMBER_FLOAT) thisPin.longitude = jp.text.toDouble()
                                                                    }
                                                                    "latitude" -> {
                                                                        if(jp.nextToken() == JsonToken.VALUE_NUMBER_FLOAT) thisPin.latitude = jp.text.toDouble()
                                                                    }
                                                                    "title" -> {
                                                                        // The county title becomes the first pin's name.
                                                                        if(jp.nextToken() == JsonToken.VALUE_STRING) thisPin.name = jp.text
                                                                    }
                                                                }
                                                            }
                                                            mmNavigator = jp.nextToken()
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        mmNavigator = jp.nextToken()
                                    }
                                }
                            }
                            "appID" -> {
                                //Skip the app ID value
                                mmNavigator = jp.nextToken()
                            }
                            //The _id has an object value in it, which we loop through until we reach its end
                            "_id" -> {
                                // The _id value is entered and, if it is an object, skipped token
                                // by token up to the first END_OBJECT; a scalar _id is left for
                                // the loop's next step.
                                mmNavigator = jp.nextToken()
                                if(mmNavigator == JsonToken.START_OBJECT) {
                                    while(mmNavigator != null && mmNavigator != JsonToken.END_OBJECT) {
                                        mmNavigator = jp.nextToken()
                                    }
                                }
                            }
                        }
                    }

                    mmNavigator = jp.nextToken()
                }
            }
        }
        catch(ie:IOException) {
            // Jackson's parse errors are also IOExceptions, so malformed JSON ends up here too;
            // the message is logged and the pins collected so far are still returned.
            OCVLog.e("OCV - Parse Error", "Error parsing Map: " + ie.message)
        }

        return ret
    }

    companion object {
        fun parse(delegate : ReturnDelegate<Vector<OffenderWatchPin>>, feed : String) {
            // No pre-execute or background delegate is set, and delegate becomes onPostExecute.
            // THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of waiting on
            // the serial default.
            OffenderWatchParser(null, null, delegate, feed).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }
}
