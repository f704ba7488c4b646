/*
 * Runs a wellness questionnaire one question at a time and turns the answers into a stored result
 * record. onViewInflated reads the feed, sizes the per-question response and score vectors, and
 * calls bind, which redraws the current question and rebuilds the choice list. Card taps update
 * the shared choice objects' checked flags and the unlocked flag. The top button then records the
 * checked choices and their scores and moves forward, while the bottom button steps back. After
 * the last question, showResults sums the scores, picks the result texts, caches the item at the
 * front of the stored list and opens the detail screen.
 */
package com.norvario.core.features.wellness_check

import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.models.WellnessCheckChoice
import com.norvario.core.models.WellnessCheckFeed
import com.norvario.core.models.WellnessCheckQuestion
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import net.steamcrafted.materialiconlib.MaterialIconView
import java.util.Date
import java.util.Vector

class WellnessCheckQuizFragment : OCVFragment() {

    lateinit var data: WellnessCheckFeed
    lateinit var questions: List<WellnessCheckQuestion>
    /**
     * Holds the current question's choices in adapter order, so the positions the click handlers
     * receive index straight into it.
     */
    var choices: Vector<WellnessCheckChoice> = Vector()

    lateinit var topButton: Button
    lateinit var bottomButton: Button
    /**
     * One score per question, indexed like questions; each entry is rewritten when its question is
     * submitted, and all of them are summed in showResults.
     */
    lateinit var scoreArray: Vector<Double>
    var currentIndex = 0
    val currentQuizItem = WellnessCheckFragment.WellnessCheckItem()
    /**
     * One slot per question; a slot stays null until its question is submitted.
     */
    val currentQuizItemResponses = Vector<WellnessCheckFragment.WellnessCheckResponse?>()

    val questionTitle: AppCompatTextView by lazy {
        findViewById(R.id.wellness_quiz_title) as AppCompatTextView
    }

    val questionContent: AppCompatTextView by lazy {
        findViewById(R.id.wellness_quiz_content) as AppCompatTextView
    }
    /**
     * True means several choices may be checked with checkboxes; false means a single choice
     * marked with a checkmark. It starts true.
     */
    var questionMulti = true

    val recyclerView: RecyclerView by lazy {
        findViewById(R.id.wellness_quiz_choices) as RecyclerView
    }

    val scrollView: NestedScrollView by lazy {
        findViewById(R.id.wellness_quiz_text_scrollview) as NestedScrollView
    }

    /**
     * Gates the top button and is kept in step with its alpha: 0.5 when locked, 1.0 when open.
     */
    var unlocked = true

    val twoButtons: LinearLayout by lazy {
        findViewById(R.id.wellness_check_buttons) as LinearLayout
    }

    private var adapter: BaseAdapter<WellnessCheckQuizHolder, WellnessCheckChoice>? = null

    override fun setLayoutID() {
        layoutID = R.layout.wellness_check_quiz_frag
    }

    override fun onViewInflated() {

        data = arguments.get("data") as WellnessCheckFeed
        questions = this.data.questions as List<WellnessCheckQuestion>

        // Nulls fill every index so that each question's response can later be assigned by
        // position.
        for (i in 0 until questions.size) { // set up result array
            currentQuizItemResponses.add(null)
        }

        // The cast only changes the static type, so the item and currentQuizItemResponses refer to
        // the same vector, and responses stored later appear in the item.
        currentQuizItem.responses = currentQuizItemResponses as Vector<WellnessCheckFragment.WellnessCheckResponse>

        // The size argument sets only capacity, so the loop must add one zero per question before
        // index assignment can work.
        scoreArray = Vector(questions.size)
        for (i in 0 until questions.size) {
            scoreArray.add(0.0)
        }

        bottomButton = twoButtons.findViewById<Button>(R.id.wellness_check_bottom_button)!!
        topButton = twoButtons.findViewById<Button>(R.id.wellness_check_top_button)!!

        bind()

    }

