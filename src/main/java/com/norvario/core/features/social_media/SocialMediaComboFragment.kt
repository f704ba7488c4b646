/*
 * Shows a social-media combo feed as a horizontal row of icon buttons, with an optional digest
 * view below it. The feed comes from the "feed" argument, which is either downloaded or parsed
 * from inline JSON. onViewInflated starts the loading indicator and calls getFeed. Either path
 * stores the result in data and calls build, which copies the feed's items into items, gives each
 * one an icon and a delegate, attaches the adapter, stops loading and adds the digest. The adapter
 * reads items, so setupSocialItems must run before the RecyclerView is built.
 */
package com.norvario.core.features.social_media

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.error.OCVLog
import com.norvario.core.kmodels.SocialItem
import com.norvario.core.kmodels.SocialMediaComboFeed
import com.norvario.core.parsers.SocialMediaController
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.transactions.SocialMediaDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.widget.DigestView
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Vector

class SocialMediaComboFragment : OCVFragment() {

    /**
     * Looked up lazily on first use. buildDigest appends the digest view to this container.
     */
    val root: LinearLayout by lazy { findViewById<LinearLayout>(R.id.root) }

    val recyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }

    var data: SocialMediaComboFeed? = null
    /**
     * Filled by setupSocialItems with addAll, which appends. The adapter's item count and
     * positions read this vector directly.
     */
    var items: Vector<SocialItem> = Vector()

    override fun onViewInflated() {
        // Loading is stopped only inside build or the download error callback.
        mAct.startLoading()
        getFeed(arguments.get("feed") as String)
    }

    private fun build() {
        // Items are set up only when the list exists and is not empty; otherwise the row is
        // hidden. Loading stops in both cases, before any digest is added.
        if (data?.socialItems != null && !data?.socialItems!!.isEmpty()) {
            setupSocialItems()
            buildRecyclerView()
        } else
            recyclerView.visibility = View.GONE
        mAct.stopLoading()
        if (data?.digestEID != null)
            buildDigest()
    }

    // The feed is either a URL to download or the JSON of the feed itself
    private fun getFeed(url: String) {
        if (url.startsWith("https://")) {
            SocialMediaController(mAct).download(url, object : ReturnDelegate<SocialMediaComboFeed> {

                // Inside this object, error(...) resolves to the delegate's own error method, so a
                // null result is logged and ends the loading here, not thrown.
                override fun receive(value: SocialMediaComboFeed?) {
                    if (value != null) {
                        data = value
                        build()
                    } else
                        error("SocialMediaComboFeed Request Returned Null")
                }

                override fun error(error: String?) {
                    OCVLog.e("OCV - Key not found", error)
                    mAct.stopLoading()
                }

            })
        } else {
            try {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                // fromJson can return null, for example for the JSON literal null. In that case
                // build is skipped.
                data = moshi.adapter(SocialMediaComboFeed::class.java).fromJson(url)
                if (data != null)
                    build()
            } catch (e: Exception) {
                // A malformed JSON string ends here, with only a log line.
                Log.e("SocialMediaParser", e.toString())
            }
        }
    }

    private fun setupSocialItems() {
        items.addAll(data?.socialItems!!)
        for (item in items) {
            // Types are matched case-sensitively, so "linkedIn" gets an icon and "linkedin" falls
            // to null. "phone" and "contacts" share the call icon.
            item.functionality.icon = when (item.type) {
                "flickr" -> resources.getDrawable(R.drawable.flickr_icon)
                "youtube" -> resources.getDrawable(R.drawable.youtube_icon)
                "reddit" -> resources.getDrawable(R.drawable.reddit_icon)
                "twitter" -> resources.getDrawable(R.drawable.twitter_icon)
                "pinterest" -> resources.getDrawable(R.drawable.pinterest_icon)
                "instagram" -> resources.getDrawable(R.drawable.instagram_icon)
                "facebook" -> resources.getDrawable(R.drawable.facebook_icon)
                "snapchat" -> resources.getDrawable(R.drawable.snapchat_icon)
                "periscope" -> resources.getDrawable(R.drawable.periscope_icon)
                "vimeo" -> resources.getDrawable(R.drawable.vimeo_icon)
                "nextdoor" -> resources.getDrawable(R.drawable.nextdoor_icon)
                "neighbors" -> resources.getDrawable(R.drawable.neighbors)
                "website" -> resources.getDrawable(R.drawable.website_icon)
                "text" -> resources.getDrawable(R.drawable.textmessage_icon)
                "phone" -> resources.getDrawable(R.drawable.call_icon)
                "contacts" -> resources.getDrawable(R.drawable.call_icon)
                "email" -> resources.getDrawable(R.drawable.email_icon)
                "linkedIn" -> resources.getDrawable(R.drawable.linkedin_icon)
                else -> null
            }
            // An unknown type logs, pops the back stack and shows a toast. The item is skipped
            // without a delegate, but it stays in items with a null icon, and the loop and build
            // go on.
            if (item.functionality.icon == null) {
                logError("OCV - Feed", "Social Media Combo Item (${item.title}): Contains invalid type (${item.type})!", "This feature had an issue, please leave a developer feedback!")
                continue
            }
            item.functionality.delegate = SocialMediaDelegate(mAct, item.type, item.title, item.id)
        }
    }

    private fun buildRecyclerView() {
        // A horizontal layout that is not reversed, so the first item sits at the start.
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = object : RecyclerView.Adapter<SocialMediaButtonViewHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SocialMediaButtonViewHolder {
                return SocialMediaButtonViewHolder(LayoutInflater.from(context).inflate(R.layout.social_media_combo_item, parent, false))
            }

            override fun getItemCount(): Int {
                return items.size
            }

            override fun onBindViewHolder(holder: SocialMediaButtonViewHolder, position: Int) {
                val item = items[position]
                holder.imageView.setImageDrawable(item.functionality.icon)
                // Items without a delegate, such as those of unknown type, get a click listener
                // that does nothing because of the safe call.
                holder.imageView.setOnClickListener { item.functionality.delegate?.go(item.functionality) }
            }

        }
    }

    private fun buildDigest() {
        val view = DigestView(mAct, "2", "#FFFFFF", "1.0", "#000000", "#000000", data!!.digestEID)
        // The tag joins "digest" with the digest id; an id of 42 gives "digest42".
        view.tag = "digest${data!!.digestEID}"
        root.addView(view)
    }

    override fun onClick(v: View?) {}

    override fun setLayoutID() {
        layoutID = R.layout.social_media_combo_frag
    }

    inner class SocialMediaButtonViewHolder(itemView: View) : BaseViewHolder(itemView) {

        /**
         * Assigned in bindViews. Reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var imageView: ImageView

        override fun bindViews() {
            imageView = findViewById<ImageView>(R.id.imageView)
        }

    }

    /**
     * Logs first, then pops this fragment off the coordinator's back stack, then shows the toast
     * to the user.
     */
    private fun logError(logType: String, logcatMessage: String, toastMessage: String) {
        OCVLog.e(logType, logcatMessage)
        mAct.fragmentCoordinator.popBackStack()
        mAct.displayToast(toastMessage)
    }

    companion object {
        /**
         * Stores the args under the "args" key and binds the fragment to the given coordinator
         * activity before returning it.
         */
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = SocialMediaComboFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }

}
