/*
 * Shows a three-tab screen of preparedness articles, sorted into before, during and after.
 * onViewInflated reads the feed URL and downloads a PreparednessFeed. Each of its three sub-feed
 * URLs is then fetched through parseBlogFeed from a paginated blog API. Every response fills one
 * of beforeBlog, duringBlog or afterBlog, is cached, and rebuilds the ViewPager; a failed request
 * falls back to cache or offers a retry. Each page the pager builds gets a fresh RecyclerView and
 * adapter held in shared fields, and tapping an article opens it in a PageFragment.
 */
package com.norvario.core.features.preparedness

import android.graphics.Color
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.error.OCVLog
import com.norvario.core.features.blog.PaginatedBlogFragment
import com.norvario.core.features.page.PageFragment
import com.norvario.core.models.BlogFeed
import com.norvario.core.models.BlogItem
import com.norvario.core.models.OCVItem
import com.norvario.core.models.PreparednessFeed
import com.norvario.core.parsers.PreparednessController
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.OCVSnackbarPackage
import com.norvario.core.utility.SerialPair

import java.io.Serializable
import java.util.Vector

class PreparednessFragment: OCVFragment() {

    /**
     * Last blog feed parsed by any of the three requests; each response overwrites it, so it holds
     * whichever response arrived last.
     */
    var blogFeed: BlogFeed? = null
    /**
     * URL of the preparedness feed, set from the arguments in onViewInflated before any download;
     * parseBlogFeed's own feed parameter shadows it.
     */
    lateinit var feed:String
    var data: PreparednessFeed? = null

    /**
     * Article lists for the Before, During and After tabs, which are pager positions 0, 1 and 2;
     * each list is replaced, not appended to, when its request succeeds or its cache loads.
     */
    var beforeBlog: Vector<BlogItem> = Vector()
    var duringBlog: Vector<BlogItem> = Vector()
    var afterBlog: Vector<BlogItem> = Vector()

    /**
     * Looked up on first use, which happens only in addViewPager, after the layout has been
     * inflated.
     */
    val todo:TextView by lazy { findViewById<TextView>(R.id.preparedness_todo) }
    val viewPager:ViewPager by lazy { findViewById<ViewPager>(R.id.prepared_viewPager) }
    val tabLayout:TabLayout by lazy { findViewById<TabLayout>(R.id.prepared_tab) }

