/*
 * Runs a survey or quiz one question at a time. When the view is inflated, a background thread
 * parses the feed named by the "feed" argument and prepares the questions by marking correct
 * answers, dropping text questions for quiz subtypes and optionally sampling a random order, then
 * calls build. build shows the start popup and binds the first question. Each bind looks a
 * question up by key, shows the widget for its type and, for choice questions, installs an adapter
 * over a shuffled answer list. The next button grades through nextButton and advances through
 * progressNextQuestion, and these share the fields currentQuestion, list, nextQuestion and
 * clicked.
 */
package com.norvario.core.features.survey_quiz

import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Process
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.error.OCVLog
import com.norvario.core.models.SurveyQuiz
import com.norvario.core.parsers.SurveyQuizParser
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs

import java.util.HashMap
import java.util.Vector

import kotlin.math.roundToInt

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder
import net.steamcrafted.materialiconlib.MaterialIconView

/**
 * Fragment that runs the Survey & Quiz feature
 */

class SurveyQuizFragment : OCVFragment() {

    /**
     * 1-based number of the question being shown; bind reads it for the counter and progress bar
     * and then increments it, so between binds it is one ahead of the visible question.
     */
    private var questionCount = 1
    private lateinit var surveyquiz: SurveyQuiz
    /**
     * Questions keyed by title; after randomization it holds only the sampled subset, chained
     * through defaultResultQuestion.
     */
    private lateinit var questions: HashMap<String, SurveyQuiz.Question>
    /**
     * Assigned in bind; the text watcher, the answer click listeners and nextButton write content,
     * result and marks straight onto this object.
     */
    private lateinit var currentQuestion: SurveyQuiz.Question

    // Randomized answers of the current multichoice or multiselection question
    private lateinit var list: Vector<SurveyQuiz.Answer>

    private lateinit var recyclerView: RecyclerView
    private lateinit var next: Button
    private lateinit var shortAnswer: EditText
    private lateinit var progressBox: RelativeLayout
    private lateinit var longAnswer: EditText
    private lateinit var scrollview: NestedScrollView
    private lateinit var progressBar: ProgressBar
    private lateinit var linearlayout: LinearLayout

    /**
     * Key of the question to show next; bind clears it to an empty string, and answer taps or
     * typed text fill it in.
     */
    private lateinit var nextQuestion: String

    /**
     * Locks answer taps once a choice question has been graded; handleMulti resets it to false for
     * each new choice question and nextButton sets it to true.
     */
    private var clicked = false

    private lateinit var fadeInAnim: Animation
    private lateinit var fadeOutAnim: Animation

    /**
     * Read from the "subtypes" argument; it picks the answer type and is passed on to the result
     * fragment.
     */
    private lateinit var subtypes: ArrayList<String>

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag: BaseFragment = SurveyQuizFragment()
            frag.setCoordinatorAct(activity)

