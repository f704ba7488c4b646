/*
 * Shows one saved wellness check: an icon and verdict chosen from its boolean result, its
 * formatted date, and a two-tab pager with info and notes pages. onViewInflated reads the item
 * from the arguments and then calls bind, which fills the views and attaches the pager. The checks
 * for a feed live as a Vector in the transaction coordinator's cache, and cache rewrites that
 * Vector. It removes the item on delete, and otherwise puts it back with the notes typed into the
 * notes field. The deleted flag links the delete action to onStop so a removed item is not written
 * back.
 */
package com.norvario.core.features.wellness_check

import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.transactions.Delegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import net.steamcrafted.materialiconlib.MaterialMenuInflater
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Vector

class WellnessCheckDetailFragment : OCVFragment() {
    /**
     * Each view is looked up on first access, so none may be read before the layout is inflated;
     * bind is only called from onViewInflated for that reason.
     */
    val image by lazy { findViewById(R.id.wellness_detail_image) as ImageView }
    val result by lazy { findViewById(R.id.wellness_detail_result) as AppCompatTextView }
    val date by lazy { findViewById(R.id.wellness_detail_date) as AppCompatTextView }
    val viewPager by lazy { findViewById(R.id.viewPager) as ViewPager }
    val tabLayout by lazy { findViewById(R.id.tab_layout) as TabLayout }
    val notes by lazy { findViewById(R.id.wellness_detail_notes) as EditText }

    lateinit var wellnessItem : WellnessCheckFragment.WellnessCheckItem
    /**
     * Set once the user confirms deletion; onStop checks it so the item just removed is not cached
     * again.
     */
    var deleted = false
    override fun onViewInflated() {
        // Must run before bind, since bind, shareItem and cache all read wellnessItem and it is
        // lateinit.
        wellnessItem = arguments.get("item") as WellnessCheckFragment.WellnessCheckItem

        setHasOptionsMenu(true)
        bind()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        try {
            val typedValue = TypedValue()
            // Resolves the theme's foregroundColor attribute so the menu icons are tinted to match
            // the current theme.
            mAct.theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
            val color = typedValue.data
            MaterialMenuInflater.with(context)
                    .setDefaultColor(color)
                    .inflate(R.menu.menu_wellness_detail, menu)
        } catch (E: Exception) {
            Log.e("OCV - Layout Error", "Menu failed to inflate")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_delete -> {
                OCVDialog.createAlertDialog(mAct, "Are you sure you wish to delete this wellness check?", "Delete", "No",
                        object : Delegate {
                            override fun execute() {
                                // Passing false drops the item from the cached Vector without
                                // adding it back.
                                cache(false, wellnessItem )
                                deleted = true
                                mAct.fragmentCoordinator.popBackStack(this@WellnessCheckDetailFragment)
                            }
                        })
            }
            R.id.menu_share -> {
                // Runs before shareItem because cache copies the notes field into
                // wellnessItem.notes, which the shared text then reads.
                cache(true, wellnessItem)
                shareItem(wellnessItem)
            }
        }

        return super.onOptionsItemSelected(item)
    }
    fun bind() {
        // A true result maps to the healthcare-provider message and icon; false maps to the
        // checkmark.
        if (wellnessItem.result) {
            result.text = "Contact Your Healthcare Provider"
            Glide.with(mAct)
                    .load(R.drawable.ic_wellness_check_healthcare)
                    .apply(RequestOptions().fitCenter())
                    .into(image)
        } else {
            result.text = "No Test Needed"
            Glide.with(mAct)
                    .load(R.drawable.ic_wellness_checkmark)
                    .apply(RequestOptions().fitCenter())
                    .into(image)

        }
        // The h pattern gives an unpadded hour, for example 3, while shareItem uses hh and writes
        // 03.
        val sdf = SimpleDateFormat("MMMM d, yyyy h:mm aaa", Locale.ENGLISH)
        date.text = sdf.format(wellnessItem.date)



        viewPager.adapter = WellnessAdapter(childFragmentManager)
        // The second argument lets the tabs rebuild from getPageTitle whenever the adapter's data
        // changes.
        tabLayout.setupWithViewPager(viewPager, true)

    }

