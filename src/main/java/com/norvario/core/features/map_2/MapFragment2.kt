/*
 * Hosts a two-page pager for a map loaded in the background, with the map view at page 0 and the
 * list at page 1. On first creation onViewInflated starts loading and calls build, which runs a
 * BuildThread whose delegate stores ocvMap and then calls bind to attach the adapter. The toolbar
 * menu item flips pages, and so does the floating button when there is no toolbar, but both are
 * ignored while the activity is loading. Page changes are written to ocvMap.pager, and
 * onCreateOptionsMenu reads it to pick the toggle icon, which always shows the page the user would
 * switch to.
 */
package com.norvario.core.features.map_2

import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.util.Pair
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.models.OCVMap
import com.norvario.core.utility.OCVArgs

import java.io.Serializable

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder
import net.steamcrafted.materialiconlib.MaterialIconView
import net.steamcrafted.materialiconlib.MaterialMenuInflater

class MapFragment2: OCVFragment() {
    private lateinit var pager: ViewPager

    /**
     * Looked up lazily on first use, which happens in onViewInflated or bind, after the layout
     * exists.
     */
    private val fabToggle by lazy { findViewById<MaterialIconView>(R.id.fab_toggle) }
    var ocvMap: OCVMap? = null
    private lateinit var menu: Menu

    override fun setLayoutID() {
        layoutID = R.layout.map_main_frag
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, and so ocvMap, across configuration changes.
        retainInstance = true
        setHasOptionsMenu(true)
    }