    fun bind() {

        // The back button is hidden on the first question because there is nothing before it.
        if (currentIndex == 0) {
            bottomButton.visibility = View.GONE
        } else {
            bottomButton.visibility = View.VISIBLE
        }

        questionTitle.text = Html.fromHtml(this.questions[this.currentIndex].question)
        questionContent.text = Html.fromHtml(this.questions[this.currentIndex].content)
        // multi is applied only when non-null, so a question without it keeps the mode of the
        // question shown before it, or true for the first.
        this.questions[this.currentIndex].multi?.run { this@WellnessCheckQuizFragment.questionMulti = this }
        // The list is copied, but the choice objects are shared, so checked flags set through
        // choices are also seen through questions[currentIndex].choices. A question without
        // choices shows none.
        this@WellnessCheckQuizFragment.choices = Vector(this.questions[this.currentIndex].choices.orEmpty())
        scrollView.smoothScrollTo(0,0)

        // A question with choices starts locked until one is checked. One without choices can be
        // submitted at once, and it yields an empty response that showResults drops.
        if (choices.size != 0) {
            topButton.alpha = 0.5f
            unlocked = false
        } else {
            topButton.alpha = 1.0f
            unlocked = true
        }

        recyclerView.layoutManager = LinearLayoutManager(mAct).apply { isSmoothScrollbarEnabled = true }
        // A new adapter is created on every bind over the fresh choices vector.
        adapter = object : BaseAdapter<WellnessCheckQuizHolder, WellnessCheckChoice>(mAct, recyclerView, choices, R.layout.wellness_check_quiz_item) {
            override fun instantiateViewHolder(
                parent: ViewGroup?,
                viewType: Int
            ): WellnessCheckQuizHolder {
                return WellnessCheckQuizHolder(getView(parent))
            }

            override fun onBind(holder: WellnessCheckQuizHolder?, item: WellnessCheckChoice?, position: Int) {
                holder!!.answer!!.text = Html.fromHtml(item!!.title)

                // In multi mode the answer text ends at the checkbox and is left-aligned.
                // Otherwise the checkbox is hidden, and the text reaches the layout's end with
                // bias 0.5, which centres it.
                if (questionMulti) {
                    val set = ConstraintSet()
                    set.clone(holder.constraintLayout)
                    set.connect(
                        R.id.wellness_quiz_answer,
                        ConstraintSet.END,
                        R.id.wellness_quiz_checkbox,
                        ConstraintSet.START
                    )
                    set.setHorizontalBias(R.id.wellness_quiz_answer, 0f)
                    set.applyTo(holder.constraintLayout)
                    holder.answer!!.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                } else {
                    holder.checkbox!!.visibility = View.GONE
                    val set = ConstraintSet()
                    set.clone(holder.constraintLayout)
                    set.connect(
                        R.id.wellness_quiz_answer,
                        ConstraintSet.END,
                        R.id.wellness_quiz_item_constraint,
                        ConstraintSet.END
                    )
                    set.setHorizontalBias(R.id.wellness_quiz_answer, 0.5f)
                    set.applyTo(holder.constraintLayout)
                }

                // The listener keeps the bound position, which is later used to index choices and
                // to look up holders.
                holder.card!!.setOnClickListener(CardClickListener(holder, position))
            }
        }

        bottomButton.setOnClickListener(BottomButtonClickListener())
        topButton.setOnClickListener(TopButtonClickListener())
    }

