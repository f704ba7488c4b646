/*
 * Parses a checklist JSON document into one flat Vector of ChecklistItem rows by streaming Jackson
 * tokens rather than binding to classes. The static parse starts a parser with executeOnExecutor
 * on AsyncTask's thread pool. Sections in the "data" array become type 0 header rows, each
 * followed by its "items" as type 1 rows. A section with its own "defaultCheck" becomes a
 * checkable type 1 row. {"data":[{"title":"A","items":[{"title":"a1","defaultCheck":true}]}]}
 * yields A (type 0), then a1 (type 1, checked).
 */
package com.norvario.core.parsers

import android.os.AsyncTask
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.JsonToken
import com.norvario.core.base.BaseParser
import com.norvario.core.error.OCVLog
import com.norvario.core.models.ChecklistItem
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import java.io.IOException
import java.util.Vector

class OCVChecklistParser(
    onPreExecute: Delegate?,
    doInBackground: Delegate?,
    onPostExecute: ReturnDelegate<Vector<ChecklistItem>?>,
    feed: String
) : BaseParser<ChecklistItem>(onPreExecute, doInBackground, onPostExecute, feed) {
    companion object {
        /**
         * Runs a parser with no pre-execute or background delegates, so delegate is the only
         * callback. Execution goes to the shared thread pool, not the serial executor.
         */
        fun parse(delegate: ReturnDelegate<Vector<ChecklistItem>?>, feed: String) {
            val parser = OCVChecklistParser(null, null, delegate, feed)
            parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    /**
     * Each loop advances with nextToken and stops on null, which marks the end of input, or on the
     * closing token of its own level.
     */
    override fun parse(feed: String?): Vector<ChecklistItem>? {
        val items = Vector<ChecklistItem>()

        val jfactory = JsonFactory()

        try {
            val jp = jfactory.createJsonParser(getSourceString(feed))
            // Input with no tokens at all returns null, not an empty list.
            var token: JsonToken? = jp.nextToken() ?: return null

            // A top-level value other than an object leaves items empty.
            if (token == JsonToken.START_OBJECT) {
                token = jp.nextToken()
                while ((token != null) && (token != JsonToken.END_OBJECT)) {
                    if (token == JsonToken.FIELD_NAME) {
                        val name = jp.currentName
                        when (name) {
                            "_id" -> {
                                // An object-valued "_id" is stepped through until an END_OBJECT,
                                // so the outer nextToken then lands on the next field. A scalar
                                // "_id" is simply consumed here.
                                token = jp.nextToken()
                                if (token != null && token == JsonToken.START_OBJECT) {
                                    while ((token != null) && (token != JsonToken.END_OBJECT)) {
                                        token = jp.nextToken()
                                    }
                                }
                            }
                            "data" -> if (jp.nextToken() == JsonToken.START_ARRAY) {
                                token = jp.nextToken()
                                while ((token != null) && (token != JsonToken.END_ARRAY)) {
                                    if (token == JsonToken.START_OBJECT) {
                                        token = jp.nextToken()

                                        val item = ChecklistItem()
                                        // Rows start as type 0 headers, and only a section-level
                                        // defaultCheck turns them into type 1.
                                        item.type = 0

                                        while ((token != null) && (token != JsonToken.END_OBJECT)) {
                                            if (token == JsonToken.FIELD_NAME) {
                                                val itemName = jp.currentName

                                                // Other field names are not consumed here. A scalar
                                                // value after one is passed over by the loop's next
                                                // step, because it is not a FIELD_NAME.
                                                if (itemName != null) {
                                                    when (itemName) {
                                                        "title" -> if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                            item.title = jp.text
                                                        }
                                                        "items" -> {
                                                            // The header is added on reaching "items", before
                                                            // its sub-items, so it heads them in the flat list.
                                                            // A "title" that comes after "items" still shows,
                                                            // because the list holds this same object.
                                                            items.add(item)

                                                            if (jp.nextToken() == JsonToken.START_ARRAY) {
                                                                token = jp.nextToken()

                                                                // Non-object elements of "items" are skipped by the
                                                                // nextToken at the bottom of this loop.
                                                                while ((token != null) && (token != JsonToken.END_ARRAY)) {
                                                                    if (token == JsonToken.START_OBJECT) {
                                                                        val subItem = ChecklistItem()
                                                                        subItem.type = 1

                                                                        token = jp.nextToken()

                                                                        while ((token != null) && (token != JsonToken.END_OBJECT)) {
                                                                            if (token == JsonToken.FIELD_NAME) {
                                                                                val subItemName = jp.currentName

                                                                                if (subItemName != null) {
                                                                                    when (subItemName) {
                                                                                        "title" -> if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                            subItem.title = jp.text
                                                                                        }
                                                                                        "defaultCheck" -> {
                                                                                            jp.nextToken()
                                                                                            // valueAsBoolean reads true/false tokens directly.
                                                                                            // Other tokens go through Jackson's conversion, with
                                                                                            // false as the default.
                                                                                            subItem.isChecked = jp.valueAsBoolean
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }

                                                                            token = jp.nextToken()
                                                                        }

                                                                        // Sub-items are appended right after their header,
                                                                        // in array order.
                                                                        items.add(subItem)
                                                                    }

                                                                    token = jp.nextToken()
                                                                }
                                                            }
                                                        }
                                                        "defaultCheck" -> {
                                                            // A section with its own defaultCheck becomes a
                                                            // checkable row and is added at this point in the
                                                            // list.
                                                            jp.nextToken()

                                                            item.isChecked = jp.valueAsBoolean
                                                            item.type = 1

                                                            items.add(item)
                                                        }
                                                    }
                                                }
                                            }

                                            token = jp.nextToken()
                                        }
                                    }
                                    // Moves past the section's END_OBJECT, or past a non-object
                                    // element, to the next entry of "data".
                                    token = jp.nextToken()
                                }
                            }
                            // Any other field's value is stepped over.
                            else -> jp.nextToken()
                        }
                    }

                    // After a handled field, this steps from its last token (END_OBJECT, END_ARRAY
                    // or a scalar) to the next field name.
                    token = jp.nextToken()
                }
            }

        } catch (e: IOException) {
            // Jackson's parse errors are IOExceptions, so malformed JSON is logged and the rows
            // gathered so far are still returned.
            OCVLog.e("OCV - Parse Error", "Error parsing checklist items: ${e.message}")
        }

        return items
    }
}