    /**
     * With only two pages, any page other than 0 goes to 0.
     */
    private fun togglePager() {
        if (pager.currentItem == 0) {
            pager.currentItem = 1
        } else {
            pager.currentItem = 0
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        this.menu = menu
        try {
            val typedValue = TypedValue()
            // Menu icons are tinted with the theme's foregroundColor attribute.
            mAct.theme.resolveAttribute(R.attr.foregroundColor,
                    typedValue, true)
            val color = typedValue.data
            val menuInflater = MaterialMenuInflater
                    .with(context)
                    .setDefaultColor(color)
            menuInflater.inflate(R.menu.menu_map2, menu)

            // Returning false in every case lets the click continue to normal menu handling, and
            // while loading the toggle is skipped.
            menu.findItem(R.id.menu_view_toggle).setOnMenuItemClickListener { it ->
                when (it.itemId) {
                    R.id.menu_view_toggle -> {
                        if (mAct.isLoading) {
                            return@setOnMenuItemClickListener false
                        }

                        togglePager()
                    }
                }
                false
            }

            when {
                // Page 1 is the list, so the icon shows the map to switch back to; with no map
                // yet, or on page 0, it shows the MENU icon.
                ocvMap != null && ocvMap!!.pager == 1 -> {
                    menu.findItem(R.id.menu_view_toggle).icon = MaterialDrawableBuilder
                            .with(mAct)
                            .setIcon(MaterialDrawableBuilder.IconValue.MAP)
                            .setColor(color)
                            .build()
                }
                else -> {
                    menu.findItem(R.id.menu_view_toggle).icon = MaterialDrawableBuilder
                            .with(mAct)
                            .setIcon(MaterialDrawableBuilder.IconValue.MENU)
                            .setColor(color)
                            .build()
                }
            }
        } catch (e: Exception) {
            Log.e("OCV - Layout Error", "Menu failed to inflate")
        }
    }

    override fun onViewInflated() {
        // Setup runs only on first creation, and pager is assigned only on this path, which bind
        // relies on.
        if (savedInstanceState == null) {
            pager = findViewById<ViewPager>(R.id.map_pager)
            mAct.startLoading()

            // The floating button stands in for the menu toggle when no toolbar is used.
            if (!usesToolbar) {
                mAct.updateBGToAppColor(fabToggle)
                fabToggle.visibility = View.VISIBLE
                fabToggle.setOnClickListener {
                    if (mAct.isLoading) {
                        return@setOnClickListener
                    }

                    togglePager()
                }
            }

            build()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        setHasOptionsMenu(false)
    }

    override fun onPause() {
        super.onPause()
        onSaveInstanceState(Bundle())
    }

    fun build(){
        // The thread is started before it is registered with the network coordinator, and its
        // result arrives through BuildThreadDelegate, which calls bind.
        val mThread = Thread(BuildThread(this))
        mThread.start()

        mAct.networkCoordinator.addThread(mThread)
    }

    fun bind(){
        pager.offscreenPageLimit = 1

        // Skips the adapter and listener setup when the fragment is not attached to its activity.
        if(!isAdded){
            return
        }

        pager.adapter = object : FragmentPagerAdapter(childFragmentManager){
            override fun getItem(position: Int): Fragment {
                return when(position){
                    // The map page also gets subtypes from this fragment's arguments, plus a
                    // sexOffender flag that is true whenever a name argument is present.
                    0 -> MapViewFragment2.newInstance(
                            args = OCVArgs(
                                    Pair<String, Serializable?>("ocvMap", ocvMap),
                                    Pair<String, Serializable?>("subtypes", arguments.get("subtypes") as Serializable?),
                                    Pair<String, Serializable?>("sexOffender", arguments.get("name") != null),
                                    Pair<String, Serializable?>("toolbar", usesToolbar)
                            ),
                            activity = mAct
                    )
                    1 -> MapListFragment2.newInstance(
                            args = OCVArgs(
                                    Pair<String, Serializable?>("ocvMap", ocvMap),
                                    Pair<String, Serializable?>("toolbar", usesToolbar)
                            ),
                            coordinator = mAct
                    )
                    else -> Fragment()
                }
            }

            // Fixed at two, so positions are only 0 and 1, and the pager never reaches the else
            // branches above.
            override fun getCount(): Int {
                return 2
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return when(position){
                    0 -> "Map"
                    1 -> "List"
                    else -> null
                }
            }

            override fun saveState(): Parcelable? {
                // Clears the saved page states before handing the bundle back
                val bundle = super.saveState() as Bundle?
                bundle?.putParcelableArray("states", null)
                return bundle
            }
        }

        pager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                val typedValue = TypedValue()
                mAct.theme.resolveAttribute(R.attr.foregroundColor,
                        typedValue, true)
                val mColor = typedValue.data

                // Recorded so that onCreateOptionsMenu picks the matching icon when the menu is
                // rebuilt.
                ocvMap?.pager = position
                if(position == 0) {
                    fabToggle.setIcon(MaterialDrawableBuilder.IconValue.MENU)
                    // The item can be missing from the menu, so it is checked before its icon is
                    // replaced.
                    if(menu.findItem(R.id.menu_view_toggle) != null){
                        menu.findItem(R.id.menu_view_toggle).icon = MaterialDrawableBuilder
                                .with(mAct)
                                .setIcon(MaterialDrawableBuilder.IconValue.MENU)
                                .setColor(mColor)
                                .build()
                    }
                } else {
                    fabToggle.setIcon(MaterialDrawableBuilder.IconValue.MAP)
                    if(menu.findItem(R.id.menu_view_toggle) != null){
                        menu.findItem(R.id.menu_view_toggle).icon = MaterialDrawableBuilder
                                .with(mAct)
                                .setIcon(MaterialDrawableBuilder.IconValue.MAP)
                                .setColor(mColor)
                                .build()
                    }
                }
            }
        })

        // Starts on the map page and sets the button icon to match it directly.
        pager.currentItem = 0
        fabToggle.setIcon(MaterialDrawableBuilder.IconValue.MENU)
    }

    override fun onClick(v: View?) {}

    companion object {
        /**
         * Stores the args under the "args" key and binds the coordinating activity before the
         * fragment is shown.
         */
        @JvmStatic fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment{
            val fragment = MapFragment2()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
