/*
 * Shows a feed's saved wellness check history as a list of result cards, and opens the check,
 * status, detail and sharing screens from it. onViewInflated starts the loading indicator and
 * passes the "feed" argument to getFeed. getFeed either downloads the feed or parses the argument
 * as JSON, then runs build on the UI thread. build reads the history saved under "WellnessCheck",
 * switches between placeholder and list, fills the adapter and wires the buttons. onResume rereads
 * the history so checks saved by the modal screens show on return.
 */
package com.norvario.core.features.wellness_check

import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.error.OCVLog
import com.norvario.core.models.WellnessCheckFeed
import com.norvario.core.models.WellnessCheckQuestion
import com.norvario.core.parsers.WellnessCheckController
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Vector

class WellnessCheckFragment : OCVFragment() {

    /**
     * Parsed feed, which stays null until getFeed succeeds. build, onResume and the click handlers
     * read its content with !!, so they depend on it having been set.
     */
    var data: WellnessCheckFeed? = null

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity) : BaseFragment {
            val frag: BaseFragment = WellnessCheckFragment()
            frag.setCoordinatorAct(activity)
            val b = Bundle()
            b.putSerializable("args", args)
            frag.setArguments(b)
            return frag
        }

        /**
         * The saved check history of a feed, newest first.
         */
        @JvmStatic
        fun loadData(feed: String, mAct: CoordinatorActivity) =
            mAct.transactionCoordinator.load("WellnessCheck", feed) as Vector<WellnessCheckItem>?
    }

    /**
     * Set once build has run. onResume only touches the placeholder when this is true, because
     * that path reads data's content, which is absent before the feed arrives.
     */
    var loaded = false
    /**
     * History shown in the list. build and onResume replace a null or empty load with a new empty
     * Vector, so after either runs this is never null.
     */
    var items: Vector<WellnessCheckItem>? = Vector()
    val linearLayoutManager = LinearLayoutManager(mAct)

    override fun setLayoutID() {
        layoutID = R.layout.wellness_check_frag;
    }

    /**
     * These views are looked up on first use, so none of them may be read before the layout is
     * inflated.
     */
    val todaysStatus by lazy { findViewById<Button>(R.id.todays_wellness_check) }
    val completeWellnessCheck by lazy { findViewById<Button>(R.id.complete_wellness_check) }
    val shareHistory by lazy {findViewById<Button>(R.id.wellness_share_history) }
    val twoButtons by lazy {findViewById<LinearLayout>(R.id.wellness_check_buttons)}
    val placeholderImage by lazy {findViewById<AppCompatImageView>(R.id.wellness_placeholder_image)}
    val placeholder by lazy { findViewById<AppCompatTextView>(R.id.wellness_placeholder) }
    val placeholderTitle by lazy{ findViewById<AppCompatTextView>(R.id.wellness_placeholder_title) }
    val recyclerView by lazy{ findViewById<RecyclerView>(R.id.wellness_history) }

    override fun onViewInflated() {
        mAct.startLoading()
        // The feed argument is either an https URL or the feed's JSON text itself, as getFeed
        // decides.
        getFeed(arguments!!["feed"] as String)
    }

    override fun onClick(v: View?) {}

    private fun getFeed(url: String) {
        if (url.startsWith("https://")) {
            WellnessCheckController(mAct).download(url, object : ReturnDelegate<WellnessCheckFeed> {
                override fun receive(model: WellnessCheckFeed?) {
                    if (model != null) {
                        data = model
                        // build changes views, so it is posted to the UI thread.
                        mAct.runOnUiThread(Runnable { build() })
                    } else {
                        // A null model goes to the error callback, which logs it and stops the
                        // loading indicator.
                        error("WellnessCheckFeed Request Returned Null")
                    }
                }
                override fun error(error: String?) {
                    OCVLog.e("OCV - Key not found", error)
                    mAct.stopLoading()
                }
            })
        } else {
            // Parses the argument string itself as a WellnessCheckFeed. If parsing returns null or
            // throws, the exception is dropped, build is not called and data keeps its earlier
            // value.
            try {
                val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val adapter: JsonAdapter<WellnessCheckFeed> = moshi.adapter(WellnessCheckFeed::class.java)
                this.data = adapter.fromJson(url)
                if (this.data != null) {
                    mAct.runOnUiThread { build() }
                }
            } catch (error: Exception) {}
        }
    }

    fun build(){
        loaded = true
        // Rereads the saved history on every build instead of reusing the field, so checks saved
        // after the fragment was created appear.
        items = mAct.transactionCoordinator.load("WellnessCheck", arguments!!["feed"] as String) as Vector<WellnessCheckItem>?
        if(items.isNullOrEmpty()) {
            items = Vector()
        }
        linearLayoutManager.isSmoothScrollbarEnabled = true
        // An empty history shows the feed's HTML placeholder title and text in place of the list,
        // as on a first visit before any check is saved.
        if(items.isNullOrEmpty()){
            placeholderImage.visibility = View.VISIBLE
            placeholderTitle.text =
                Html.fromHtml(data!!.content!!.wellnessCheckHistoryPlaceholderTitle)
            placeholderTitle.visibility = View.VISIBLE
            placeholder.text = Html.fromHtml(data!!.content!!.wellnessCheckHistoryPlaceholder)
            placeholder.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            placeholderImage.visibility = View.GONE
            placeholderTitle.visibility = View.GONE
            placeholder.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
        // The adapter is rebuilt after the visibility switch, over the items just loaded.
        buildRecyclerView()
        // Of the shared two-button row, only the bottom button is used, as a share-the-feature
        // action. The top one is hidden.
        val topButton = twoButtons.findViewById<Button>(R.id.wellness_check_top_button)!!
        val bottomButton = twoButtons.findViewById<Button>(R.id.wellness_check_bottom_button)!!
        bottomButton.text = "Share This Feature"
        topButton.visibility = View.GONE
        bottomButton.setOnClickListener {
            mAct.share("Check out the Wellness Check feature to record and share your daily wellness checks")
        }
        // Passes the history loaded by build as "items", so the status screen works from that
        // list.
        todaysStatus.setOnClickListener(fun(_: View){
            // Taps before data holds a WellnessCheckFeed do nothing.
            if(data is WellnessCheckFeed){
                val args = OCVArgs()
                args.addData(arguments!!["feed"] as Serializable, "feed")
                // "load" false: today's status from the saved history; true runs the check.
                args.addData(false, "load")
                args.addData(data!!, "data")
                args.addData(items, "items")
                val frag = WellnessCheckStatusFragment.newInstance(args, mAct)
                mAct.presentModal(frag, "")
            }
        })
        // Starts a new check in the quiz modal. Unlike the status screen, it gets no history, only
        // the feed, data and a "load" of true.
        completeWellnessCheck.setOnClickListener(fun(_: View){
            if(data is WellnessCheckFeed){
                val args = OCVArgs()
                args.addData(arguments!!["feed"] as Serializable, "feed")
                args.addData(true, "load")
                args.addData(data!!, "data")
                val frag = WellnessCheckQuizFragment.newInstance(args, mAct)
                mAct.presentModal(frag, "")
            }
        })
        shareHistory.setOnClickListener(fun(_: View){
            // Builds the email body from the stored first and last name and a fresh load of the
            // history. Both names are read with !!, so they must already be in shared preferences.
            val emailSubject = data!!.content!!.getWellnessCheckEmailHistoryContent(
                mAct.getStringSharedPreferences("firstName")!!,
                mAct.getStringSharedPreferences("lastName")!!,
                loadData(arguments!!["feed"] as String, mAct),
                true
            )!!
            // With no configured addresses, the user picks the checks to share.
            if (data!!.content!!.wellnessCheckEmailAddresses!!.isNotEmpty()) {
                // Joins the configured addresses with ";" and no trailing separator, so addresses
                // A, B and C give "A;B;C".
                var emails = ""
                for (i in 0 until data!!.content!!.wellnessCheckEmailAddresses!!.count()) {
                    emails += data!!.content!!.wellnessCheckEmailAddresses!![i]
                    if (i != data!!.content!!.wellnessCheckEmailAddresses!!.lastIndex) {
                        emails += ";"
                    }
                }
                // The subject is the first name, last name, date and "Wellness Check". The date
                // uses an unpadded month, a two-digit day and a four-digit year joined by hyphens,
                // in English.
                val sdf = SimpleDateFormat("M-dd-yyyy", Locale.ENGLISH)
                val currentDate = sdf.format(Date())
                val subject = "${mAct.getStringSharedPreferences("firstName")!!} ${mAct.getStringSharedPreferences("lastName")!!} $currentDate Wellness Check"
                mAct.emailSubjectIntent(emails, subject, emailSubject)
            } else {
                // Hands the current history to the share-history modal.
                val args = OCVArgs()
                args.addData(items, "items")
                mAct.presentModal(WellnessShareHistoryFragment.newInstance(args, mAct), "")
            }
        })
        // Loading stops here on success, and in the download error callback on failure.
        mAct.stopLoading()
    }

    /**
     * Creates a new adapter over the current items on each call and keeps it in the fragment's
     * adapter field. It runs from both build and onResume.
     */
    private fun buildRecyclerView(){
        recyclerView.run {
            layoutManager = linearLayoutManager
            val adapter = object : BaseAdapter<WellnessCheckButtonViewHolder, WellnessCheckItem>(mAct, this, items, R.layout.wellness_check_item) {
                override fun instantiateViewHolder(parent: ViewGroup?, viewType: Int): WellnessCheckButtonViewHolder {
                    val view = getView(parent)
                    return WellnessCheckButtonViewHolder(view)
                }
                override fun onBind(holder: WellnessCheckButtonViewHolder?, item: WellnessCheckItem?, position: Int) {
                    // Each card shows the check's date as the full month name, day and year. Its
                    // time uses a 12-hour clock with an AM/PM marker, such as "9:05 AM".
                    val sdf = SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH)
                    holder!!.date!!.text = sdf.format(item!!.date)
                    val sdfT = SimpleDateFormat("h:mm aaa", Locale.ENGLISH)
                    holder.time!!.text = sdfT.format(item.date)
                    // A false result shows the checkmark, "No Test Needed" and a white border. A
                    // true result loads the healthcare icon through Glide and shows the contact
                    // text with a red border.
                    if(!item.result){
                        holder.image!!.setImageResource(R.drawable.ic_wellness_checkmark)
                        holder.result!!.text = "No Test Needed"
                        holder.card!!.setBackgroundResource(R.drawable.wellness_cardview_border_white)
                    } else {
                        Glide.with(mAct).load(R.drawable.ic_wellness_check_healthcare).apply(RequestOptions().fitCenter()).into(holder.image!!)
                        holder.result!!.text = "Contact your healthcare provider"
                        holder.card!!.setBackgroundResource(R.drawable.wellness_cardview_border_red)
                    }
                    holder.card!!.setOnClickListener(fun(_: View){
                        val args = OCVArgs()
                        args.addData(arguments!!["feed"] as Serializable, "feed")
                        args.addData(item, "item")
                        // Builds fresh question copies from the current feed, so the saved item's
                        // answers are attached to the latest question data.
                        val questions = ArrayList<WellnessCheckQuestion>()
                        for(question in data!!.questions!!){
                            questions.add(WellnessCheckQuestion(question))
                        }
                        //Amends keys loaded from a save state to load from a fresh pull of the data
                        for (i in 0 until minOf(item.responses.count(), questions.size)) {
                            questions[i].oldChoice = item.responses[i].choices
                        }
                        args.addData(questions, "questions")
                        val frag = WellnessCheckDetailFragment.newInstance(args, mAct)
                        mAct.presentModal(frag, "")
                    })
                }
            }
            this@WellnessCheckFragment.adapter = adapter
        }
    }

    /**
     * Set by every buildRecyclerView call.
     */
    private lateinit var adapter: BaseAdapter<WellnessCheckButtonViewHolder, WellnessCheckItem>

    override fun onResume() {
        super.onResume()
        // Reloads after the modal screens close, so new or changed checks appear.
        items = mAct.transactionCoordinator.load("WellnessCheck", arguments!!["feed"] as String) as Vector<WellnessCheckItem>?
        if(items.isNullOrEmpty()) {
            items = Vector()
        }
        // Before build has run, the placeholder is left alone because its text comes from data,
        // which may still be null. The list is rebuilt either way.
        if(loaded){
            if(items.isNullOrEmpty()){
                placeholderImage.visibility = View.VISIBLE
                placeholderTitle.text =
                    Html.fromHtml(data!!.content!!.wellnessCheckHistoryPlaceholderTitle)
                placeholderTitle.visibility = View.VISIBLE
                placeholder.text = Html.fromHtml(data!!.content!!.wellnessCheckHistoryPlaceholder)
                placeholder.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                placeholderImage.visibility = View.GONE
                placeholderTitle.visibility = View.GONE
                placeholder.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
        }
        buildRecyclerView()
    }

    /**
     * These fields stay null until bindViews fills them from the item layout. onBind reads them
     * with !!.
     */
    class WellnessCheckButtonViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var date: AppCompatTextView? = null
        var time: AppCompatTextView? = null
        var image: ImageView? = null
        var result: AppCompatTextView? = null
        var card: androidx.cardview.widget.CardView? = null

        override fun bindViews() {
            image = findViewById(R.id.wellness_item_image)
            date = findViewById(R.id.wellness_item_date)
            time = findViewById(R.id.wellness_item_time)
            result = findViewById(R.id.wellness_item_result)
            card = findViewById(R.id.wellness_check_item)
        }
    }

    /**
     * One saved check: its time, whether the result called for contacting a provider, summary and
     * secondary texts, per-question responses and notes. It is Serializable, so it can travel in
     * OCVArgs as the card click does.
     */
    class WellnessCheckItem() : Serializable {
        /**
         * All lateinit fields must be set before equals or hashCode runs. Otherwise the access
         * throws UninitializedPropertyAccessException.
         */
        lateinit var date: Date
        var result = false
        lateinit var summary: String
        lateinit var secondaryTitle: String
        lateinit var secondary: String
        lateinit var responses: Vector<WellnessCheckResponse>
        var notes = ""
        /**
         * Two items are equal when every field matches. responses is compared element by element
         * through Vector equality and WellnessCheckResponse.equals.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other?.javaClass != javaClass) return false
            other as WellnessCheckItem
            if (date != other.date) return false
            if (result != other.result) return false
            if (summary != other.summary) return false
            if (secondaryTitle != other.secondaryTitle) return false
            if (secondary != other.secondary) return false
            if (responses != other.responses) return false
            if (notes != other.notes) return false
            return true
        }

        override fun hashCode(): Int {
            var result1 = date.hashCode()
            result1 = 31 * result1 + result1.hashCode()
            result1 = 31 * result1 + summary.hashCode()
            result1 = 31 * result1 + secondaryTitle.hashCode()
            result1 = 31 * result1 + secondary.hashCode()
            result1 = 31 * result1 + responses.hashCode()
            result1 = 31 * result1 + notes.hashCode()
            return result1
        }
    }

    /**
     * One question's answer, holding the question text and the chosen options.
     */
    class WellnessCheckResponse(questionIn: String, choicesIn: Vector<String>) : Serializable {
        var question = questionIn
        var choices = choicesIn
        override fun toString(): String {
            // An answer with no choices renders as an empty string. Otherwise it renders the
            // question, then one "- choice" line per option, so "Q" with choices a and b gives
            // "Q\n- a\n- b".
            var str = ""
            if(choices.size == 0){
                return str
            }
            str += question
            for(choice in choices){
                str += "\n- $choice"
            }
            return str
        }

        /**
         * Two responses are equal when the question text matches and the choice lists match in
         * order.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other?.javaClass != javaClass) return false
            other as WellnessCheckResponse
            if (question != other.question) return false
            if (choices != other.choices) return false
            return true
        }

        override fun hashCode(): Int {
            var result = question.hashCode()
            result = 31 * result + choices.hashCode()
            return result
        }
    }
}