    /**
     * Hold the RecyclerView and adapter of the page most recently instantiated; each new page
     * overwrites them.
     */
    private lateinit var recyclerView: RecyclerView
    /**
     * List handed to a newly built adapter; updateTab then points it at the tab's own list.
     */
    private var blogEntries: Vector<BlogItem> = Vector()
    private lateinit var adapter: BaseAdapter<PreparednessViewHolder, BlogItem>

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag: BaseFragment = PreparednessFragment()
            frag.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            frag.setArguments(bundle)
            return frag
        }
    }

    override fun onViewInflated() {
        mAct.startLoading()
        // The cast throws if "feed" is missing or is not a String.
        feed = arguments["feed"] as String
        downloadPreparednessFeed()
    }

    /**
     * Fetches the top-level feed, then requests each of the three sub-feeds; each successful
     * sub-feed calls addViewPager, so the pager may be rebuilt up to three times.
     */
    private fun downloadPreparednessFeed(){
        mAct.startLoading()
        PreparednessController(mAct).download(feed, object: ReturnDelegate<PreparednessFeed> {
            override fun receive(value: PreparednessFeed) {
                OCVLog.d("Test", value.toString())
                // Each of the three sub-feed URLs must be present, or the !! throws inside the
                // callback.
                val before = value.before!!
                val during = value.during!!
                val after = value.after!!
                // Each request asks for page 1 sorted by nameAZ; the last argument picks the tab:
                // 0 before, 1 during, 2 after.
                parseBlogFeed(before, "1", "nameAZ", false, 0)
                parseBlogFeed(during, "1", "nameAZ", false, 1)
                parseBlogFeed(after, "1", "nameAZ", false, 2)
            }

            override fun error(error: String) {
                mAct.stopLoading()
                // Retry repeats the whole download, including all three sub-feed requests.
                mAct.displaySnackbar("There was an error loading the content. Would you like to retry?",
                    OCVSnackbarPackage("Retry", object: Delegate{
                        override fun execute() {
                            downloadPreparednessFeed()
                        }
                    })
                )
            }
        })
    }

    /**
     * Replaces the pager's adapter on every call, so the pages are built again from the current
     * lists; with autoRefresh set to true, setupWithViewPager makes the tabs follow adapter
     * changes.
     */
    fun addViewPager(){
        // On a light navigation bar color, gray tones keep the tab text readable; otherwise
        // unselected tabs are black, and the selected tab and its indicator use the bar color.
        if(mAct.isLightColor(mAct.getNavBarColor())) {
            tabLayout.setTabTextColors(Color.GRAY, Color.DKGRAY)
            tabLayout.setSelectedTabIndicatorColor(Color.DKGRAY)
            todo.setTextColor(Color.DKGRAY)
        } else {
            tabLayout.setTabTextColors(Color.BLACK, mAct.getNavBarColor())
            tabLayout.setSelectedTabIndicatorColor(mAct.getNavBarColor())
            todo.setTextColor(mAct.getNavBarColor())
        }

        viewPager.adapter = object: PagerAdapter() {
            override fun instantiateItem(container: ViewGroup, pos: Int): Any {
                // Each page gets its own RecyclerView, and the returned view is the page key,
                // which is why isViewFromObject compares by identity.
                recyclerView = RecyclerView(mAct)
                recyclerView.layoutParams =  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                recyclerView.layoutManager = LinearLayoutManager(mAct)
                // Must come before updateTab, which calls setItems on the adapter that this call
                // creates.
                addRecyclerAdapter()

                updateTab(pos)

                container.addView(recyclerView)
                return recyclerView
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }

            override fun getPageTitle(position: Int): CharSequence? {
                when (position) {
                    0 -> return "Before"
                    1 -> return "During"
                    2 -> return "After"
                    else -> {
                        return super.getPageTitle(position)
                    }
                }
            }

            override fun getCount(): Int {
                return 3
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view === obj
            }
        }
        tabLayout.setupWithViewPager(viewPager, true)

        viewPager.setCurrentItem(0, true)
    }

    /**
     * Maps a pager position to its list: 1 is during, 2 is after, and anything else is before;
     * e.g. position 0 shows beforeBlog.
     */
    private fun updateTab(position: Int) {
        when(position) {
            1 -> blogEntries = duringBlog
            2 -> blogEntries = afterBlog
            else -> blogEntries = beforeBlog
        }
        adapter.setItems(blogEntries)
    }
    /**
     * Builds the adapter over the current recyclerView and blogEntries, then ends the loading
     * indicator, so loading stops once the first page exists.
     */
    private fun addRecyclerAdapter() {
         adapter = object: BaseAdapter<PreparednessViewHolder, BlogItem>(
            mAct,
            recyclerView, blogEntries,
            R.layout.preparedness_item
        ) {
             override fun onBind(holder: PreparednessViewHolder, item: BlogItem, position: Int) {
                 // Visibility is reset first because a recycled holder may still be hidden from an
                 // earlier item with no images; the item's images list must be non-null.
                 val imgList = item.images!!
                 holder.background!!.visibility = View.VISIBLE
                 if(imgList.isEmpty()) {
                     holder.background!!.visibility = View.GONE
                 } else {
                     // Only the large version of the first image is shown.
                     val img = imgList[0].large
                     Glide.with(mAct).load(img).into(holder.background!!)
                 }

                 holder.title!!.text = item.title

                 holder.itemView.setOnClickListener(object: View.OnClickListener {
                     override fun onClick(v: View?) {
                         // The opened page gets every item in this adapter's list, so it can move
                         // among the articles of the same tab.
                         val mItems = PaginatedBlogFragment.getOCVItems(items)
                         val newItem = OCVItem(item)
                         // The title and the detail, form and ad settings come from this
                         // fragment's own arguments; time and date are hidden, and the button
                         // shows only if the article has one.
                         val newFragment = PageFragment.newInstance(mAct,
                             OCVArgs(
                                 SerialPair(
                                     "title",
                                     arguments["title"].toString()
                                 ),
                                 SerialPair("showTime", false),
                                 SerialPair("showDate", false),
                                 SerialPair("item", newItem),
                                 SerialPair("items", mItems),
                                 SerialPair(
                                     "detailButton",
                                     arguments["detailButton"] as Serializable?
                                 ),
                                 SerialPair(
                                     "showButton",
                                     newItem.hasButton()
                                 ),
                                 SerialPair(
                                     "formDetailID",
                                     arguments["formDetailID"] as Serializable?
                                 ),
                                 SerialPair(
                                     "formAutofillFieldID",
                                     arguments["formAutofillFieldID"] as Serializable?
                                 ),
                                 SerialPair(
                                     "formAnalyticsID",
                                     arguments["formAnalyticsID"] as Serializable?
                                 ),
                                 SerialPair(
                                     "adFeed",
                                     if (extend) arguments["adFeed"] as Serializable? else null
                                 ),  // Only add ads if extended
                                 SerialPair("extend", extend)
                             )
                         )
                         mAct.fragmentCoordinator.newFragment(newFragment)
                     }
                 })
             }

             override fun instantiateViewHolder(parent: ViewGroup?, viewType: Int): PreparednessViewHolder {
                 return PreparednessViewHolder(getView(parent))
             }
         }
        mAct.stopLoading()
    }
    /**
     * Fetches one sub-feed from the paginated blog API and stores its entries in the list chosen
     * by type: 1 is during, 2 is after, and anything else is before. The pagination flag is only
     * passed on to a retry.
     */
    fun parseBlogFeed(feed: String,page: String, sort: String, pagination: Boolean, type: Int) {
        // The blog key is taken from the feed URL
        var blogKey = ""
        // With "blog_" in the URL, the key runs from that prefix up to ".json", e.g.
        // .../blog_abc.json gives blog_abc; otherwise it is the last path segment, e.g.
        // .../feeds/xyz gives xyz.
        if(feed.contains("blog_")) {
            blogKey = feed.substring(feed.indexOf("blog_"), feed.indexOf(".json"))
        } else {
            blogKey = feed.substring(feed.lastIndexOf("/")+1)
        }


        val params = ArrayList<Pair<String, String>>()
        params.add(Pair("blogKey", blogKey))
        // Only one request, for up to 100 entries of the given page, is made per sub-feed.
        params.add(Pair("limit", "100"))
        params.add(Pair("sort", sort))
        params.add(Pair("type", "normal"))
        params.add(Pair("page", page))

        var APIKey = ""
        // Without an apiKey argument, the literal NoApiKey is sent in the x-api-key header.
        if(arguments.get("apiKey")!=null){
            APIKey = arguments.get("apiKey") as String
        } else {
            APIKey = "NoApiKey"
        }

        mAct.apiCoordinator.GET(
            "https://blog-api.example/dev/paginatedBlog/", object: ReturnDelegate<String> {
                override fun receive(value: String?) {
                    if(value!=null){
                        blogFeed = PaginatedBlogFragment.getBlogFeed(value)
                        // Copies the parsed entries into a new Vector, so the tab's list is not
                        // the feed's own list.
                        var feedData = Vector<BlogItem>(blogFeed!!.entries)
                        when(type) {
                            1 -> {
                                duringBlog = feedData
                                // Each cache key pairs the tab name with the sub-feed URL, the
                                // same pair the error path loads from.
                                mAct.transactionCoordinator.cache("preparednessDuring", feed, duringBlog)
                            }
                            2 -> {
                                afterBlog = feedData
                                mAct.transactionCoordinator.cache("preparednessAfter", feed, afterBlog)
                            }
                            else -> {
                                beforeBlog = feedData
                                mAct.transactionCoordinator.cache("preparednessBefore", feed, beforeBlog)
                            }
                        }

                        // The pager is built on the UI thread, since it creates and attaches
                        // views.
                        mAct.runOnUiThread(object: Runnable {
                            override fun run() {
                                addViewPager()
                            }
                        })
                    } else {
                        // A null body goes through the same cache fallback as a failed request.
                        this.error("No content")
                    }
                }

                override fun error(error: String) {
                    mAct.runOnUiThread(object: Runnable {
                        override fun run() {
                            try {
                                when(type) {
                                    // A null or wrong-typed result from load makes the cast throw,
                                    // which lands in the catch below.
                                    1 -> duringBlog = (mAct.transactionCoordinator.load("preparednessDuring", feed) as Vector<BlogItem>)
                                    2 -> afterBlog = (mAct.transactionCoordinator.load("preparednessAfter", feed) as Vector<BlogItem>)
                                    else -> beforeBlog = (mAct.transactionCoordinator.load("preparednessBefore", feed) as Vector<BlogItem>)
                                }

                                mAct.showCacheMessage()
                                mAct.displayToast("You are viewing cached content because we were unable to download the latest content.")
                                // The pager is rebuilt from the cached list, just as after a
                                // download.
                                addViewPager()
                            } catch (e: Exception) {
                                // When there is no cache, an empty list is cached under "blog" for
                                // this feed, the loading ends, and the user may retry the same
                                // request with the same page, sort and type. Dismissing does
                                // nothing.
                                OCVLog.d("OCV - Caching Error", "No cache for $header")
                                mAct.transactionCoordinator.cache("blog", feed, Vector<Any>())
                                mAct.stopLoading()
                                mAct.displaySnackbar("There was an error loading the content. Would you like to retry?",
                                    OCVSnackbarPackage("Retry", object: Delegate{
                                        override fun execute() {
                                            parseBlogFeed(feed,page,sort,pagination,type)
                                        }
                                    }, object: Delegate{
                                        override fun execute() {
                                        }
                                    })
                                )
                            }
                        }
                    })
                }
            },
            Pair("x-api-key", APIKey),
            params,
            arguments["appIDOverride"] as String?
        )
    }

    /**
     * Layout the base class inflates for this fragment.
     */
    override fun setLayoutID(){
        layoutID = R.layout.preparedness_frag
    }
    /**
     * bindViews fills both fields, and onBind asserts them non-null, so preparedness_item must
     * contain both ids.
     */
    class PreparednessViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var background: ImageView? = null
        var title: TextView? = null

        override fun bindViews() {
            background = findViewById<ImageView>(R.id.preparedness_image)
            title = findViewById<TextView>(R.id.preparedness_title)
        }
    }

    /**
     * Clicks on the fragment's own views are ignored; article taps are handled in onBind.
     */
    override fun onClick(v: View?) {
    }
}
