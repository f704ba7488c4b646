/*
 * Holds display strings, a status and e-mail addresses read from JSON under Moshi's @Json key
 * names, and builds a plain-text history message from saved check items.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import com.norvario.core.features.wellness_check.WellnessCheckFragment
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Vector

data class WellnessCheckContent(
    @Json(name = "wellnessCheckHistoryPlaceholder")
    val wellnessCheckHistoryPlaceholder: String?,
    @Json(name = "wellnessCheckHistoryPlaceholderTitle")
    val wellnessCheckHistoryPlaceholderTitle: String?,
    @Json(name = "noTestNeeded_Summary")
    val noTestNeeded_Summary: String?,
    @Json(name = "noTestNeeded_SecondaryTitle")
    val noTestNeeded_SecondaryTitle: String?,
    @Json(name = "noTestNeeded_Secondary")
    val noTestNeeded_Secondary: String?,
    @Json(name = "contactHealthcareProvider_Summary")
    val contactHealthcareProvider_Summary: String?,
    @Json(name = "contactHealthcareProvider_SecondaryTitle")
    val contactHealthcareProvider_SecondaryTitle: String?,
    @Json(name = "contactHealthcareProvider_Secondary")
    val contactHealthcareProvider_Secondary: String?,
    @Json(name = "wellnessCheckStatus")
    val wellnessCheckStatus: String?,
    @Json(name = "wellnessCheckEmailAddresses")
    val wellnessCheckEmailAddresses: List<String>?,
) : Serializable {
    /**
     * The e-mail body of a check history: the name, then each check's result, date and
     * responses, and its notes when includeNotes.
     */
    fun getWellnessCheckEmailHistoryContent(firstName: String, lastName: String, items: Vector<WellnessCheckFragment.WellnessCheckItem>?, includeNotes: Boolean): String {
        // The header ends with a blank line; a null items list gives just this header.
        var text = "$firstName $lastName\nWellness Check History\n\n"
        for (item in items ?: Vector()) {
            // A true result picks the provider heading and false the no-test heading; the date
            // uses a month name, day, year, then "at" and a twelve-hour time with AM or PM.
            text += (if (item.result) "Contact Your Healthcare Provider\n" else "No Test Needed\n") +
                SimpleDateFormat("MMMM d, yyyy 'at' hh:mm aaa", Locale.ENGLISH).format(item.date) + "\n\nYour Responses:"
            // Each response gets its own line under the label, so with no responses the label
            // stands alone.
            for (response in item.responses) text += "\n$response"
            // Notes are added unchanged, after a blank line.
            if (includeNotes) text += "\n\nNotes:\n" + item.notes
            // This leaves a blank line between items and trailing newlines after the last one.
            text += "\n\n"
        }
        return text
    }
}
