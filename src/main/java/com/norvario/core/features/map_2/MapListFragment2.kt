/*
 * Lists a map's pins in a RecyclerView with a fast scroller whose section titles are the first
 * letters of the pins' names. onViewInflated reads the OCVMap from the arguments and builds the
 * shared letter tables strings, indexes and positions, then fills the list. onResume and
 * setUserVisibleHint refill it with the filtered pins when filtering is on and filteredPins is
 * set, and with all pins otherwise. The inner MapAdapter binds pin rows and answers SectionIndexer
 * queries from those same tables. A tapped row either runs a feature named in the pin's extras or
 * opens a detail page.
 */
package com.norvario.core.features.map_2

import android.content.Context
import android.os.Bundle
import android.util.Pair
import android.util.SparseIntArray
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.models.OCVMap
import com.norvario.core.runners.ManifestActionRunner
import com.norvario.core.utility.OCVArgs

import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialIconView

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller

class MapListFragment2 : OCVFragment() {
    /**
     * Holds all pins of the map, set in onViewInflated from ocvMap.pins; the section tables are
     * built from this list and not from the filtered one.
     */
    lateinit var markers: Vector<OCVMap.Pin>
    lateinit var ocvMap: OCVMap
    /**
     * Becomes true only after the arguments are read, so setUserVisibleHint skips the refill until
     * the map is loaded.
     */
    private var initialized = false
    private var filteredMarkers: Vector<OCVMap.Pin>? = null
    /**
     * Holds each first letter seen so far; only its size is used, to spot a new letter and to size
     * the sections array.
     */
    internal var strings: MutableSet<String> = HashSet()
    /**
     * Holds the letters in first-seen order; a letter's place in this list is its section number.
     */
    internal var indexes: ArrayList<String> = ArrayList()
    /**
     * Key is a letter's section number, value is the position of the first pin with that letter.
     */
    internal var positions: SparseIntArray = SparseIntArray()

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && initialized) {
            if (ocvMap.filtering && ocvMap.filteredPins != null) {
                setupRecyclerViewWithPins(ocvMap.filteredPins!!)
            } else {
                setupRecyclerViewWithPins(markers)
            }
        }
    }

    /**
     * Every call looks up the views again, rewires the scroller and section indicator, and sets a
     * new layout manager and adapter for the given pins.
     */
    fun setupRecyclerViewWithPins(mMarkers: Vector<OCVMap.Pin>) {
        // Fast Scroller Integration
        try {
            val mListView = findViewById<RecyclerView>(R.id.map_list)
            val fastScroller = findViewById<View>(R.id.map_fast_scroller) as VerticalRecyclerViewFastScroller
            val mCustomSectionIndicator = findViewById<View>(R.id.map_fast_scroller_section_title_indicator) as MapFastScrollerSectionIndicator
            mCustomSectionIndicator.setIndicatorBackgroundColor(CoordinatorActivity.appColor)
            // Connect the recycler to the scroller (to let the scroller scroll the list)
            fastScroller.setRecyclerView(mListView)
            // Attach the section title indicator to the scroller
            fastScroller.setSectionIndicator(mCustomSectionIndicator)
            // Connect the scroll listener (to let the recycler scroll the scroller's handle)
            mListView.setOnScrollListener(fastScroller.onScrollListener)
            mListView.layoutManager = LinearLayoutManager(mAct)
            // The adapter is built with the list view and pins; no reference to it is kept here.
            MapAdapter(mAct, mListView, mMarkers, R.layout.map_item_v2)
        } catch (e: Exception) {
        }
    }

    override fun onViewInflated() {
        val typedValue = TypedValue()
        // Passing true resolves attribute references, so typedValue.data holds the final colour
        // used to tint both buttons.
        mAct.theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
        val foregroundColor = typedValue.data
        val zoomButton = findViewById<MaterialIconView>(R.id.pin_zoom_button)
        val searchButton = findViewById<MaterialIconView>(R.id.pin_search_button)
        val backgroundContainer = findViewById<View>(R.id.button_container)
        mAct.updateBGToAppColor(backgroundContainer)
        zoomButton.color = foregroundColor
        searchButton.color = foregroundColor
        // Init var.
        if (arguments != null) {
            initialized = true
            ocvMap = arguments!!["ocvMap"] as OCVMap
            markers = ocvMap.pins
        }
        /* Go through the markers to get sections. The first letter of each pin is added to a set. When the set grows,
        the letter starts a new section: its position is recorded and the letter is added to the ordered index list.
         */
        var index = 0
        // Example: "Apple", "Avon", "Bank" gives positions {0→0, 1→2} and indexes ["A", "B"].
        for (pin in markers) {
            // The index is raised before the check, so index - 1 is the position of the current
            // pin.
            index++
            var last = strings.size
            strings.add("" + pin.name[0])
            if (strings.size != last) {
                // Before the add, last equals the old set size, and that is the new letter's
                // section number. Letters are compared exactly, so "a" and "A" become two
                // sections.
                positions.put(last, index - 1)
                indexes.add("" + pin.name[0])
            }
        }
        if (ocvMap.filtering && ocvMap.filteredPins != null) {
            setupRecyclerViewWithPins(ocvMap.filteredPins!!)
        } else {
            setupRecyclerViewWithPins(markers)
        }
        // Both listeners get this fragment; SearchClickListener also gets the button it is
        // attached to.
        searchButton.setOnClickListener(SearchClickListener(this, searchButton))
        zoomButton.setOnClickListener(ZoomClickListener(this))
    }

    override fun setLayoutID() {
        layoutID = R.layout.map_list2
    }

    override fun onResume() {
        super.onResume()
        // This repeats the choice made in setUserVisibleHint, so the list follows ocvMap's
        // filtering state each time the fragment resumes.
        if (ocvMap.filtering && ocvMap.filteredPins != null) {
            setupRecyclerViewWithPins(ocvMap.filteredPins!!)
        } else {
            setupRecyclerViewWithPins(markers)
        }
    }

    override fun onClick(v: View) {
    }

    /**
     * Row holder for MapAdapter; bindViews fills its title, address and pin image from the row
     * layout.
     */
    inner class MapListViewHolder(itemView: View) : BaseViewHolder(itemView) {
        lateinit var title: TextView
        lateinit var address: TextView
        lateinit var image: ImageView

        override fun bindViews() {
            title = findViewById(R.id.map_list_item_title)
            address = findViewById(R.id.map_list_item_addr)
            image = findViewById(R.id.map_list_item_pin)
        }
    }

    /**
     * LegendAdapter creates this holder through fragment.LegendViewHolder when its fragment is
     * this class.
     */
    inner class LegendViewHolder(itemView: View) : BaseViewHolder(itemView) {
        lateinit var name: TextView
        lateinit var icon: ImageView

        override fun bindViews() {
            icon = findViewById(R.id.legend_pin_icon)
            name = findViewById(R.id.legend_pin_name)
        }
    }

    inner class MapAdapter(context: Context, recyclerView: RecyclerView, items: Vector<OCVMap.Pin>, idResource: Int) : BaseAdapter<MapListViewHolder, OCVMap.Pin>(context, recyclerView, items, idResource), SectionIndexer {
        override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): MapListViewHolder {
            return MapListViewHolder(getView(parent))
        }

        override fun onBind(holder: MapListViewHolder, item: OCVMap.Pin, position: Int) {
            holder.title.text = item.name
            // Visibility is reset first because a recycled holder may still be GONE from an
            // earlier pin that had no address.
            holder.address.visibility = View.VISIBLE // these were gone when recycled
            if (item.address == null || item.address.isBlank()) {
                holder.address.visibility = View.GONE
            }
            holder.address.text = item.address
            // The marker bitmap is found through the pin's pinTypeName, looked up in ocvMap.
            holder.image.setImageBitmap(OCVMap.PinType.getMarker(ocvMap.getPinType(item.pinTypeName), resources))
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Every extra is scanned, so if several are named featureID, the last one's
                    // value is used.
                    var hasFeatureExtra = false
                    var featureID = ""
                    if (item.extras != null) {
                        for (extra in item.extras) {
                            if (extra.name == "featureID") {
                                featureID = extra.value
                                hasFeatureExtra = true
                            }
                        }
                    }
                    if (hasFeatureExtra) {
                        // The feature path casts the activity to ManifestActivity, looks up
                        // featureID in the manifest's features and runs it with the current
                        // dialog.
                        val manifest = (mAct as ManifestActivity).manifest
                        val featureObject = manifest.features[featureID]
                        val runner = ManifestActionRunner.getInstance(mAct)
                        runner.runFeature(manifest, featureObject, OCVDialog.currentDialog)
                    } else {
                        // With no featureID extra, the pin goes under "item" and the map under
                        // "map" in the detail fragment's arguments.
                        mAct.fragmentCoordinator.newFragment(MapDetailViewFragment2.newInstance(OCVArgs(Pair("item", item), Pair("map", ocvMap)), mAct))
                    }
                }
            })
        }

        override fun getSections(): Array<String> {
            // Order follows the first-seen order kept in indexes, which the section numbers use.
            val sections = Array(strings.size) { "" }
            var i = 0
            for (string in indexes) {
                sections[i] = string
                i++
            }
            return sections
        }

        override fun getPositionForSection(i: Int): Int {
            // SparseIntArray.get returns 0 for a section number that was never stored, so such a
            // section scrolls to the top.
            return positions[i]
        }

        override fun getSectionForPosition(i: Int): Int {
            var index = i
            // Positions past the end are clamped to the last item. For example, with 5 items, i =
            // 7 reads item 4.
            if (index >= items.size) {
                index = items.size - 1
            }
            // An empty list returns -1 before the clamped index is used.
            if (items.size == 0) {
                return -1
            }
            // The section is the letter's place in indexes, or -1 if that letter was never
            // recorded.
            return indexes.indexOf("" + items[index].name[0])
        }
    }

    companion object {
        fun newInstance(args: OCVArgs, coordinator: CoordinatorActivity): BaseFragment {
            val fragment = MapListFragment2()
            fragment.setCoordinatorAct(coordinator)
            val bundle = Bundle()
            // The args are stored serialized under the "args" key.
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
