/*
 * Shows a searchable, sortable, paged list of inmate records fetched as JSON, and opens a detail
 * screen for a tapped row. onViewInflated reads the arguments and subtype flags. It then either
 * selects a sort in the spinner, whose listener calls parseFeed for page one, or switches to
 * search-only mode and calls buildLayout directly. parseFeed and searchAPICall parse each response
 * into data and inmatesVector and rebuild the layout on the main thread, except that a paged
 * response is appended to the vector the adapter already lists. The adapter's onBind asks for the
 * next page as binding nears the end, using page and isLoading as shared state so requests do not
 * overlap.
 */
package com.norvario.core.features.appriss_vine

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Pair
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.error.OCVLog
import com.norvario.core.models.ApprissInmateItem
import com.norvario.core.models.ApprissVineFeed
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.OCVSnackbarPackage
import com.norvario.core.utility.SerialPair
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Vector

import kotlin.math.ceil

class ApprissVineSearchFragment : OCVFragment()
{

    // Appriss variables
    var data : ApprissVineFeed? = null
    /**
     * A new adapter is created by each buildLayout call that has rows. It lists inmatesVector
     * directly, so appending to that vector and notifying is enough for paged results.
     */
    internal var adapter: BaseAdapter<InmateViewHolder,ApprissInmateItem>? = null
    lateinit var inmateSearch : EditText
    /**
     * Entries of the last first-page load or search. The rows actually shown, cached and passed to
     * the detail screen are in inmatesVector.
     */
    lateinit var inmatesList: List<ApprissInmateItem>
    /**
     * This vector is replaced on a first-page load, a search or a cleared search-only field, and
     * appended to on each next page.
     */
    lateinit var inmatesVector: Vector<ApprissInmateItem>
    /**
     * Sent with every request as the x-api-key pair, and empty when the argument is missing.
     */
    lateinit var apiKey : String
    /**
     * Defaults to prod and is switched to prep by a subtype flag. In this class it is only
     * forwarded to the detail screen.
     */
    lateinit var apprissStage : String
    /**
     * These flags are set from the subtype list in onViewInflated. usePhotos, useSMS and classic
     * are forwarded to the detail screen, and onlySearch selects the empty-field behaviour.
     */
    var usePhotos = true
    var useSMS = true
    var classic = false
    var onlySearch = false

    // Pagination
    var page = 1
    /**
     * Sort key sent with the list request: dateDesc, dateAsc, nameAZ or nameZA. It stays empty
     * until a sort is set.
     */
    var currentSort = ""
    var previousSort = ""
    /**
     * True while a next-page request is running, so onBind does not start a second one when rows
     * are bound again.
     */
    var isLoading = false

    // UI elements
    val inmatesRecycler: RecyclerView by lazy { findViewById<RecyclerView>(R.id.inmates_list) }
    val sortingSpinner: Spinner by lazy { findViewById<Spinner>(R.id.spinner_sorting) }
    val searchOnlyView: View by lazy { findViewById<View>(R.id.search_only) }
    val paginatingView: ProgressBar by lazy { findViewById<ProgressBar>(R.id.pagination_loading) }

    override fun onViewInflated() {
        // Loading
        mAct.startLoading()

        // Initialize inmates array list
        inmatesList = emptyList()

        // Assign incoming data into variables
        apiKey = arguments["apiKey"] as String? ?: ""
        // A prep subtype flag further down overrides this default.
        apprissStage = arguments["apprissStage"] as String? ?: "prod"

        // Temporary dummy list to placate the adapter initialization
        val dummyList = ArrayList<String>()
        // The placeholder sits at index 0 so that positions 1 to 4 match the sort mapping in
        // onItemSelected and setSpinnerToSort.
        dummyList.add("Select sorting method")
        // ArrayAdapter keeps this same list, so the four options added after the listener still
        // appear in the spinner.
        val sortingAdapter = object : ArrayAdapter<String>(mAct, R.layout.spinner_item, dummyList) {}
        sortingSpinner.adapter = sortingAdapter

        sortingSpinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener
        {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, p3: Long)
            {
                // A new sort always starts again from the first page.
                page = 1
                previousSort = currentSort
                // Positions follow the order the options are added below. Position 0 leaves
                // currentSort unchanged, so the request below repeats the previous sort.
                when (position) {
                    0 -> {} // Default dummy option, do nothing
                    1 -> currentSort = "dateDesc"
                    2 -> currentSort = "dateAsc"
                    3 -> currentSort = "nameAZ"
                    4 -> currentSort = "nameZA"
                }
                mAct.startLoading()

                // clear out the search bar if need be
                if (::inmateSearch.isInitialized)
                {
                    inmateSearch.text.clear()
                    mAct.hideKeyboard()
                }

                parseFeed(page.toString(), currentSort, false)
            }

            override fun onNothingSelected(p0: AdapterView<*>)
            {
            }

        }
        dummyList.add("Date Newest-Oldest")
        dummyList.add("Date Oldest-Newest")
        dummyList.add("A-Z")
        dummyList.add("Z-A")

