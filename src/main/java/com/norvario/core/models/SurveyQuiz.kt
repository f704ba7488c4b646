/*
 * A mutable, Serializable survey or quiz model: a settings block plus questions keyed by string,
 * with each question holding its answers and correct indexes.
 */
package com.norvario.core.models

import java.io.Serializable
import java.util.HashMap
import java.util.Vector

class SurveyQuiz: Serializable {
    var title: String = ""
    var randomizeQuestions: Boolean = false
    var randomQuestionCount: Int = 0
    var startText: String = ""
    var completionText: String = ""
    var firstQuestion: String = ""
    var answerType: AnswerType = AnswerType.INVALID
    /**
     * Every field starts with a default value, INVALID for the enums, so an instance can be built
     * empty and filled in.
     */
    var questions: HashMap<String, Question> = HashMap<String, Question>()

    enum class QuestionType {
        INVALID, MULTICHOICE, MULTISELECTION, SHORTANSWER, LONGANSWER
    }

    enum class AnswerType {
        INVALID, SHOWEACHANSWER, SHOWRESULTS, NOSHOW
    }

    /**
     * The nested types implement Serializable too, because Java serialization of a SurveyQuiz
     * needs every stored object to.
     */
    class Question: Serializable {
        var title: String = ""
        var text: String = ""
        var imageURL: String = ""
        var type: QuestionType = QuestionType.INVALID
        var answers: Vector<Answer> = Vector<Answer>()
        var isRequired: Boolean = false
        var defaultResultQuestion: String = ""
        var correctIndex: Vector<Int> = Vector<Int>()
        var content: String = ""
        /**
         * This is nullable, so null is a third state besides true and false.
         */
        var result: Boolean? = null
    }

    class Answer: Serializable {
        var answerTitle: String = ""
        var answerPopup: String = ""
        var resultQuestion: String = ""
        var correct: Boolean = false
        var marked: Boolean = false
    }
}
