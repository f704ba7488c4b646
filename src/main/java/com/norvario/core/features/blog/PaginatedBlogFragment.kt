/*
 * Shows a blog feed as a paged, sortable and searchable list, and opens an entry's detail screen
 * when its cell is tapped. onViewInflated reads the subtypes and feed arguments, sets up the sort
 * spinner and starts the first load, either directly or through the spinner's selection listener.
 * parseFeed requests one page from the blog route, and buildLayout builds an adapter over the
 * entries that come back. While cells near the end are bound, onBind asks for the next page, and
 * parseFeed appends it to the same entries. searchAPICall replaces the list with unpaged results,
 * while isLoading, page and searchShown are the shared state that gate refreshing and paging.
 */
package com.norvario.core.features.blog

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.error.OCVLog
import com.norvario.core.models.AnyBlogExtraMoshiAdapter
import com.norvario.core.models.BlogFeed
import com.norvario.core.models.BlogItem
import com.norvario.core.models.OCVItem
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.OCVSnackbarPackage
import com.norvario.core.utility.StringArrayListMoshiAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Vector

/**
 * Listens for swipe-to-refresh itself. Its views are found lazily by id in the blog_frag layout
 * chosen in setLayoutID, so each id used below has to exist there.
 */
class PaginatedBlogFragment : OCVFragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Ignored while a load is running. Otherwise it goes back to page 1 and reruns the whole
     * onViewInflated setup, so the reload takes the same path as the first load, and then it
     * clears the search box.
     */
    override fun onRefresh() {

        if (!isLoading) {
            mAct.hideKeyboard()
            page = 1
            onViewInflated()
            blogSearch.setText("")
        }
    }

    /**
     * Created anew in each buildLayout call around the current blogEntries. Paging appends to
     * blogEntries and then only calls notifyDataSetChanged on it.
     */
    private lateinit var adapter: BaseAdapter<BlogViewHolder, BlogItem>

    /**
     * The last parsed response, from either the feed or a search. onBind reads its pagination
     * block to decide on next-page requests, and the click handler copies that block into the
     * detail arguments.
     */
    var blogFeed: BlogFeed? = null
    /**
     * The entries shown in the list. A fresh feed load or a search assigns a new Vector and
     * rebuilds the adapter, while a next page is appended in place.
     */
    var blogEntries: Vector<BlogItem>? = null
    /**
     * The entries wrapped as OCVItem and handed to the detail screen with the tapped item. Only
     * feed loads refresh this, not searches.
     */
    var ocvItems: Vector<OCVItem>? = null
    /**
     * True from the start of a request until its reply is handled. While it is set, a swipe
     * refresh is ignored and onBind makes no next-page request.
     */
    var isLoading = false
    /**
     * Set while the list holds search results. A search is not paged, so the next-page requests,
     * which page the feed, are only made for the feed.
     */
    var searchShown = false

    /**
     * Feed pages are fetched from this route and search results from the next one.
     */
    var paginatedBlogRoute = "https://blog-api.example/dev/paginatedBlog/"
    var paginatedSearchRoute = "https://blog-api.example/dev/paginatedSearch/"


    val searchBar: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.searchBar)
    }
    val disclaimer: TextView by lazy {
        findViewById<TextView>(R.id.tv_disclaimer)
    }
    val sortingSpinner: Spinner by lazy {
        findViewById<Spinner>(R.id.spinner_sorting)
    }
    val recyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.blog_recycler)
    }
    val loadingView: ShimmerRecyclerView by lazy {
        findViewById<ShimmerRecyclerView>(R.id.blog_loading)
    }

    val swipeRefreshLayout: SwipeRefreshLayout by lazy {
        findViewById<SwipeRefreshLayout>(R.id.blog_swipe_layout)
    }
    val paginatingView by lazy {
        findViewById<ProgressBar>(R.id.pagination_loading)
    }

    val blogSearch: EditText by lazy {
        findViewById<EditText>((R.id.search))
    }

    /**
     * Page numbers start at 1. A refresh, a new sort or a blank search sets this back to 1, and it
     * is incremented before each next-page request and taken back if that request fails.
     */
    var page = 1

    lateinit var subtypes: ArrayList<String>
    /**
     * The feed address from the arguments. blogKey is cut from it on each load, and it also serves
     * as the cache key and as a detail argument.
     */
    lateinit var feed: String
    /**
     * applyDefaultSort sets this before the first request, and the spinner changes it afterwards.
     */
    var currentSort = "dateAsc"
    var previousSort = ""
    /**
     * Worked out again in every parseFeed call and reused by searchAPICall, so a search sends the
     * key of the last feed load.
     */
    var blogKey = ""
    /**
     * Holds rtjb, integration or normal once onViewInflated has run, and is sent as the type query
     * parameter.
     */
    var type: String? = ""

    /**
     * Becomes FIT_CENTER when subtypes holds cellImageAspectFit, and onBind applies it to every
     * cell's image.
     */
    var cellAspect: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP

    override fun onViewInflated() {

        // subtypes is a list of flags that choose the sort, cell layout, date format, image
        // handling and detail layout throughout this class.
        subtypes = arguments.get("subtypes") as ArrayList<String>
        if (subtypes.contains("cellImageAspectFit")) {
            cellAspect = ImageView.ScaleType.FIT_CENTER
        }
        feed = arguments.get("feed") as String
        type = getBlogType()
        swipeRefreshLayout.setOnRefreshListener(this)
        searchBar.setBackgroundColor(mAct.getNavBarColor())

        // The adapter is given this same list, so the four options added below still appear in the
        // spinner. Their order must match the positions read in onItemSelected and
        // applyDefaultSort.
        val sortOptions: ArrayList<String> = arrayListOf("Select sorting method")
        // The first entry is only a prompt and cannot be picked
        val sortingAdapter = object : ArrayAdapter<String>(mAct, R.layout.spinner_item, sortOptions) {
            // Position 0 is the prompt, so with five entries only positions 1 to 4 can be picked.
            override fun isEnabled(position: Int): Boolean {
                return position != 0 && position < sortOptions.size
            }
        }
        sortingSpinner.adapter = sortingAdapter
        sortingSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Any new sort restarts from page 1 and reloads with pagination off, so the list
                // is rebuilt rather than appended to.
                page = 1
                previousSort = currentSort
                // Position 1 is Date Newest-Oldest and falls to the else branch, so it maps to
                // dateDesc. For example, picking A-Z at position 3 sends sort=nameAZ.
                currentSort = when (position) {
                    2 -> "dateAsc"
                    3 -> "nameAZ"
                    4 -> "nameZA"
                    else -> "dateDesc"
                }
                loadingView.visibility = View.VISIBLE
                blogSearch?.let {
                    blogSearch.setText("")
                    mAct.hideKeyboard()
                }
                parseFeed(page.toString(), currentSort, false)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        sortOptions.add("Date Newest-Oldest")
        sortOptions.add("Date Oldest-Newest")
        sortOptions.add("A-Z")
        sortOptions.add("Z-A")

        // With noSort the spinner is hidden, so the load is started here directly. Otherwise the
        // load is left to the selection listener, which applyDefaultSort's setSelection triggers.
        if (subtypes.contains("noSort")) {
            sortingSpinner.visibility = View.GONE
            applyDefaultSort()
            parseFeed(page.toString(), currentSort, false)
        } else {
            applyDefaultSort()
        }
    }

    /**
     * Checked in order, so a subtypes list that holds both rtjb and integration gives rtjb.
     */
    private fun getBlogType(): String {
        return when {
            subtypes.contains("rtjb") -> "rtjb"
            subtypes.contains("integration") -> "integration"
            else -> "normal"
        }
    }

    /**
     * Maps a default-sort flag to its sort value and spinner position, checked in this order. With
     * no flag the result is dateDesc at position 1. onResume also calls this.
     */
    internal fun applyDefaultSort() {
        when {
            subtypes.contains("dateAsc") -> {
                currentSort = "dateAsc"
                sortingSpinner.setSelection(2)
            }
            subtypes.contains("alphaAZ") -> {
                currentSort = "nameAZ"
                sortingSpinner.setSelection(3)
            }
            subtypes.contains("alphaZA") -> {
                currentSort = "nameZA"
                sortingSpinner.setSelection(4)
            }
            else -> {
                currentSort = "dateDesc"
                sortingSpinner.setSelection(1)
            }
        }
    }

    /**
     * Requests one page of the feed. With pagination false the result replaces blogEntries and
     * buildLayout runs, and with it true the page is appended and the adapter notified. The page
     * number arrives as text, the form in which it is sent in the query.
     */
    @SuppressLint("DefaultLocale")
    fun parseFeed(page: String, sort: String, pagination: Boolean) {
        isLoading = true

        // A next-page load shows only the small progress bar that onBind made visible, not the
        // full shimmer.
        if (!pagination) {
            loadingView.visibility = View.VISIBLE
        }

        // Derive the blog key from the feed URL
        blogKey = if (feed.contains("blog_")) {
            // For example, feeds/blog_news.json gives blog_news, which runs from the blog_ prefix
            // up to .json.
            feed.substring(feed.indexOf("blog_"), feed.indexOf(".json"))
        } else if (feed.contains(".json")) {
            // For example, feeds/news.json gives news, the last path segment without .json.
            feed.substring(feed.lastIndexOf("/") + 1, feed.indexOf(".json"))
        } else {
            // For example, feeds/news gives news, which is everything after the last slash.
            feed.substring(feed.lastIndexOf("/") + 1)
        }

        val queryParams = mutableListOf<Pair<String, String>>()
        queryParams.add(Pair("blogKey", blogKey))
        // Pages hold 25 entries, so with the five-from-the-end check in onBind the next page is
        // requested once position 20 of the first page is bound.
        queryParams.add(Pair("limit", "25"))
        queryParams.add(Pair("sort", sort))
        queryParams.add(Pair("type", type!!))
        queryParams.add(Pair("page", page))
        // Without an apiKey argument the header is still sent, carrying NoApiKey.
        val apiKey = if (arguments.get("apiKey") != null) arguments.get("apiKey") as String else "NoApiKey"
        // Passed through to GET, and null when the argument is absent.
        val appID = arguments.get("appIDOverride") as String?
        mAct.apiCoordinator.GET(paginatedBlogRoute,
            object : ReturnDelegate<String> {
                override fun receive(value: String?) {
                    if (value != null) {
                        blogFeed = getBlogFeed(value)
                        if (pagination) {
                            // Appends to the entries the adapter was built with. blogEntries must
                            // already exist, which holds because a next page is only requested
                            // while cells of a loaded list are being bound.
                            blogEntries!!.addAll(blogFeed!!.entries)
                            mAct.runOnUiThread {
                                paginatingView.visibility = View.GONE
                                adapter.notifyDataSetChanged()
                                // Cleared inside this UI-thread block, after the adapter has been
                                // told about the new entries.
                                isLoading = false
                            }
                        } else {
                            blogEntries = Vector(blogFeed!!.entries)
                            // A feed load ends search mode, so paging is allowed again.
                            searchShown = false
                            mAct.runOnUiThread {
                                buildLayout()
                            }
                        }
                        // The entries are handed over under the feed address after every
                        // successful page, including appended ones.
                        mAct.transactionCoordinator.cache("blog", feed, blogEntries)
                        // Rebuilt from the whole list each time, so the detail screen receives
                        // every entry loaded so far.
                        ocvItems = getOCVItems(blogEntries!!)
                    } else {
                        // An empty response is treated like a failed request, which hides the
                        // spinners, clears isLoading and takes back a next page's number.
                        error("No content")
                    }
                }

                override fun error(error: String) {
                    mAct.runOnUiThread {
                        loadingView.visibility = View.GONE
                        paginatingView.visibility = View.GONE
                        swipeRefreshLayout.isRefreshing = false
                        // Only a next-page load takes back its number. A failed page 3 request
                        // sets page back to 2, so the next trigger asks for 3 again.
                        if (pagination) this@PaginatedBlogFragment.page--
                        isLoading = false
                    }

                }
            },
            Pair("x-api-key", apiKey),
            queryParams, appID)

    }

    /**
     * Sets up the search box, picks the cell layout from subtypes, shows either the empty image or
     * the list, and creates a new adapter over blogEntries. Runs after every fresh feed load or
     * search, and ends by hiding the shimmer and clearing isLoading.
     */
    fun buildLayout() {
        recyclerView.layoutManager = LinearLayoutManager(mAct)
        swipeRefreshLayout.isRefreshing = false
        blogSearch.imeOptions = EditorInfo.IME_ACTION_SEARCH
        // Returning true marks every editor action as handled. A non-blank entry submitted with
        // Search or Done is trimmed and passed to searchAPICall.
        blogSearch.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionID, event ->
            val search: String = blogSearch.text.trim().toString()

            val searchText: String = blogSearch.text.toString()
            // Submitting a blank search reloads the unfiltered feed from page 1.
            if (searchText.trim().isEmpty()) {
                page = 1
                parseFeed(page.toString(), currentSort, false)
            }
            if (actionID == EditorInfo.IME_ACTION_SEARCH || actionID == EditorInfo.IME_ACTION_DONE) {
                mAct.hideKeyboard()
                if (search.isEmpty()) {
                    parseFeed(page.toString(), currentSort, false)
                } else {
                    searchAPICall(blogSearch.text.trim().toString())
                }
            }
            true
        })

        // At most one of these flags is set, because the first matching subtype wins, checked in
        // the order largeCell, listCell, inmateCell.
        var largeCell: Boolean = false
        var listView: Boolean = false
        var inmates: Boolean = false
        var cellLayout: Int = 0
        if (subtypes.contains("largeCell")) {
            cellLayout = R.layout.blog_large_item
            largeCell = true
        } else if (subtypes.contains("listCell")) {
            cellLayout = R.layout.blog_list_item
            listView = true
        } else if (subtypes.contains("inmateCell")) {
            cellLayout = R.layout.blog_inmates_item
            inmates = true
        } else {
            cellLayout = R.layout.blog_item
        }

        // With nothing to show, the list is hidden and the no_entries image and a white background
        // appear. Both lookups use ?, so the layout may lack either view.
        if (blogEntries == null || blogEntries?.isEmpty() == true) {
            recyclerView.visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.no_entries)?.visibility = View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.container_bg)?.background = ColorDrawable(Color.WHITE)
        } else {
            recyclerView.visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.no_entries)?.visibility = View.GONE
        }

        // The adapter takes the current blogEntries and the chosen cell layout, so a newly
        // assigned list needs a new adapter.
        adapter = object : BaseAdapter<BlogViewHolder, BlogItem>(
            mAct,
            recyclerView,
            blogEntries,
            cellLayout
        ) {
            override fun instantiateViewHolder(parent: ViewGroup?, viewType: Int): BlogViewHolder {
                return BlogViewHolder(
                    getView(parent)
                )
            }

            // Fills one cell with the date text, the title and description in the user's language,
            // and the image, then sets the tap handler. It also starts loading the next page when
            // the cell is near the end of the list.
            @SuppressLint("DefaultLocale", "SetTextI18n", "SimpleDateFormat")
            override fun onBind(holder: BlogViewHolder?, item: BlogItem?, position: Int) {
                var display_date = true
                val dateFormat: SimpleDateFormat
                // noDate, or an item with no date, leaves an unused default format in place and
                // marks the date as hidden.
                if (!subtypes.contains("noDate")) {
                    if (item!!.date != null) {
                        dateFormat = when {
                            subtypes.contains("showDate") -> SimpleDateFormat(
                                "MMMM d, yyyy",
                                Locale.ENGLISH
                            )
                            subtypes.contains("showTime") -> SimpleDateFormat(
                                "h:mm aa",
                                Locale.ENGLISH
                            )
                            else -> SimpleDateFormat(
                                "MMMM d, yyyy 'at' h:mm aa",
                                Locale.ENGLISH
                            )
                        }
                    } else {
                        dateFormat = SimpleDateFormat()
                        display_date = false
                    }
                } else {
                    dateFormat = SimpleDateFormat()
                    display_date = false
                }

                if (blogFeed?.pagination != null) {
                    // Fires within the last five entries. With 50 entries loaded, binding position
                    // 45 or later requests the next page, as long as next is true, no load is
                    // running and no search results are shown.
                    if (position >= blogEntries!!.size - 5 && !isLoading && !searchShown) {
                        if (blogFeed!!.pagination!!.next!!) {
                            paginatingView.visibility = View.VISIBLE
                            page++
                            parseFeed(page.toString(), currentSort, true)
                        }
                    }
                }
                // For any language other than French, Spanish or Italian, the title and, below,
                // the description stay as the untranslated text.
                val language: String? = mAct.getPreferences().getString("current_language", "English")
                holder!!.title!!.text = item!!.title
                //Change item if translation exists for current language
                if (item.translation != null && language != null) {
                    when (language) {
                        "French" -> holder.title!!.text =
                            item.translation.fr!!.title
                        "Spanish" -> holder.title!!.text =
                            item.translation.es!!.title
                        "Italian" -> holder.title!!.text =
                            item.translation.it!!.title
                    }
                }

                // List cells show no date or description, so blog_list_item needs only the title
                // and image views.
                if (!listView) {
                    val c = Calendar.getInstance()
                    // INVISIBLE rather than GONE, so the cell keeps its height when the date is
                    // hidden.
                    holder.date!!.visibility = if (display_date) View.VISIBLE else View.INVISIBLE
                    if (item.date != null) {
                        // sec is in seconds, so a value of 1,500 becomes 1,500,000 ms on the
                        // Calendar before formatting.
                        c.timeInMillis = item.date!!.sec!! * 1000L
                        holder.date!!.text = dateFormat.format(c.time)
                    }
                    // Inmate cells skip the description.
                    if (!inmates) {
                        holder.description!!.text =
                            Html.fromHtml(item.content).toString()

                        if (item.translation != null) {
                            when (language) {
                                "French" -> {
                                    val frItem = item.translation.fr
                                    holder.description!!.text =
                                        Html.fromHtml(frItem!!.content).toString()
                                }
                                "Spanish" -> {
                                    val esItem = item.translation.es
                                    holder.description!!.text =
                                        Html.fromHtml(esItem!!.content).toString()
                                }
                                "Italian" -> {
                                    val itItem = item.translation.it
                                    holder.description!!.text =
                                        Html.fromHtml(itItem!!.content).toString()
                                }
                                else -> {
                                    holder.description!!.text =
                                        Html.fromHtml(item.content).toString()

                                }
                            }
                        }
                    }
                }

                // images must be non-null for every item. An empty list picks one of the fallbacks
                // below.
                val images = item.images!!
                holder.image!!.visibility = View.VISIBLE
                holder.image!!.scaleType = cellAspect

                // The order of these checks matters. noImages or imagesDetail hides the image
                // first. After that, an inmate cell with no images gets the placeholder, and a
                // large cell gets either the androidicon drawable or the first image's small
                // version. Any other cell hides the image when it has none.
                if (subtypes.contains("noImages") || subtypes.contains("imagesDetail")) {
                    holder.image!!.visibility = View.GONE
                } else if (images.isEmpty() && inmates) {
                    Glide.with(mAct).load(R.drawable.placeholder)
                        .into(holder.image!!)
                } else if (largeCell) {
                    if (images.isEmpty()) {
                        Glide.with(mAct)
                            .load(resources.getDrawable(R.drawable.androidicon))
                            .into(holder.image!!)
                    } else {
                        Glide.with(mAct).load(images[0].small)
                            .into(holder.image!!)
                    }
                } else {
                    if (images.isEmpty()) {
                        holder.image!!.visibility = View.GONE
                    } else {
                        Glide.with(mAct).load(images[0].small)
                            .into(holder.image!!)
                    }
                }

                // Clips the image to its view's outline, so it follows any shape the layout gives
                // that view.
                holder.image!!.clipToOutline = true
                holder.itemView.setOnClickListener(View.OnClickListener {
                    // The detail screen receives the tapped item, every loaded entry as an
                    // OCVItem, the subtypes and feed, four pass-through arguments, the feed's
                    // pagination state and a formatted date.
                    val ocvArgs = OCVArgs(item, ocvItems)
                    ocvArgs.putStringArray("subtypes", subtypes)
                    ocvArgs.putString("feed", feed)
                    // Passes these four keys on from this fragment's arguments unchanged.
                    for (key in listOf("detailButton", "formDetailID", "formAutofillFieldID", "formAnalyticsID")) ocvArgs[key] = arguments.get(key)
                    if (blogFeed != null && blogFeed!!.pagination != null) {
                        ocvArgs.putBoolean("next", blogFeed!!.pagination!!.next!!)
                        ocvArgs.putInt("page", blogFeed!!.pagination!!.page!!.toInt())
                        ocvArgs.putInt("count", blogFeed!!.pagination!!.count!!)
                        ocvArgs.putInt("pages", blogFeed!!.pagination!!.pages!!)
                    }
                    // detailInmate picks the inmate detail layout, and otherwise the standard one
                    // is used.
                    var layout = R.layout.blog_detail
                    if (subtypes.contains("detailInmate")) {
                        layout = R.layout.blog_inmates_detail
                    }

                    var date: String? = null
                    // Uses the same subtype-to-format choice as the cell. date stays null when the
                    // date is hidden.
                    if (display_date && !subtypes.contains("noDate")) {
                        val format1: SimpleDateFormat
                        if (subtypes.contains("showDate")) {
                            format1 = SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH)
                        } else if (subtypes.contains("showTime")) {
                            format1 = SimpleDateFormat("h:mm aa", Locale.ENGLISH)
                        } else {
                            format1 = SimpleDateFormat("MMMM d, yyyy 'at' h:mm aa", Locale.ENGLISH)
                        }
                        val c = Calendar.getInstance()
                        c.timeInMillis = item.date!!.sec!! * 1000L
                        date = format1.format(c.time)
                    }
                    ocvArgs.putString("date", date)
                    mAct.switchFragment(
                        layout,
                        ocvArgs,
                        null,
                        null
                    )
                })
            }
        }
        loadingView.visibility = View.GONE
        isLoading = false
    }

    /**
     * Searches the feed named by the current blogKey for input and shows the results in place of
     * the list. On error, the snackbar's Retry action runs the same search again.
     */
    internal fun searchAPICall(input: String) {
        isLoading = true
        loadingView.visibility = View.VISIBLE

        val queryParams = mutableListOf<Pair<String, String>>()
        queryParams.add(Pair("blogKey", blogKey))
        // A search sends no page, limit or sort, and its results replace the current list and are
        // not paged.
        queryParams.add(Pair("q", input))
        queryParams.add(Pair("type", type!!))
        val apiKey = if (arguments.get("apiKey") != null) arguments.get("apiKey") as String else "NoApiKey"
        mAct.apiCoordinator.GET(paginatedSearchRoute,
            object : ReturnDelegate<String> {
                override fun receive(value: String?) {
                    // Cleared before buildLayout runs, whereas parseFeed clears it inside its
                    // UI-thread block.
                    isLoading = false

                    if (value != null) {
                        blogFeed = getBlogFeed(value)
                        blogEntries = Vector(blogFeed!!.entries)
                        // Search mode stops onBind from paging until the next feed load.
                        searchShown = true
                        mAct.runOnUiThread {
                            buildLayout()
                        }
                    } else {
                        error("No content")
                    }
                }

                override fun error(error: String) {
                    loadingView.visibility = View.GONE
                    isLoading = false
                    mAct.displaySnackbar(
                        "There was an error loading the content. Would you like to retry?",
                        OCVSnackbarPackage(
                            "Retry",
                            object : Delegate {
                                override fun execute() {
                                    searchAPICall(input)
                                }
                            }, null
                        )
                    )
                    OCVLog.e("OCV - Critical Error", error)

                }
            },
            Pair("x-api-key", apiKey),
            queryParams, arguments.get("appIDOverride") as String? )
    }

    /**
     * Each resume puts the sort back to the subtype default and moves the spinner to match,
     * replacing any sort the user picked.
     */
    override fun onResume() {
        super.onResume()
        applyDefaultSort()
    }

    /**
     * Each view is looked up by id and stays null when the cell layout lacks it. onBind
     * dereferences title and image for every cell, date for all but list cells, and description
     * for all but list and inmate cells.
     */
    class BlogViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var title: TextView? = null
        var description: TextView? = null
        var image: ImageView? = null
        var options: View? = null
        var date: TextView? = null
        var content: ConstraintLayout? = null

        override fun bindViews() {
            title = findViewById(R.id.blog_title)
            description = findViewById(R.id.blog_description)
            image = findViewById(R.id.blog_image)
            options = findViewById(R.id.blog_more)
            date = findViewById(R.id.blog_date)
            content = findViewById(R.id.blog_content)
        }
    }

    /**
     * This layout must hold every id that the lazy view properties above look up.
     */
    override fun setLayoutID() {
        layoutID = R.layout.blog_frag
    }

    override fun onClick(v: View?) {

    }

    companion object {

        /**
         * Builds a new Moshi instance on each call, adding the two custom adapters before the
         * Kotlin reflection factory so they are consulted first, then parses the whole response. A
         * JSON null makes the !! throw.
         */
        fun getBlogFeed(json: String): BlogFeed {
            val moshi: Moshi = Moshi.Builder().add(AnyBlogExtraMoshiAdapter())
                .add(StringArrayListMoshiAdapter())
                .add(
                    KotlinJsonAdapterFactory()
                )
                .build()
            val blogFeedAdapter: JsonAdapter<BlogFeed> = moshi.adapter(BlogFeed::class.java)
            return blogFeedAdapter.fromJson(json)!!
        }

        /**
         * Wraps each entry in order, so the result is a Vector of the same size, and an empty
         * input gives an empty Vector.
         */
        fun getOCVItems(blogs: Vector<BlogItem>): Vector<OCVItem> {
            val ocvItems = Vector<OCVItem>(0)
            for (item in blogs) {
                ocvItems.add(OCVItem(item))
            }
            return ocvItems
        }

        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment: BaseFragment = PaginatedBlogFragment()
            fragment.coordinatorAct = activity
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