        // determine what kind of Vine interface this will be
        @Suppress("UNCHECKED_CAST")
        val args = arguments["subtype"] as ArrayList<String>? ?: ArrayList()
        if (args.contains("classic")) {
            classic = true
        }
        if (args.contains("registration-sms")) {
            // useSMS is turned off by the presence of registration-sms, not turned on by it.
            useSMS = false
        }
        if (args.contains("noImages")) {
            usePhotos = false
        }
        if (args.contains("prep")) {
            apprissStage = "prep"
        }

        // Outside search-only mode the first listed sort flag wins, in the order nameAZ, nameZA,
        // dateAsc. For example, subtype [classic, nameZA] gives nameZA and spinner position 4.
        if (!args.contains("searchOnly")) {
            searchOnlyView.visibility = View.GONE
            // establish sort
            currentSort = when {
                args.contains("nameAZ") -> "nameAZ"
                args.contains("nameZA") -> "nameZA"
                args.contains("dateAsc") -> "dateAsc"
                else -> "dateDesc"
            }
            // Changing the spinner selection fires onItemSelected above, which makes the first
            // page request. No direct parseFeed call is made on this path.
            setSpinnerToSort()
        } else {
            onlySearch = true
            searchOnlyView.visibility = View.VISIBLE
            inmatesRecycler.visibility = View.GONE
            sortingSpinner.visibility = View.GONE
            // inmatesVector is not yet initialized here, so buildLayout shows the search-only
            // placeholder and returns before any adapter is made.
            buildLayout()
        }
    }

    /**
     * Requests one page of the list, 25 rows per page. With pagination false it replaces the shown
     * rows and rebuilds the layout; with true it appends rows and only notifies the adapter.
     */
    fun parseFeed(page: String, sort: String, pagination: Boolean) {
        // Only full reloads show the screen-wide loading indicator. Paged loads rely on
        // paginatingView, which onBind shows.
        if (!pagination) {
            mAct.startLoading()
        }

        // Feed cache key
        val feed = arguments["feed"] as String

        // Set params
        val params = arrayListOf (
            Pair("page", page),
            Pair("sort", sort),
            Pair("limit", "25")
        )

        mAct.apiCoordinator.GET(
            "https://api-gateway.example/dev/apprissList/",
            object: ReturnDelegate<String>
            {
                override fun receive(value: String?)
                {
                    if (value != null)
                    {
                        // Initialize adapter
                        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                        val jsonAdapter = moshi.adapter(ApprissVineFeed::class.java)

                        // Get generic search data
                        data = jsonAdapter.fromJson(value)!!

                        if (!pagination) {
                            // A first-page load replaces both lists, discarding any rows from
                            // earlier pages or a search.
                            inmatesList = data!!.entries
                            inmatesVector = Vector(inmatesList)

                            // Run on UI
                            mAct.runOnUiThread {

                                // Set UI
                                buildLayout()
                            }
                        } else {
                            // New rows follow the existing ones. For example, page 3 at 25 per
                            // page fills positions 50 to 74.
                            inmatesVector.addAll(data!!.entries)

                            // Run on UI
                            mAct.runOnUiThread {

                                // The adapter lists inmatesVector itself, so the new rows show
                                adapter?.notifyDataSetChanged()
                                paginatingView.visibility = View.GONE
                                inmatesRecycler.visibility = View.VISIBLE
                                isLoading = false
                            }
                        }

                        // The cache always receives the whole current vector, after both full and
                        // paged loads.
                        mAct.transactionCoordinator.cache("inmates_list", feed, inmatesVector)
                    } else {
                        // A null body goes through the same error path, so the retry snackbar
                        // appears.
                        error("No content")
                    }
                }

                override fun error(error: String)
                {
                    mAct.displaySnackbar("There was an error loading the content. Would you like to retry?", OCVSnackbarPackage("Retry", Delegate {
                        // Retry repeats the same page string, sort and mode. The page field is not
                        // changed here.
                        parseFeed(page, sort, pagination)
                    }, Delegate {
                        // Dismissed without a retry: a failed next page ends its loading and is
                        // asked for again by the next scroll.
                        if (pagination) {
                            // The qualifier is needed because the page parameter shadows the
                            // field. Undoing onBind's increment lets a later scroll request the
                            // same page again.
                            this@ApprissVineSearchFragment.page -= 1
                            paginatingView.visibility = View.GONE
                            isLoading = false
                        }
                    }))
                    OCVLog.e("OCV - Critical Error", error)

                    // Run on UI
                    mAct.runOnUiThread {
                        // Ends the indicator started by a full load. Paged loads clear their own
                        // spinner in the dismiss action.
                        mAct.stopLoading()
                    }
                }

            },
            Pair("x-api-key", apiKey),
            params,
            arguments["appIDOverride"] as String?
        )
    }

    /**
     * Rewires the search bar and rebuilds the recycler and adapter from the current inmatesVector.
     * It runs after every first-page load, search result and cleared search-only field, so each
     * call must leave the screen consistent on its own.
     */
    fun buildLayout() {
        // Top Bar
        val searchBar = findViewById<ConstraintLayout>(R.id.searchBar)
        searchBar.setBackgroundColor(mAct.navBarColor)

        // Search bar
        inmateSearch = searchBar.findViewById<EditText>(R.id.inmate_search)!!

        inmateSearch.hint = "Search by Name or Inmate ID"
        // Returning true marks the editor action as handled, whichever action arrived.
        inmateSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                mAct.hideKeyboard()
                // Trimmed whitespace counts as empty. In search-only mode the results are cleared;
                // otherwise the sorted list is reloaded from its first page.
                with (inmateSearch.text.trim()) {
                    if (isEmpty()) {
                        inmateSearch.text.clear()
                        if (onlySearch) {
                            inmatesVector = Vector()
                            buildLayout()
                        } else {
                            page = 1
                            parseFeed(page.toString(), currentSort, false)
                        }
                    } else {
                        searchAPICall(inmateSearch.text.toString())
                    }
                }
            }
            true
        }

        // This reads the text before the delete is applied, so a length of 1 means the last
        // character is being removed. Returning false lets the EditText still handle the key.
        inmateSearch.setOnKeyListener { _, keyCode, _ ->
            val s = inmateSearch.text.toString()
            // when deleting last character, make sure still show full list
            if (keyCode == KeyEvent.KEYCODE_DEL && s.count() < 2) {
                inmateSearch.text.clear()
                if (onlySearch) {
                    inmatesVector = Vector()
                    buildLayout()
                } else {
                    page = 1
                    parseFeed(page.toString(), currentSort, false)
                }
            }
            false
        }

        // The button is optional in the layout, so it is only coloured and wired when present.
        findViewById<Button>(R.id.manage_notifications)?.let {
            mAct.updateBGToAppColor(it)
            it.setOnClickListener {
                mAct.transactionCoordinator.openLink("https://vinelink.vineapps.com/search/person/registration")
            }
        }

        findViewById<ImageView>(R.id.search_date_range).visibility = View.INVISIBLE

        // Stops the indicator started by a load or search, including on the empty path below.
        mAct.stopLoading()

        // Inmate List

        // Initialize recycler
        val layoutManager = LinearLayoutManager(mAct)
        layoutManager.isSmoothScrollbarEnabled = true
        val inmatesFrame = findViewById<FrameLayout>(R.id.inmates_frame)
        inmatesRecycler.layoutManager = layoutManager

        // Remove shimmer screen
        inmatesFrame.findViewById<ShimmerRecyclerView>(R.id.inmates_preview)!!.visibility = View.GONE

        // With no rows and no adapter made, search-only mode returns to its placeholder, while
        // list mode just turns the fragment background white.
        if (!::inmatesVector.isInitialized || inmatesVector.size == 0)
        {
            if (onlySearch) {
                searchOnlyView.visibility = View.VISIBLE
                inmatesRecycler.visibility = View.GONE
                findViewById<ImageView>(R.id.no_entries).visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(R.id.inmates_frag).background = ColorDrawable(Color.WHITE)
            }
            return
        } else {
            inmatesRecycler.visibility = View.VISIBLE
            searchOnlyView.visibility = View.GONE
        }

        // Initialize Appriss Vine adapter and set inmates recycler layout
        adapter = object : BaseAdapter<InmateViewHolder, ApprissInmateItem>(
            mAct,
            inmatesRecycler,
            inmatesVector,
            R.layout.inmate_cell
        ) {
            override fun instantiateViewHolder(parent: ViewGroup?, viewType: Int): InmateViewHolder {
                return InmateViewHolder(getView(parent))
            }

            override fun onBind(holder: InmateViewHolder?, item: ApprissInmateItem?, position: Int) {
                // Load in more inmates on scroll if there are more to have
                val paginationData = data!!.pagination
                if (paginationData != null && position == inmatesVector.count() - 5 && !isLoading) {
                    // For example, totalInmates 60 and limit 25 give ceil(2.4) = 3 pages. With 50
                    // rows, binding row 45 loads page 3; with 60 rows, page 4 fails the check.
                    val max = ceil(paginationData.totalInmates.toDouble() / paginationData.limit)
                    if (max >= page + 1)
                    {
                        // Set loading
                        paginatingView.visibility = View.VISIBLE
                        isLoading = true

                        // Increase page and call API
                        page += 1
                        parseFeed(page.toString(), currentSort, true)
                    }

                }

                // Bind information to the view holder
                if (holder != null && item != null) {
                    // Inmate Name
                    holder.inmateName.text = item.title
                    // Visibility is reset first because rows are recycled and a previous item may
                    // have hidden the view.
                    holder.inmateID.visibility = View.VISIBLE
                    // entryID must be present on every item; only its id may be missing.
                    item.entryID!!.id?.let {
                        holder.inmateID.text = "Inmate ID: $it"
                    } ?: run {
                        holder.inmateID.visibility = View.GONE
                    }

                    // Custody status
                    holder.status.visibility = View.VISIBLE
                    item.custodyStatus?.let {
                        holder.status.text = "Status: $it"
                    } ?: run {
                        holder.status.visibility = View.GONE
                    }

                    // Admit Date
                    item.date?.let {
                        // sec is in seconds, and Date(time).time equals time, so the check is
                        // simply sec == 0.
                        val time = it.sec!!
                        if (Date(time).time == 0L) {
                            holder.admitDate.text = "No date provided."
                        } else {
                            val cal = Calendar.getInstance()
                            cal.timeInMillis = time * 1000
                            // Uses English month names whatever the device language, and the
                            // device's default time zone from Calendar.getInstance.
                            holder.admitDate.text = "Date: ${SimpleDateFormat("MMMM d, y", Locale.ENGLISH).format(cal.time)}"
                        }
                    } ?: run {
                        holder.admitDate.text = "No date available."
                    }
                    if (!usePhotos) {
                        holder.inmatePhoto.visibility = View.GONE
                    } else {
                        // With photos on, the first image is shown; an item without images
                        // loads none, which also clears a recycled row's photo.
                        Glide.with(mAct)
                            .load(item.images.getOrNull(0)?.small)
                            .into(holder.inmatePhoto)
                    }

                    holder.itemView.setOnClickListener(object : View.OnClickListener
                    {
                        override fun onClick(view: View?)
                        {
                            // Open the details for this inmate
                            mAct.fragmentCoordinator.newFragment(
                                    ApprissVineDetailFragment.newInstance(OCVArgs(SerialPair("title", item.title), SerialPair("inmate", item), SerialPair("inmates", inmatesVector), SerialPair("usePhotos", usePhotos), SerialPair("classic", classic), SerialPair("apprissStage", apprissStage), SerialPair("useSMS", useSMS), SerialPair("apiKey", apiKey), SerialPair("appIDOverride", arguments["appIDOverride"])), mAct))
                        }

                    })
                }
            }
        }
    }

    /**
     * Sends the term as q to the search endpoint. On success it replaces data and inmatesVector
     * with the results and rebuilds the layout, so the list shows only matches.
     */
    private fun searchAPICall(searchTerm: String) {
        mAct.startLoading()

        // Set params
        val postParams = arrayListOf (
            Pair("q", searchTerm)
        )
        mAct.apiCoordinator.GET(
            "https://api-gateway.example/dev/apprissSearch/",
            object: ReturnDelegate<String>
            {
                override fun receive(value: String?)
                {
                    if (value != null)
                    {
                        // Initialize adapter
                        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                        val jsonAdapter = moshi.adapter(ApprissVineFeed::class.java)

                        // Get generic search data
                        data = jsonAdapter.fromJson(value)!!
                        inmatesList = data!!.entries
                        inmatesVector = Vector(inmatesList)

                        // Run on UI
                        mAct.runOnUiThread {
                            // Reload rv because the source data set has change from search
                            buildLayout()
                        }
                    } else {
                        error("Search didn't receive meaningful response: Check Internet")
                    }
                }

                override fun error(error: String)
                {
                    try
                    {
                        throw Exception("Couldn't properly connect to Appriss Search API")
                    } catch (exception: Exception) {
                        // This might be a critical error!
                        mAct.displaySnackbar("There was an error loading the content. Would you like to retry?", OCVSnackbarPackage("Retry", Delegate {
                            // Retry re-reads the field's current text, which may differ from the
                            // term that failed.
                            searchAPICall(inmateSearch.text.toString())
                        }))
                        OCVLog.e("OCV - Critical Error", error)
                        // Unlike parseFeed, this snackbar has no dismiss action, so nothing else
                        // is reset when it closes.
                        mAct.stopLoading()
                    }
                }

            },
            Pair("x-api-key", apiKey),
            postParams,
            arguments["appIDOverride"] as String?
        )

    }

    /**
     * Reverse of the mapping in onItemSelected. An empty or unknown sort selects position 1, which
     * is dateDesc.
     */
    internal fun setSpinnerToSort()
    {
        when(currentSort)
        {
            "nameAZ" -> {sortingSpinner.setSelection(3)}
            "nameZA" -> {sortingSpinner.setSelection(4)}
            "dateAsc" -> {sortingSpinner.setSelection(2)}
            else -> {sortingSpinner.setSelection(1)} // Default to dateDesc
        }
    }

    /**
     * Left empty; the views in this screen use their own listeners.
     */
    override fun onClick(p0: View?) {

    }

    /**
     * Fields are filled by bindViews from the inmate_cell row and read by the adapter's onBind.
     */
    inner class InmateViewHolder(itemView: View) : BaseViewHolder(itemView)
    {

        lateinit var inmateName: TextView
        lateinit var inmateID: TextView
        lateinit var status: TextView
        lateinit var admitDate: TextView
        lateinit var inmatePhoto: ImageView

        override fun bindViews()
        {
            // Initialize views for Inmate's profile
            inmatePhoto = findViewById<ImageView>(R.id.inmate_photo)
            inmateName = findViewById<TextView>(R.id.inmate_name)
            inmateID = findViewById<TextView>(R.id.inmate_id)
            status = findViewById<TextView>(R.id.custody_status)
            admitDate = findViewById<TextView>(R.id.admit_date)
        }

    }

    companion object
    {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity) : BaseFragment {
            val fragment = ApprissVineSearchFragment()
            fragment.setCoordinatorAct(activity)
            fragment.setArguments(Bundle().apply {
                this.putSerializable("args", args)
            })
            return fragment
        }
    }

    override fun onStop() {
        super.onStop()
        // Pending network work is cancelled whenever the fragment stops, not only when it is
        // destroyed.
        mAct.networkCoordinator.cancelTasks()
    }

    override fun setLayoutID()
    {
        // inmate_frag must contain every view id looked up in this class, including the search bar
        // and both list views.
        layoutID = R.layout.inmate_frag
    }
}
