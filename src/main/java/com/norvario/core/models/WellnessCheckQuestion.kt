/*
 * One question read from JSON; oldChoice sits outside the primary constructor, so equals, hashCode
 * and copy ignore it.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class WellnessCheckQuestion(
    @Json(name = "question")
    val question: String?,
    @Json(name = "content")
    val content: String?,
    @Json(name = "multi")
    val multi: Boolean?,
    @Json(name = "choices")
    val choices: List<WellnessCheckChoice>?,
) : Serializable {
    /**
     * The choices picked for this question in a saved check.
     */
    var oldChoice: List<String>? = null

    /**
     * Copies the four properties but not oldChoice, which starts null again, and shares the same
     * choices list.
     */
    constructor(question: WellnessCheckQuestion) : this(question.question, question.content, question.multi, question.choices)
}
