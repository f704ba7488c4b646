/*
 * Shows a finished survey quiz's score. onViewInflated looks up the views, reads the SurveyQuiz
 * from the arguments and calls build. build counts answered and correct questions, wires the
 * share, exit and retake buttons, then passes the counts to bind, which writes the completion text
 * and, unless the answer type is NOSHOW, the percentage and "correct/total". Sharing goes through
 * ShareClickListener, which calls takeScreenshot to save the window as an image in the media store
 * and send it with ACTION_SEND.
 */
package com.norvario.core.features.survey_quiz

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.provider.MediaStore
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Pair
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.models.SurveyQuiz
import com.norvario.core.utility.OCVArgs

import java.util.Calendar

class SurveyQuizResultFragment : OCVFragment() {

    /** Set by takeScreenshot: the title the screenshot is saved under. */
    private var fileName = ""

    private lateinit var circularProgress: CircularProgressIndicator
    private lateinit var resultsTextView: AppCompatTextView
    private lateinit var exitquizButton: Button
    private lateinit var retakequizButton: Button
    /**
     * Internal so ShareClickListener can pass it to takeScreenshot; being lateinit, reading it
     * before onViewInflated throws.
     */
    internal lateinit var holder: ConstraintLayout
    private lateinit var shareButton: Button
    private lateinit var surveyquiz: SurveyQuiz

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment =
            SurveyQuizResultFragment().apply {
                // The activity is set and the arguments are stored under the key "args" before the
                // fragment is returned.
                setCoordinatorAct(activity)
                setArguments(Bundle().apply {
                    putSerializable("args", args)
                })
            }
    }


    override fun onViewInflated() {
        // Loading starts here and is stopped only at the end of build, once the score is bound.
        mAct.startLoading()
        mAct.hideKeyboard()
        holder = findViewById(R.id.holder)

        resultsTextView = findViewById(R.id.result_text)
        exitquizButton = findViewById(R.id.exit_quiz_button)
        val spanString = SpannableString("Exit")
        // The span runs over indices 0 to 4, exactly the four letters of "Exit"; other text needs
        // a new end index.
        spanString.setSpan(UnderlineSpan(), 0, 4, 0)
        exitquizButton.setText(spanString)


        retakequizButton = findViewById(R.id.retake_quiz_button)
        shareButton = findViewById(R.id.share_button)
        circularProgress =  findViewById(R.id.result_progress_bar)
        // A maximum of 100 lets bind pass its percentage straight in.
        circularProgress.setMaxProgress(100.0)
        // A missing or differently typed value throws at this cast.
        surveyquiz = arguments.get("surveyquiz") as SurveyQuiz
        // Clears the VM policy, which also lets a file:// Uri be shared with other apps
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        // build relies on every view and surveyquiz assigned above.
        build()
    }

    private fun build() {
        var total = 0
        var correctCount = 0


        // Only answered questions count: a null result is left out of total, and a true result
        // also counts in correctCount. Five questions with one null and three true give 3 of 4.
        for (entry in surveyquiz.questions){
            val question = entry.value
            if(question.result != null) {
                total++
                if(question.result == true)
                    correctCount++
            }
        }
        // The listener gets this fragment to reach mAct, its resources and holder.
        shareButton.setOnClickListener(ShareClickListener(this))



        exitquizButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mAct.fragmentCoordinator.popBackStack()
            }
        })



        retakequizButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The result screen is popped before the new quiz is pushed, so the quiz takes its
                // place instead of stacking on it.
                mAct.fragmentCoordinator.popBackStack()
                mAct.fragmentCoordinator.newFragment(
                    SurveyQuizFragment.newInstance(
                        OCVArgs(
                            Pair("surveyquiz", surveyquiz),
                            Pair("title", arguments.get("title")),
                            Pair("analyticsID", arguments.get("analyticsID")),
                            Pair("subtypes", arguments.get("subtypes")),
                            Pair("feed", arguments.get("feed"))
                        ), mAct
                    )
                )

            }
        })
        bind(total,correctCount)
        mAct.stopLoading()
    }

    private fun bind(total: Int, correctCount: Int) {
        val completionText: TextView = findViewById(R.id.completionText)
        completionText.setText(surveyquiz.completionText)

        if(surveyquiz.answerType != (SurveyQuiz.AnswerType.NOSHOW)) {
            // Three correct of four answered gives 75.0; with no answered questions this is
            // 0.0/0.0, which is NaN rather than an exception.
            val percent: Double = (correctCount*100).toDouble()/(total.toDouble())
            circularProgress.setCurrentProgress(percent)
            val numString: String = (correctCount.toString() + "/" + total.toString())
            resultsTextView.setText(numString)
        }


    }

    internal fun takeScreenshot(v: View) {
        val now = Calendar.getInstance()
        // Calendar.MONTH counts from 0, and hour, minute and second are joined with no separator,
        // so 14:05:09 yields "1459".
        fileName = (resources.getString(R.string.app_id) + "_" + now.get(Calendar.YEAR) + "-" + now.get(Calendar.MONTH) + "-" + now.get(Calendar.DAY_OF_MONTH) + "-" + now.get(Calendar.HOUR_OF_DAY)
                + now.get(Calendar.MINUTE) + now.get(Calendar.SECOND))

        // The root view is captured, so the image covers the whole window rather than only the
        // view passed in.
        val rootView = v.rootView
        // The drawing cache is enabled only long enough to build the bitmap from it.
        rootView.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(rootView.drawingCache)
        rootView.isDrawingCacheEnabled = false
        // The media store names the saved file itself, so the picture is shared by the Uri it
        // returns (null when it could not be saved).
        val uri = MediaStore.Images.Media.insertImage(mAct.getContentResolver(), bitmap, fileName, "screenshot of score for surveyquiz")?.let { Uri.parse(it) }
        val share = Intent()
        share.action = Intent.ACTION_SEND
        // When saving failed the uri is null and so is the stream extra.
        share.putExtra(Intent.EXTRA_STREAM, uri)
        share.type = "image/*"
        // No chooser is wrapped around the intent; with no matching app startActivity throws
        // ActivityNotFoundException.
        startActivity(share)
    }

    override fun setLayoutID() {
        // The base fragment inflates survey_quiz_result_frag from this ID.
        layoutID = R.layout.survey_quiz_result_frag
    }

    /**
     * Clicks are handled by the listeners set in build, so this does nothing.
     */
    override fun onClick(v: View?) {
    }
}
