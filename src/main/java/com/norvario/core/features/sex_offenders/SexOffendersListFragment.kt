/*
 * Lists the OffenderWatchPin entries of the "pins" arg in a RecyclerView through BaseAdapter and
 * OffenderViewHolder. A tapped row goes to openDetail, which the map fragment also calls from its
 * info windows. openDetail turns a pin into an OCVItem and opens it as a PageFragment with date
 * and time hidden, passing on form settings from the calling fragment's own args. The caller must
 * put a Vector of pins under "pins", or the cast fails.
 */
package com.norvario.core.features.sex_offenders

import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.features.page.PageFragment
import com.norvario.core.models.OCVItem
import com.norvario.core.models.OffenderWatchPin
import com.norvario.core.utility.OCVArgs
import java.util.Vector

/**
 * The offenders as a list (photo, name, category, address); a row opens the offender's details.
 */
class SexOffendersListFragment : OCVFragment() {

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            return SexOffendersListFragment().apply {
                setCoordinatorAct(activity)
                setArguments(Bundle().apply { putSerializable("args", args) })
            }
        }

        /**
         * The offender's details as a page, with the feature's tip form (formDetailID) filled in
         * from the offender (formAutofillFieldId).
         */
        fun openDetail(fragment: OCVFragment, pin: OffenderWatchPin) {
            // The page item takes the pin's name, content, address and every image URL in order.
            val item = OCVItem()
            item.title = pin.name
            item.description = pin.content
            item.address = pin.address
            pin.images.forEach { item.addImageUrl(it) }
            // Both form values are read from the calling fragment's args and passed on as they
            // are, so the list and map fragments each need them in their own args.
            fragment.mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(fragment.mAct, OCVArgs(
                Pair("title", pin.name),
                Pair("item", item),
                Pair("showDate", false),
                Pair("showTime", false),
                Pair("formDetailID", fragment.arguments["formDetailID"]),
                Pair("formAutofillFieldID", fragment.arguments["formAutofillFieldId"])
            )))
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.offender_watch_list
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewInflated() {
        // Unchecked cast: "pins" must hold a Vector of OffenderWatchPin.
        val pins = arguments["pins"] as Vector<OffenderWatchPin>
        // The adapter is built on the RecyclerView with the pins and the row layout; no reference
        // to it is kept here.
        object : BaseAdapter<OffenderViewHolder, OffenderWatchPin>(mAct, findViewById<RecyclerView>(R.id.offender_list), pins, R.layout.offender_watch_item) {
            override fun instantiateViewHolder(parent: ViewGroup, viewType: Int) = OffenderViewHolder(getView(parent))

            override fun onBind(holder: OffenderViewHolder, item: OffenderWatchPin, position: Int) {
                holder.name.text = item.name
                holder.subtitle.text = item.subtitle
                holder.address.text = item.address
                // A pin with no images clears the photo, so a recycled row cannot keep a previous
                // offender's picture; otherwise the first image is loaded.
                if (item.images.isEmpty()) holder.photo.setImageDrawable(null) else Glide.with(mAct).load(item.images[0]).into(holder.photo)
                // The click listener is set again on each bind so a recycled row opens the pin it
                // now shows.
                holder.itemView.setOnClickListener { openDetail(this@SexOffendersListFragment, item) }
            }
        }
        finishLoading()
    }

    override fun onClick(v: View?) {}

    /**
     * Holds the photo, name, category and address views of one row, looked up in bindViews.
     */
    class OffenderViewHolder(itemView: View) : BaseViewHolder(itemView) {
        lateinit var photo: ImageView
        lateinit var name: TextView
        lateinit var subtitle: TextView
        lateinit var address: TextView

        override fun bindViews() {
            photo = findViewById(R.id.offender_photo)
            name = findViewById(R.id.offender_name)
            subtitle = findViewById(R.id.offender_subtitle)
            address = findViewById(R.id.offender_address)
        }
    }
}
