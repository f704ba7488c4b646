/*
 * Shows offender pins in a two-page pager, with a map page at index 0 and a list page at index 1,
 * and lets the user flip between them with a menu item or a floating button. After the view
 * inflates, build reads the subtypes argument and starts BuildPinsTask on a thread.
 * SexOffendersPinsDelegate later fills pins and county and calls bind. bind must run only after
 * both lateinit fields are set, because the adapter's getItem reads them when it creates the
 * pages.
 */
package com.norvario.core.features.sex_offenders

import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.util.Pair
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.models.OffenderWatchPin
import com.norvario.core.utility.OCVArgs

import java.util.ArrayList
import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder
import net.steamcrafted.materialiconlib.MaterialIconView
import net.steamcrafted.materialiconlib.MaterialMenuInflater

class SexOffendersFragment : OCVFragment() {

    private lateinit var pager: ViewPager
    /**
     * Taken from the "subtypes" argument and passed to both pages. If it contains "list", the
     * pager opens on the list page.
     */
    private lateinit var subtypes: ArrayList<String>
    /**
     * Set by SexOffendersPinsDelegate: county is the first pin received and pins holds the rest.
     * Only the map page receives county.
     */
    lateinit var pins: Vector<OffenderWatchPin>
    lateinit var county: OffenderWatchPin

    companion object {
        /**
         * Creates a new instance of SexOffendersFragment, sets the args with the passed OCVArgs
         */
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment{
            // The args are stored under the "args" key, and the coordinator activity is attached
            // to the new fragment.
            return SexOffendersFragment().apply {
               setCoordinatorAct(activity)
               setArguments(Bundle().apply {
                   putSerializable("args", args)
               })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onCreateOptionsMenu is called and the map/list toggle is added to the
        // menu.
        setHasOptionsMenu(true)
    }

    override fun onViewInflated() {
        // Loading starts only on a fresh creation. While the activity reports isLoading, the menu
        // toggle does nothing.
        if (savedInstanceState == null) {
            pager = findViewById(R.id.map_pager)
            mAct.startLoading()
            build()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        try {
            var typedValue = TypedValue();
            // Resolves the theme's foregroundColor so the inflated menu icon is tinted with it.
            mAct.getTheme().resolveAttribute(R.attr.foregroundColor, typedValue, true);
            MaterialMenuInflater.with(context).setDefaultColor(typedValue.data).inflate(R.menu.menu_offender_watch_toggle, menu)
            val listener = object: MenuItem.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    when (item.itemId) {
                        R.id.offender_watch_view_toggle -> {
                            // Ignored while loading, because the pager has no adapter until bind
                            // runs.
                            if (!mAct.isLoading){
                                // The title names the page a tap will switch to. On the map (0) it
                                // reads "List"; after switching to the list (1) it reads "Map".
                                if (pager.currentItem == 0){
                                    pager.currentItem = 1
                                    (menu.findItem(R.id.offender_watch_view_toggle) ).title = "Map"
                                }
                                else {
                                    pager.currentItem = 0
                                    (menu.findItem(R.id.offender_watch_view_toggle)).title = "List"
                                }
                            }
                        }
                    }
                    // Returning false leaves the click unconsumed, so the menu's normal item
                    // handling still runs.
                    return false
                }
            }

            // Sets the starting title from the current page, since the pager may already be on the
            // list page chosen in bind.
            if (pager.currentItem != 0){
                (menu.findItem(R.id.offender_watch_view_toggle) ).title = "Map"
            }
            else (menu.findItem(R.id.offender_watch_view_toggle) ).title = "List"

            menu.findItem(R.id.offender_watch_view_toggle).setOnMenuItemClickListener(listener)
        }
        catch (e: Exception) {
            // Any exception while inflating or wiring the menu is only logged, and the toggle is
            // left without its listener.
            Log.e("OCV - Layout Error", "Menu failed to inflate")
        }
    }

    /**
     * build the pins array and sets up the county pin
     */
    fun build() {
        // A missing "subtypes" entry makes this cast throw.
        subtypes = arguments!!.get("subtypes") as ArrayList<String>
        // The pins are built off the main thread, and the thread is also handed to the activity's
        // network coordinator.
        val thread = Thread (BuildPinsTask(this) )
        thread.start()
        mAct.networkCoordinator.addThread(thread)
    }

    /**
     * Sets up the map/list pager and the toggle button.
     */
    fun bind() {
        pager.offscreenPageLimit = 0
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getCount(): Int {
                return 2
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return when (position) {
                    0 -> "Map"
                    1 -> "List"
                    else -> {
                        null
                    }
                }
            }

            override fun getItem(position: Int): Fragment {
                return when(position) {
                    0 -> {
                        // The map page also receives the county pin. The toolbar, formDetailID and
                        // formAutofillFieldId values are forwarded unchanged from this fragment's
                        // arguments.
                        val nargs = OCVArgs(
                                Pair("pins", pins),
                                Pair("subtype", subtypes),
                                Pair("county", county),
                                Pair("toolbar", arguments!!.get("toolbar")),
                                Pair("formDetailID", arguments!!.get("formDetailID")),
                                Pair("formAutofillFieldId", arguments!!.get("formAutofillFieldId"))
                        )
                        SexOffendersMapFragment.newInstance(nargs, mAct)
                    }
                    else -> {
                        // The same arguments as the map page, without county.
                        val nargs = OCVArgs(
                                Pair("pins", pins),
                                Pair("subtype", subtypes),
                                Pair("toolbar", arguments!!.get("toolbar")),
                                Pair("formDetailID", arguments!!.get("formDetailID")),
                                Pair("formAutofillFieldId", arguments!!.get("formAutofillFieldId"))
                        )
                        SexOffendersListFragment.newInstance(nargs, mAct)
                    }
                }
            }

            override fun saveState(): Parcelable? {
                val bundle = super.saveState() as Bundle?
                if (bundle != null) {
                    // If the base adapter returns a bundle, its "states" entry is cleared so no
                    // saved page states are written with it.
                    bundle.putParcelableArray("states", null)
                }
                return bundle
            }
        }

        // For example, subtypes ["list"] opens on page 1, and any list without "list" opens on the
        // map.
        pager.setCurrentItem(if (subtypes.contains("list")) 1 else 0)
        // With a toolbar, the menu item does the toggling, so the floating button frame is hidden.
        if (usesToolbar){
            findViewById<View>(R.id.offenderwatch_fab_frame).visibility = View.GONE
        }else {
            val btn_frame = findViewById<FrameLayout>(R.id.offenderwatch_fab_frame)
            val btn = findViewById<MaterialIconView>(R.id.offenderwatch_fab)
            mAct.updateBGToAppColor(btn_frame)
            btn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The icon shows the page a tap goes to: MAP while the list is showing,
                    // LIBRARY_BOOKS while the map is showing.
                    if (pager.currentItem == 0) {
                        pager.currentItem = 1
                        btn.setIcon(MaterialDrawableBuilder.IconValue.MAP)
                    }
                    else {
                        pager.currentItem = 0
                        btn.setIcon(MaterialDrawableBuilder.IconValue.LIBRARY_BOOKS)
                    }
                }
            })
            btn.visibility = View.VISIBLE
        }
    }

    override fun setLayoutID(){
        // The layout must contain map_pager, offenderwatch_fab_frame and offenderwatch_fab, which
        // are looked up by id.
        layoutID = R.layout.offender_watch_frag
    }


    override fun onClick(v: View?) {}

}
