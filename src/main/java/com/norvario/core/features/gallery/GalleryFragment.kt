/*
 * Shows gallery items in a two-column grid that can be searched. When the view is inflated, the
 * fragment reads the "feed" argument. getFeed either downloads it through GalleryController or
 * parses it as inline JSON with Moshi, keeps the result in data, and posts build to the UI thread.
 * build copies the feed's entries, binds them through an anonymous BaseAdapter and connects the
 * search field to that adapter's filter. Tapping an image opens GalleryDetailFragment at the
 * tapped position.
 */
package com.norvario.core.features.gallery

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.QuickTextWatcher
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.error.OCVLog
import com.norvario.core.models.GalleryFeed
import com.norvario.core.models.GalleryItem
import com.norvario.core.parsers.GalleryController
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Locale
import java.util.Vector

class GalleryFragment : OCVFragment() {
    lateinit var entries: Vector<GalleryItem>
    var data: GalleryFeed? = null

    override fun onViewInflated() {
        // The matching stopLoading is reached only at the end of build, and build runs only when a
        // non-null feed is obtained.
        mAct.startLoading()
        // arguments!! throws when no Bundle is set, and the cast throws unless "feed" holds a
        // String.
        getFeed(arguments!!["feed"] as String)
    }

    // A feed starting with https:// is downloaded, anything else is parsed as inline JSON
    private fun getFeed(url: String) {
        if (url.startsWith("https://")) {
            val gallery: GalleryController = GalleryController(mAct)
            gallery.download(url, object : ReturnDelegate<GalleryFeed> {
                override fun receive(value: GalleryFeed?) {
                    if (value != null) {
                        data = value
                        // build touches views, so it is posted to the UI thread; runOnUiThread
                        // runs it at once if the callback is already there.
                        mAct.runOnUiThread { build() }
                    } else {
                        // A null feed is sent to the error callback, which only logs and leaves
                        // the loading state on.
                        error("GalleryFeed Request Returned Null")
                    }
                }

                override fun error(error: String?) {
                    OCVLog.e("OCV - Key not found", error)
                }
            })
        } else {
            try {
                val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter: JsonAdapter<GalleryFeed> = moshi.adapter(GalleryFeed::class.java)
                // fromJson returns null for the JSON literal null, and malformed JSON throws into
                // the empty catch; in both cases build never runs.
                data = jsonAdapter.fromJson(url)
                if (data != null) {
                    mAct.runOnUiThread { build() }
                }
            } catch (e: Exception) {
            }
        }
    }

    fun build() {
        mAct.permissionCoordinator.requestPermission(60)
        val searchBar = findViewById(R.id.searchBar) as LinearLayout
        searchBar.setBackgroundColor(mAct.navBarColor)
        // entries is a copy of the feed's list, set only here, so reading it before build throws
        // for an uninitialised lateinit.
        entries = Vector(data!!.entries)

        val galleryList = findViewById(R.id.gallery_recycler) as RecyclerView
        galleryList.setLayoutManager(GridLayoutManager(mAct, 2))

        val galleryAdapter: BaseAdapter<PhotoViewHolder, GalleryItem> =
            object : BaseAdapter<PhotoViewHolder, GalleryItem>(
                mAct,
                galleryList,
                entries,
                R.layout.photo_item_list
            ) {
                override fun onBind(holder: PhotoViewHolder, item: GalleryItem, position: Int) {
                    Glide.with(mAct).load(item.image!!.small).into(holder.image!!)
                    holder.title!!.setText(item.title)
                    holder.image!!.setOnClickListener {
                        mAct.fragmentCoordinator.newFragment(GalleryDetailFragment.newInstance(OCVArgs().apply {
                            // The detail screen gets a copy of the adapter's items and the bound
                            // position as its starting index.
                            put("title", header); put("items", Vector(items)); put("index", position)
                        }, mAct))
                    }

                    // Outer columns get the wider margin so the grid looks evenly spaced
                    holder.linearLayout!!.layoutParams =
                        (holder.linearLayout!!.layoutParams as GridLayoutManager.LayoutParams).apply {
                            // Even positions sit in the left column and odd ones in the right:
                            // position 0 gets 8dp left and 2dp right, and position 1 gets 2dp left
                            // and 8dp right.
                            setMargins(
                                if (position % 2 == 0) mAct.getDP(8) else mAct.getDP(2),
                                0,
                                if (position % 2 == 0) mAct.getDP(2) else mAct.getDP(8),
                                0
                            )
                        }
                }

                override fun instantiateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): PhotoViewHolder {
                    // getView is a BaseAdapter member; this assumes it inflates the
                    // photo_item_list layout given to the adapter.
                    return PhotoViewHolder(getView(parent))
                }

                override fun inFilter(item: GalleryItem, filter: String): Boolean {
                    // Matching is a case-insensitive substring test on each category and then the
                    // title, so "Park" matches the category "city parks". An empty filter matches
                    // every item, and a null categories or title throws.
                    for (s: String in item.categories!!) {
                        if (s.lowercase(Locale.ENGLISH)
                                .contains(filter.lowercase(Locale.ENGLISH))
                        ) return true
                    }
                    return item.title!!.lowercase(Locale.ENGLISH)
                        .contains(filter.lowercase(Locale.ENGLISH))
                }
            }

        (findViewById(R.id.search) as EditText)
            .addTextChangedListener(object : QuickTextWatcher() {
                override fun onTextUpdated(s: String) {
                    galleryAdapter.filter(s)
                }
            })

        mAct.stopLoading()
    }

    override fun setLayoutID() {
        layoutID = R.layout.gallery_frag
    }

    override fun onClick(view: View) {
    }

    override fun onResume() {
        super.onResume()
        // The view may not exist yet, hence the nullable cast. Clearing the text fires the watcher
        // once build has attached it, which resets the filter to an empty string.
        val search = findViewById(R.id.search) as EditText?
        if (search != null)
            search.setText("")
    }

    private inner class PhotoViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var image: ImageView? = null
        var title: TextView? = null
        var linearLayout: View? = null

        /**
         * onBind dereferences all three views with !!, so each id must exist in the item layout.
         */
        override fun bindViews() {
            image = findViewById(R.id.gallery_image) as ImageView?
            title = findViewById(R.id.gallery_title) as TextView?
            linearLayout = findViewById(R.id.gallery_linear)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            // setCoordinatorAct supplies the activity used as mAct, and the arguments are stored
            // under the Bundle key "args".
            val base: BaseFragment = GalleryFragment()
            base.setCoordinatorAct(activity)
            val b: Bundle = Bundle()
            b.putSerializable("args", args)
            base.setArguments(b)
            return base
        }
    }
}