    private inner class CardClickListener(
        val holder: WellnessCheckQuizHolder,
        val position: Int,
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (questionMulti) {
                // The checkbox is toggled first because onCheckboxClicked reads its new state to
                // decide what to do.
                holder.checkbox!!.isChecked = !holder.checkbox!!.isChecked
                onCheckboxClicked(recyclerView, position)
            } else {
                onCheckmarkClicked(recyclerView, position)
            }
        }
    }

    class WellnessCheckQuizHolder(itemView: View): BaseViewHolder(itemView) {
        var answer: AppCompatTextView ?= null
        var checkbox: CheckBox ?= null
        var checkmark: MaterialIconView ?= null
        var constraintLayout: ConstraintLayout ?= null
        var card: CardView ?= null

        override fun bindViews() {
            answer = findViewById(R.id.wellness_quiz_answer) as AppCompatTextView?
            checkbox = findViewById(R.id.wellness_quiz_checkbox) as CheckBox?
            checkmark = findViewById(R.id.wellness_quiz_checkmark) as MaterialIconView?
            constraintLayout = findViewById(R.id.wellness_quiz_item_constraint) as ConstraintLayout?
            card = findViewById(R.id.wellness_check_quiz_item) as CardView?
        }
    }

    /**
     * Mirrors the toggled checkbox into the choice's flag and the card border. Checking always
     * unlocks; unchecking unlocks only if a scan of all choices still finds one checked.
     */
    fun onCheckboxClicked(recycler: RecyclerView, position: Int) {
        val holder = recycler.findViewHolderForAdapterPosition(position) as WellnessCheckQuizHolder
        if (!holder.checkbox!!.isChecked) {
            holder.card!!.setBackgroundResource(R.drawable.wellness_cardview_border_white)
            choices[position].checked = false

            var didSelect = false
            for (item in choices) {
                if (item.checked) {
                    didSelect = true
                    break
                }
            }
            if (didSelect) {
                topButton.alpha = 1.0f
                unlocked = true
            } else {
                topButton.alpha = 0.5f
                unlocked = false
            }
        } else {
            holder.card!!.setBackgroundResource(R.drawable.wellness_cardview_border_green)
            choices[position].checked = true
            topButton.alpha = 1.0f
            unlocked = true
        }
    }

    /**
     * Single-choice toggle; the checked state is read before anything changes. Example: with B
     * checked and C tapped, checked is false, so C turns green with its checkmark and every other
     * position, B included, is cleared. Tapping B instead unmarks only B and locks the top button.
     */
    fun onCheckmarkClicked(recycler: RecyclerView, position: Int) {
        // This is the same object as choices[position], since the copied list shares its elements.
        val clicked = questions[currentIndex].choices!![position]
        val checked = clicked.checked

        for (i in 0 until choices.size) {
            val holder = recycler.findViewHolderForAdapterPosition(i) as WellnessCheckQuizHolder
            if (i == position) {
                if (checked) {
                    holder.card!!.setBackgroundResource(R.drawable.wellness_cardview_border_white)
                    holder.checkmark!!.visibility = View.GONE
                    choices[i].checked = false
                    topButton.alpha = 0.5f
                    unlocked = false
                } else {
                    holder.card!!.setBackgroundResource(R.drawable.wellness_cardview_border_green)
                    holder.checkmark!!.visibility = View.VISIBLE
                    choices[position].checked = true
                    topButton.alpha = 1.0f
                    unlocked = true
                }
            } else {
                // Other cards are cleared only when a new selection is made; on a deselect no
                // other choice is marked in this mode.
                if (!checked) {
                    holder.card!!.setBackgroundResource(R.drawable.wellness_cardview_border_white)
                    holder.checkmark!!.visibility = View.GONE
                    choices[i].checked = false
                }
            }
        }
    }

    /**
     * Stepping back redraws the previous question. Its choices were unchecked when it was
     * submitted, so it shows nothing selected and must be answered again, while its stored
     * response and score stay until then.
     */
    private inner class BottomButtonClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

            val quiz = this@WellnessCheckQuizFragment

            if (quiz.currentIndex > 0) {
                quiz.currentIndex--
                quiz.bind()
            }
        }
    }

    private inner class TopButtonClickListener : View.OnClickListener {

        override fun onClick(v: View?) {

            val quiz = this@WellnessCheckQuizFragment

            // Taps are ignored while no required choice is checked.
            if (!quiz.unlocked) {
                return
            }

            // The response starts with the question text, or an empty string when that is null,
            // and an empty list of chosen titles.
            val response = WellnessCheckFragment.WellnessCheckResponse(quiz.questions[quiz.currentIndex].question ?: "", Vector())

            // Answering a question again replaces its score rather than adding to it.
            quiz.scoreArray[quiz.currentIndex] = 0.0
            for (choice in quiz.questions[quiz.currentIndex].choices.orEmpty()) {
                if (choice.checked) {
                    // Flags are cleared as they are read, so a revisited question starts with no
                    // selection.
                    choice.checked = false
                    response.choices.add(choice.title ?: "")

                    if (choice.healthProviderScore != null) {
                        // Scores of the checked choices add up: two checked choices scoring 1.5
                        // and 2.0 give 3.5 for this question, and a choice without a score adds
                        // nothing.
                        quiz.scoreArray[quiz.currentIndex] += choice.healthProviderScore ?: 0.0
                    }
                }
            }

            quiz.topButton.alpha = 1.0f
            quiz.unlocked = true

            quiz.currentQuizItemResponses[quiz.currentIndex] = response

            // The quiz advances until the last index, questions.size - 1; submitting that question
            // ends it.
            if (quiz.currentIndex < (quiz.questions.size - 1)) {
                quiz.currentIndex++
                quiz.bind()

                return
            }

            // quiz done

            quiz.showResults(quiz.currentQuizItem)
        }
    }

    /**
     * Every response slot is filled by now, because currentIndex only advances after its question
     * has been submitted.
     */
    internal fun showResults(quizItem: WellnessCheckFragment.WellnessCheckItem) {
        quizItem.date = Date()

        var score = 0.0

        for (i in 0 until scoreArray.size) {
            score += scoreArray[i]
        }

        // Example: scores 1.0, 0.0 and 2.5 sum to 3.5, which against a healthProviderSum of 3.0
        // gives true and the contact-provider texts. A sum exactly at the threshold also gives
        // true.
        quizItem.result = score >= data.healthProviderSum

        if (quizItem.result) {
            quizItem.summary = data.content!!.contactHealthcareProvider_Summary!!
            quizItem.secondaryTitle = data.content!!.contactHealthcareProvider_SecondaryTitle!!
            quizItem.secondary = data.content!!.contactHealthcareProvider_Secondary!!

        } else {
            quizItem.summary = data.content!!.noTestNeeded_Summary!!
            quizItem.secondaryTitle = data.content!!.noTestNeeded_SecondaryTitle!!
            quizItem.secondary = data.content!!.noTestNeeded_Secondary!!

        }

        // Walks backwards so removing an entry does not shift the indices still to be checked;
        // responses with no chosen titles are dropped.
        for (i in quizItem.responses.size - 1 downTo 0) {
            if (quizItem.responses[i].choices.size == 0) {
                quizItem.responses.removeAt(i)
            }
        }

        // Earlier results are loaded under the feed name; a missing or empty list starts fresh,
        // and the new item goes in at index 0 so the newest comes first.
        var cachedItems = mAct.transactionCoordinator.load("WellnessCheck", arguments.get("feed") as String) as Vector<Any>?
        if (cachedItems == null || cachedItems.isEmpty()) {
            cachedItems = Vector()
        }
        cachedItems.add(0, quizItem)
        mAct.transactionCoordinator.cache("WellnessCheck", arguments.get("feed") as String, cachedItems)
        // This quiz leaves the back stack before the detail screen opens with the same title,
        // analyticsID and feed, plus the new item.
        mAct.fragmentCoordinator.popBackStack(this)

        val fragment = WellnessCheckDetailFragment.newInstance(
            OCVArgs(
            SerialPair("title", arguments.get("title")),
                SerialPair("item", quizItem),
                SerialPair("analyticsID", arguments.get("analyticsID")),
                SerialPair("feed", arguments.get("feed"))),
            mAct)
        mAct.fragmentCoordinator.newFragment(fragment)
    }

    override fun onClick(v: View?) {

    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag = WellnessCheckQuizFragment()
            frag.setCoordinatorAct(activity)
            frag.setArguments(Bundle().apply {
                putSerializable("args", args)
            })

            return frag
        }
    }
}