            val bundle = Bundle()
            bundle.putSerializable("args", args)
            frag.setArguments(bundle)
            return frag
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.survey_quiz_frag
    }

    /**
     * All views and both fade animations are looked up before the parse thread starts, because the
     * parser callback writes progressBox and calls build, which uses them.
     */
    override fun onViewInflated() {
        // Request permission
        mAct.permissionCoordinator.requestPermission(60)

        // Begin loading
        mAct.startLoading()

        // Init the views
        recyclerView = findViewById(R.id.button_box) as RecyclerView
        next = findViewById(R.id.next) as Button
        shortAnswer = findViewById(R.id.section_text_field_small) as EditText
        longAnswer = findViewById(R.id.section_text_field_large) as EditText
        progressBar = findViewById(R.id.progress_bar) as ProgressBar
        progressBox = findViewById(R.id.progress_box) as RelativeLayout
        scrollview = findViewById(R.id.surveyquiz_scrollview) as NestedScrollView
        linearlayout = findViewById(R.id.linear_layout) as LinearLayout
        fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out)

        // Run the thread
        Thread {
            // Background priority keeps feed parsing from competing with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            parseSurveyQuiz()
        }.apply {
            start()
            mAct.networkCoordinator.addThread(this)
        }
    }

    /**
     * Hands the feed string to SurveyQuizParser with a delegate; only the first parsed survey is
     * used, and an empty result or a survey without questions ends in error, which logs, pops this
     * fragment and shows a toast.
     */
    private fun parseSurveyQuiz() {

        // Parse the feed, the delegate receives the result
        SurveyQuizParser.parse((object : ReturnDelegate<Vector<SurveyQuiz>> {
            override fun receive(value: Vector<SurveyQuiz>) {
                if (value.size > 0) {
                    surveyquiz = value.firstElement()

                    if (surveyquiz.questions.size > 0) {
                        // The else-if makes "quizSocial" win when both subtypes are present.
                        subtypes = arguments.get("subtypes") as ArrayList<String>
                        if (subtypes.contains("quizSocial")) {
                            // SHOWEACHANSWER colours every answer after grading and waits for a
                            // second press; nextButton grades only the two choice types, so text
                            // questions are removed here.
                            surveyquiz.answerType = SurveyQuiz.AnswerType.SHOWEACHANSWER
                            removeFreeResponse(surveyquiz.questions)
                        } else if (subtypes.contains("quizSubmission")) {
                            // SHOWRESULTS grades silently and moves on; text questions are removed
                            // for the same reason.
                            surveyquiz.answerType = SurveyQuiz.AnswerType.SHOWRESULTS
                            removeFreeResponse(surveyquiz.questions)
                        }

                        if (value.size > 0) {
                            val data = Vector<SurveyQuiz.Question>()

                            // Collect the questions into a vector and mark the correct answers
                            for ((key, question) in surveyquiz.questions) {
                                // Each entry of correctIndex must be a valid position in answers;
                                // it flags that answer as correct for grading.
                                if (question.type == SurveyQuiz.QuestionType.MULTICHOICE
                                        || question.type == SurveyQuiz.QuestionType.MULTISELECTION) {
                                    for (index in question.correctIndex) {
                                        question.answers[index].correct = true
                                    }
                                }
                                // Copying the map key into title lets randomizeQuestions and bind
                                // link questions by key.
                                question.title = key
                                data.add(question)
                            }

                            // Randomize if set to true
                            if (surveyquiz.randomizeQuestions && data.size > 1) {
                                // The returned map keeps only the sampled questions, so
                                // questions.size later becomes the sampled count.
                                surveyquiz.questions = randomizeQuestions(data, surveyquiz.randomQuestionCount)
                            } else {
                                progressBox.visibility = View.GONE
                            }

                            // Assign to the local hashmap
                            questions = surveyquiz.questions

                            // Build UI after parsing is complete
                            build()

                        } else {
                            error("OCV - Feed", "No questions found!", "This feature had an issue, please leave a developer feedback!")
                        }
                    } else {
                        error("OCV - Feed", "No questions found!", "This feature had an issue, please leave a developer feedback!")
                    }
                } else {
                    error("OCV - Feed", "Error in parsing data or no data found!", "This feature had an issue, please leave a developer feedback!")
                }
            }

            // Parser failures pop this fragment and show the parser's message without logging it.
            override fun error(error: String) {
                mAct.fragmentCoordinator.popBackStack()
                mAct.displayToast(error)
            }
        }), arguments.get("feed") as String)

    }

    /**
     * Runs once after parsing. It shows the start text, binds the first question and wires the
     * next button and one watcher shared by both text fields, then stops the loading indicator
     * started in onViewInflated.
     */
    fun build() {

        // Show the start popup
        popupDialog(surveyquiz.startText)

        bind(surveyquiz.firstQuestion)

        if (!surveyquiz.randomizeQuestions) {
            progressBox.visibility = View.GONE
        }

        /* Click for next question */
        next.setOnClickListener {
            nextButton()
        }

        // On change listener of the text fields to display the next button
        val myWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            // Text stored as the answer; non-empty text sets result to true, so nextButton skips
            // grading and advances at once, while clearing the field sets result to null and hides
            // next. For example, typing "a" shows the button and deleting it hides it again.
            // EditText fires this watcher on bind's programmatic text assignment too, so result is
            // refreshed for each newly bound text question.
            override fun afterTextChanged(editable: Editable?) {
                currentQuestion.content = editable.toString()

                if (editable.toString() != "") {
                    // Text questions always continue to their default next question.
                    nextQuestion = currentQuestion.defaultResultQuestion
                    if (next.visibility == View.GONE) {
                        displayNext()
                    }
                    currentQuestion.result = true
                } else {
                    hideNext()
                    currentQuestion.result = null
                }
                clicked = true
            }
        }

        // Hides the keyboard on the done action; returning false leaves the default editor
        // handling in place.
        shortAnswer.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mAct.hideKeyboard()
            }
            false
        }
        shortAnswer.addTextChangedListener(myWatcher)
        longAnswer.addTextChangedListener(myWatcher)

        // Mark loading as done
        mAct.stopLoading()
    }

    /**
     * Shows the question stored under questionString. It updates the counter and progress bar,
     * loads the optional image, hides every input widget and the next button, then reveals only
     * the input that matches the question type. A missing key or an unknown type leaves through
     * error, yet questionCount is still incremented.
     */
    fun bind(questionString: String) {

        recyclerView.isFocusable = false

        // Animate progress bar
        if (surveyquiz.randomizeQuestions) {
            // A single target value animates from the bar's current progress; for example the 2nd
            // of 4 questions goes to 50.
            val progressAnimator = ObjectAnimator.ofInt(
                    progressBar,
                    "progress",
                    calculateProgress()
            )
            progressAnimator.duration = 300
            progressAnimator.start()
        }

        // Handle image and bind every widget
        val imageHolder = findViewById(R.id.imageHolder) as ImageView
        val imageCardView = findViewById(R.id.imageCardView) as CardView
        val mixedAnswer = findViewById(R.id.multiSelectMessage) as TextView
        val question = findViewById(R.id.question) as TextView
        val questionCounter = findViewById(R.id.questionCounter) as TextView
        // Uses the size of the map, so a sample of 3 from 5 questions reads "1 of 3".
        questionCounter.text = questionCount.toString() + " of " + questions.size

        if (questions.containsKey(questionString)) {
            // Cleared so that a choice question has no next target until an option is tapped.
            nextQuestion = ""
            currentQuestion = questions.getValue(questionString)

            if (currentQuestion.isRequired) {
                question.text = currentQuestion.text
            } else {
                question.text = currentQuestion.text
            }

            // An empty URL means no image, and the card is hidden.
            if (currentQuestion.imageURL != "") {
                Glide.with(mAct).load(currentQuestion.imageURL)
                        .into(imageHolder)
                imageCardView.visibility = View.VISIBLE
            } else {
                imageCardView.visibility = View.GONE
            }
            // Everything starts hidden, and the when below reveals one input; next stays hidden
            // until an answer exists.
            mixedAnswer.visibility = View.GONE
            recyclerView.visibility = View.GONE
            shortAnswer.visibility = View.GONE
            longAnswer.visibility = View.GONE
            next.visibility = View.GONE

            when (currentQuestion.type) {
                SurveyQuiz.QuestionType.MULTICHOICE, SurveyQuiz.QuestionType.MULTISELECTION -> {
                    if (currentQuestion.type == SurveyQuiz.QuestionType.MULTISELECTION) {
                        // The extra message appears only for select-all questions.
                        mixedAnswer.visibility = View.VISIBLE
                    }
                    handleMulti()
                }
                SurveyQuiz.QuestionType.SHORTANSWER -> {
                    // Restores any text typed earlier for this question; this assignment also
                    // triggers the shared watcher.
                    shortAnswer.text = SpannableStringBuilder(currentQuestion.content)
                    shortAnswer.visibility = View.VISIBLE
                }
                SurveyQuiz.QuestionType.LONGANSWER -> {
                    longAnswer.text = SpannableStringBuilder(currentQuestion.content)
                    longAnswer.visibility = View.VISIBLE
                }
                else -> error("OCV - Feed", "Survey/Quiz Has an invalid QuestionType", "This feature had an issue, please leave a developer feedback!")
            }
        } else {
            error("OCV - Feed", "Survey/Quiz Could not reach the next question in the feed", "This feature had an issue, please leave a developer feedback!")
        }
        questionCount++

        // Scroll to top of question
        scrollview.fullScroll(View.FOCUS_UP)
    }

    /**
     * Unlocks answer taps, shuffles the current question's answers into list and installs a fresh
     * adapter whose rows read list and currentQuestion. The marked flags live on the Answer
     * objects, so they are what grading later reads.
     */
    private fun handleMulti() {
        recyclerView.visibility = View.VISIBLE
        clicked = false
        list = randomizeAnswers()

        // Set the layout and view of the recyclerview
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = object : RecyclerView.Adapter<MultiChoiceViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiChoiceViewHolder {
                // viewType is the ordinal returned by getItemViewType, turned back into the enum
                // to choose the row layout.
                val resource = when (AnswerViewType.values()[viewType]) {
                    AnswerViewType.ROUND_TOP -> R.layout.survey_quiz_multiple_choice_rounded_top
                    AnswerViewType.ROUND_BOTTOM -> R.layout.survey_quiz_multiple_choice_rounded_bottom
                    else -> R.layout.survey_quiz_multiple_choice
                }

                val row = LayoutInflater.from(mAct).inflate(resource, parent, false)
                return MultiChoiceViewHolder(row)
            }

            override fun getItemCount(): Int {
                return list.size
            }

            override fun onBindViewHolder(holder: MultiChoiceViewHolder, position: Int) {
                // Binding any row resets the button label to "Submit"; nextButton switches it to
                // "Next".
                next.text = "Submit"

                // Repaints the holder with the status it last stored.
                holder.colorBackground(holder.status)

                val answer = list[position]

                holder.option.setOnClickListener {
                    // Answers can only be changed until the question has been submitted
                    if (!clicked) {
                        // Single choice keeps at most one marked answer. It unmarks and repaints
                        // any other marked row, toggles this one and shows next only while an
                        // answer is marked.
                        if (currentQuestion.type == SurveyQuiz.QuestionType.MULTICHOICE) {
                            // The chosen answer decides the branch; after randomization every
                            // answer's resultQuestion equals the default next question.
                            nextQuestion = answer.resultQuestion

                            for (j in 0 until itemCount) {
                                val other = list[j]
                                if (other.marked && other != answer) {
                                    val viewHolder = (recyclerView.findViewHolderForAdapterPosition(j) as MultiChoiceViewHolder)
                                    viewHolder.colorBackground("unshow")
                                    other.marked = false
                                }
                            }

                            // Toggle the selected answer
                            answer.marked = !answer.marked
                            if (answer.marked) {
                                holder.colorBackground("selected")
                            } else {
                                holder.colorBackground("unshow")
                            }

                            // Hide or show the next button if an answer has been marked or unmarked
                            if (answer.marked) {
                                if (next.visibility == View.GONE) {
                                    displayNext()
                                }
                            } else {
                                if (next.visibility == View.VISIBLE) {
                                    hideNext()
                                }
                            }

                        } else { // If select all that apply
                            // Select-all: empty records whether no other answer was marked, so
                            // next only appears on going from zero to one marked and only hides on
                            // going from one to zero. Marking A then B shows it once; unmarking B
                            // keeps it; unmarking A hides it.
                            nextQuestion = currentQuestion.defaultResultQuestion
                            var empty = true

                            for (other in list) {
                                if (other.marked && other != answer) {
                                    empty = false
                                }
                            }

                            // Toggle the selected answer
                            answer.marked = !answer.marked

                            if (empty && answer.marked) {
                                displayNext()
                            } else if (empty && !answer.marked) {
                                hideNext()
                            }
                            if (answer.marked) {
                                holder.colorBackground("selected")
                            } else {
                                holder.colorBackground("unshow")
                            }
                        }
                    }
                }

                // The label is set last, after the click handler is in place.
                holder.option.text = answer.answerTitle
            }

            // First row is ROUND_TOP, last row is ROUND_BOTTOM and the rest are SQUARE; a single
            // answer matches position 0 first and gets ROUND_TOP.
            override fun getItemViewType(position: Int): Int {
                return when (position) {
                    0 -> AnswerViewType.ROUND_TOP.ordinal
                    itemCount - 1 -> AnswerViewType.ROUND_BOTTOM.ordinal
                    else -> AnswerViewType.SQUARE.ordinal
                }
            }
        }
    }

    /**
     * Percent of questions reached, rounded; for example question 1 of 3 gives 33.33 and rounds to
     * 33, and question 2 of 3 gives 66.67 and rounds to 67.
     */
    private fun calculateProgress(): Int {
        return ((questionCount * 100.0) / questions.size).roundToInt()
    }

    /**
     * An empty text shows nothing; otherwise the text is shown in a scrollable dialog with an
     * empty title.
     */
    private fun popupDialog(text: String) {
        if (text != "") {
            val dialogView = LayoutInflater.from(mAct).inflate(R.layout.dialog_layout_survey_quiz, null, false) as ScrollView
            val dialogTextView = dialogView.findViewById<AppCompatTextView>(R.id.dialog_text)!!
            dialogTextView.text = text
            OCVDialog.createDialog(mAct, "", dialogView)
        }
    }

    /**
     * Copies the answers and repeatedly moves a randomly chosen remaining one to the output,
     * drawing each index from 0..i among i+1 items. With 3 answers it picks from 3, then 2, then
     * takes the last one. The question's own answer list is left in its original order.
     */
    private fun randomizeAnswers(): Vector<SurveyQuiz.Answer> {
        val data = Vector<SurveyQuiz.Answer>()
        data.addAll(currentQuestion.answers)

        val newData = Vector<SurveyQuiz.Answer>()

        var select: Int
        var i = data.size - 1
        while (i >= 0) {
            // Only one answer remains at this point, so no random draw is needed.
            if (i == 0) {
                select = 0
            } else {
                select = (Math.random() * (i + 1)).toInt()
            }
            newData.add(data.elementAt(select))
            data.removeAt(select)
            i--
        }

        return newData
    }

    /**
     * Draws targetSize questions without replacement using the same method as randomizeAnswers,
     * then chains them in draw order. The first drawn becomes firstQuestion, each question's
     * defaultResultQuestion names the next one, and the last gets an empty key that ends the quiz.
     * Every answer's resultQuestion is overwritten so that any answer path follows that order.
     */
    private fun randomizeQuestions(questionList: Vector<SurveyQuiz.Question>, randomQuestionCount: Int): HashMap<String, SurveyQuiz.Question> {
        val data = Vector<SurveyQuiz.Question>()
        data.addAll(questionList)
        val newData = Vector<SurveyQuiz.Question>()
        val output = HashMap<String, SurveyQuiz.Question>()
        var select: Int
        // A count from 1 to the question total is honoured; zero, a negative count or one above
        // the total means every question is used.
        val targetSize = if (randomQuestionCount > 0 && randomQuestionCount <= questionList.size) {
            randomQuestionCount
        } else {
            questionList.size
        }

        // Runs targetSize times; for 5 questions and a count of 3, i takes the values 4, 3 and 2.
        for (i in questionList.size - 1 downTo questionList.size - targetSize) {
            if (i == 0) {
                select = 0
            } else {
                select = (Math.random() * (i + 1)).toInt()
            }
            newData.add(data.elementAt(select))
            data.removeAt(select)
        }

        // newData is never empty here, because targetSize is at least 1 and the caller guarantees
        // at least two questions.
        surveyquiz.firstQuestion = newData.firstElement().title/* sets the first question*/

        for (i in newData.indices) { /* linking all the questions with each other*/
            val question = newData[i]
            if (i != newData.size - 1) {
                question.defaultResultQuestion = newData[i + 1].title
            } else {
                question.defaultResultQuestion = ""
            }
            for (n in question.answers){
                n.resultQuestion = question.defaultResultQuestion
            }
            // Keyed by title, so questions that were not drawn fall out of the map.
            output.put(question.title, question)
        }

        return output
    }

    /**
     * Removes both text question types in place from the survey's map; removing through the
     * iterator avoids ConcurrentModificationException during the loop.
     */
    private fun removeFreeResponse(questions: HashMap<String, SurveyQuiz.Question>) {
        val it = questions.entries.iterator()
        while (it.hasNext()) {
            val pair = it.next()
            if (pair.value.type == SurveyQuiz.QuestionType.SHORTANSWER || pair.value.type == SurveyQuiz.QuestionType.LONGANSWER) {
                it.remove()
            }
        }
    }

    /**
     * Always restarts the fade-in, so callers check visibility first when they need to; hideNext
     * does that check itself.
     */
    internal fun displayNext() {
        next.startAnimation(fadeInAnim)
        next.visibility = View.VISIBLE
    }

    internal fun hideNext() {
        if (next.visibility == View.VISIBLE) {
            next.startAnimation(fadeOutAnim)
            next.visibility = View.GONE
        }
    }

    /**
     * A null result means the question is still ungraded, so this press grades it and locks the
     * answers. SHOWEACHANSWER colours the rows and stays on the question until the next press,
     * which finds a result and advances. Other answer types grade and advance in the same press.
     * Text questions arrive with result already true from the watcher, so they advance directly.
     */
    private fun nextButton() {

        next.text = "Next"

        if (currentQuestion.result == null) { /* The question has not been graded yet */
            clicked = true

            when (currentQuestion.type) {
                SurveyQuiz.QuestionType.MULTICHOICE -> {
                    var status: String
                    // Starts as correct, and any marked wrong answer flips it to false; an
                    // unmarked correct answer alone does not.
                    currentQuestion.result = true
                    for (i in list.indices) {
                        status = ""
                        val answer = list[i]
                        val viewHolder = (recyclerView.findViewHolderForAdapterPosition(i) as MultiChoiceViewHolder)
                        if (answer.correct) {
                            // Correct rows are coloured, and their popups shown when marked, only
                            // under SHOWEACHANSWER; the popup of a marked wrong answer is shown
                            // under every answer type.
                            if (surveyquiz.answerType == SurveyQuiz.AnswerType.SHOWEACHANSWER) {
                                status = "correct"
                                if (answer.marked) {
                                    popupDialog(answer.answerPopup)
                                }
                            }
                        } else if (!answer.correct && answer.marked) {
                            status = "incorrect"
                            popupDialog(answer.answerPopup)
                            currentQuestion.result = false
                        }
                        if (surveyquiz.answerType == SurveyQuiz.AnswerType.SHOWEACHANSWER && status != "") {
                            viewHolder.colorBackground(status)
                        }
                    }
                    if (surveyquiz.answerType != SurveyQuiz.AnswerType.SHOWEACHANSWER) {
                        progressNextQuestion()
                    }
                }
                SurveyQuiz.QuestionType.MULTISELECTION -> {
                    currentQuestion.result = true
                    for (i in list.indices) {
                        val answer = list[i]
                        val viewHolder = (recyclerView.findViewHolderForAdapterPosition(i) as MultiChoiceViewHolder)

                        // Correct only if every correct answer is marked and no wrong one is; for
                        // correct {A,B} with only A marked, the missed B makes the result false.
                        // Unmarked wrong answers are skipped.
                        if ((answer.correct && answer.marked)) {
                            if (surveyquiz.answerType == SurveyQuiz.AnswerType.SHOWEACHANSWER) {
                                viewHolder.colorBackground("correct")
                            }
                        } else if ((!answer.correct && answer.marked) || (answer.correct && !answer.marked)) {
                            if (surveyquiz.answerType == SurveyQuiz.AnswerType.SHOWEACHANSWER) {
                                viewHolder.colorBackground("incorrect")
                            }
                            currentQuestion.result = false
                        } else {
                            continue
                        }
                    }
                    if (surveyquiz.answerType != SurveyQuiz.AnswerType.SHOWEACHANSWER) {
                        progressNextQuestion()
                    }
                }
                else -> {}
            }
        } else {
            progressNextQuestion()
        }
    }

    override fun onClick(v: View?) {}

    /**
     * Logs the message, removes this fragment and shows the toast; the caller's code still runs
     * after it returns.
     */
    private fun error(logType: String, logcatMessage: String, toastMessage: String) {
        OCVLog.e(logType, logcatMessage)
        mAct.fragmentCoordinator.popBackStack()
        mAct.displayToast(toastMessage)
    }

    /**
     * Decides whether to continue or finish. The key tested for emptiness is nextQuestion, or
     * defaultResultQuestion when questions are randomized. An empty key replaces this fragment
     * with the result fragment, which receives the graded survey together with the title,
     * analyticsID, subtypes and feed arguments.
     */
    private fun progressNextQuestion() {

        var nextQuestionString = nextQuestion
        if (surveyquiz.randomizeQuestions) {
            nextQuestionString = currentQuestion.defaultResultQuestion
        }

        // Generate next question or results if there are no more questions to answer
        if (nextQuestionString != "") {
            bind(nextQuestion)
        } else {
            mAct.fragmentCoordinator.popBackStack()
            mAct.fragmentCoordinator.newFragment(SurveyQuizResultFragment.newInstance(OCVArgs(Pair("surveyquiz", surveyquiz),
                    Pair("title", arguments.get("title")),
                    Pair("analyticsID", arguments.get("analyticsID")),
                    Pair("subtypes", subtypes),
                    Pair("feed", arguments.get("feed"))), mAct))
        }
    }

    /**
     * Inner class, so it can reach the fragment's resources. status remembers the last state it
     * painted, for repainting when the row is bound again.
     */
    inner class MultiChoiceViewHolder(itemView: View) : BaseViewHolder(itemView) {
        lateinit var option: Button
        lateinit var icon: MaterialIconView
        lateinit var container: ViewGroup
        var status = "unshow"

        /**
         * Strings other than the four handled ones update status without repainting the row.
         */
        fun colorBackground(statusIn: String) {

            status = statusIn
            when (statusIn) {
                "unshow" -> {
                    option.backgroundTintList = resources.getColorStateList(R.color.white)
                    icon.visibility = View.INVISIBLE
                }
                "selected" -> {
                    option.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#DCDFE4"))
                    icon.visibility = View.VISIBLE
                    icon.icon = MaterialDrawableBuilder.IconValue.CHECK
                }
                "correct" -> {
                    option.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#88DE85"))
                    icon.visibility = View.VISIBLE
                    icon.icon = MaterialDrawableBuilder.IconValue.CHECK
                }
                "incorrect" -> {
                    option.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FF8585"))
                    icon.visibility = View.VISIBLE
                    icon.icon = MaterialDrawableBuilder.IconValue.CLOSE
                }
            }
        }

        override fun bindViews() {
            // Looks up the button, the icon and the container inside the row view this holder
            // wraps.
            option = findViewById(R.id.option) as Button
            icon = findViewById(R.id.material_icon) as MaterialIconView
            container = findViewById(R.id.container) as ViewGroup
        }
    }

    /**
     * The declaration order matters, because ordinals serve as RecyclerView view types and are
     * mapped back through values().
     */
    private enum class AnswerViewType {
        ROUND_TOP,
        SQUARE,
        ROUND_BOTTOM,
    }
}