    private inner class WellnessAdapter internal constructor(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getPageTitle(position: Int): CharSequence? {
            // Only position 0 is "Information"; every other position, which with a count of 2 is
            // just 1, is "Notes".
            return when(position) {
                0 -> "Information"
                else -> "Notes"
            }
        }

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> {
                    // Both pages get the same four arguments copied from this fragment: title,
                    // item, analyticsID and feed.
                    WellnessDetailInfoFragment.newInstance(
                            OCVArgs(
                            SerialPair("title", arguments.get("title") as Serializable?),
                                    SerialPair("item", arguments.get("item") as WellnessCheckFragment.WellnessCheckItem),
                    SerialPair("analyticsID" , arguments.get("analyticsID") as Serializable?),
                    SerialPair("feed", arguments.get("feed") as Serializable?)
                    ), mAct)

                }
                else -> {
                    WellnessDetailNotesFragment.newInstance(
                            OCVArgs(
                                    SerialPair("title", arguments.get("title") as Serializable?),
                                    SerialPair("item", arguments.get("item") as WellnessCheckFragment.WellnessCheckItem),
                                    SerialPair("analyticsID" , arguments.get("analyticsID") as Serializable?),
                                    SerialPair("feed", arguments.get("feed") as Serializable?)
                            ), mAct)

                }
            }

        }

        override fun getCount(): Int {
            return 2
        }

        override fun getItemPosition(`object`: Any): Int {
            // Returning POSITION_NONE marks every page as stale on a data change, so the pager
            // recreates them rather than reusing old fragments.
            return PagerAdapter.POSITION_NONE
        }
    }


    fun shareItem(item: WellnessCheckFragment.WellnessCheckItem) {
        var message = ""
        message += if (item.result) {
            "Contact Your Healthcare Provider\n"
        } else {
            "No Test Needed\n"
        }

        // The "at" literal and the two-digit hour make this line differ from the date shown on
        // screen.
        message += SimpleDateFormat("MMMM d, yyyy 'at' hh:mm aaa", Locale.ENGLISH).format(item.date) + "\n\n"
        message += "Your Responses:"

        // Each response is added on its own line using its toString form.
        for (i in item.responses.indices) {
            message += "\n" + item.responses[i].toString()
        }

        message += "\n\n"
        message += "Notes:\n" + item.notes + "\n"
        mAct.share(message)
    }

    override fun onStop() {
        super.onStop()
        // Saves any notes edited during the visit whenever the fragment stops, unless the item was
        // deleted.
        if (!deleted) {
            cache(true, arguments.get("item") as WellnessCheckFragment.WellnessCheckItem)
        }
    }

    /**
     * Loads the feed's list, removes the item by equality, and re-adds it at its old index when
     * replace is true. The notes field is written into wellnessItem before that re-add. A null or
     * empty load starts a fresh Vector, and the result is always written back under the
     * "WellnessCheck" key and this feed.
     */
    fun cache(replace: Boolean, item: WellnessCheckFragment.WellnessCheckItem) {
        val coordinator = mAct.transactionCoordinator
        val feed = arguments.get("feed") as String
        var items: Vector<WellnessCheckFragment.WellnessCheckItem>? = coordinator.load("WellnessCheck", feed) as Vector<WellnessCheckFragment.WellnessCheckItem>?
        if (items == null || items.isEmpty()) {
            items = Vector()
        }

        // The index is captured before removal so a replaced item keeps its place in the list
        // order.
        val index = items.indexOf(item)
        items.remove(item)
        if (replace) {
            wellnessItem.notes = notes.text.toString()
            items.add(index, item)
        }
        coordinator.cache("WellnessCheck", feed, items)
    }

    override fun onClick(v: View?) {

    }

    override fun setLayoutID() {
        layoutID = R.layout.wellness_check_detail_frag
    }
    companion object {
        @JvmStatic
        fun newInstance(args : OCVArgs, activity: CoordinatorActivity) : BaseFragment {
            val frag = WellnessCheckDetailFragment()
            // Gives the fragment its activity up front, since the lookups here go through mAct.
            frag.setCoordinatorAct(activity)
            val bundle = Bundle()
            // The OCVArgs object is stored whole under the "args" key in the bundle.
            bundle.putSerializable("args", args)
            frag.setArguments(bundle)
            return frag
        }
    }
}
