/*
 * Shows an emergency checklist as a flat list of section headers and entries, built from an
 * EmergencyInfoFeed plus user-added items and persisted through the activity's transaction
 * coordinator. On inflation it first loads the cached rows, and only when none exist does it load
 * custom items, rebuild rows from the feed with setItems and cache them. buildRecyclerView then
 * binds the shared items vector to an adapter, where each row's view type picks its layout.
 * Ticking a checkbox and adding a custom item both write back to the cache, and onResume reloads
 * from it and rebuilds the adapter.
 */
package com.norvario.core.features.emergency_info

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.EmergencyInfoContent
import com.norvario.core.models.EmergencyInfoFeed
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialIconView

class EmergencyChecklistFragment : OCVFragment() {

    /**
     * Feed read from the fragment arguments; setItems walks its checklist sections in order.
     */
    var data: EmergencyInfoFeed? = null

    private lateinit var adapter: BaseAdapter<EmergencyChecklistHolder, EmergencyChecklistItem>

    /**
     * Flat adapter rows in display order; setItems fills it, and the adapter and the cache read
     * this same vector.
     */
    var items: Vector<EmergencyChecklistItem>? = Vector()

    /**
     * User-added entries keyed by section title, appended after that section's feed entries when
     * rows are rebuilt.
     */
    var customItems: HashMap<String, Vector<com.norvario.core.models.EmergencyChecklistItem>> = HashMap()

    /**
     * Section titles in feed order, cleared and refilled by setItems and cached beside the rows.
     */
    var sections = Vector<String>()

    val recyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.emergency_checklist)
    }
    val addChecklistItemButton: MaterialIconView by lazy {
        findViewById<MaterialIconView>(R.id.emergency_info_fab)
    }

    val linearLayoutManager = LinearLayoutManager(mAct)

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag = EmergencyChecklistFragment()
            frag.setCoordinatorAct(activity)
            val argsBundle = Bundle()
            argsBundle.putSerializable("args", args)
            frag.setArguments(argsBundle)
            return frag
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.emergency_checklist_frag
    }

    /**
     * loadItems must run first so that a cached, non-empty list skips the feed rebuild and keeps
     * the cached rows and check marks.
     */
    override fun onViewInflated() {
        mAct.startLoading()
        data = arguments["data"] as EmergencyInfoFeed
        loadItems()
        // True when items is null or empty, since comparing to false covers both cases.
        if (items?.isEmpty() != false) {
            loadCustomItems()
            setItems()
            cacheItems()
        }
        build()
    }

    private fun build() {
        val bg = mAct.getNavBarColor()
        // Tints the add button black when the nav bar color is light, and otherwise uses the nav
        // bar color itself.
        val color = if (mAct.isLightColor(bg)) Color.BLACK else bg
        addChecklistItemButton.setColorFilter(color)
        addChecklistItemButton.setOnClickListener(ChecklistAddClickListener(this))
        buildRecyclerView()
    }

    private fun buildRecyclerView() {
        // The loading indicator started in onViewInflated stops here, before the adapter is built.
        mAct.stopLoading()
        linearLayoutManager.isSmoothScrollbarEnabled = true
        recyclerView.layoutManager = linearLayoutManager
        adapter = object : BaseAdapter<EmergencyChecklistHolder, EmergencyChecklistItem>(mAct, recyclerView, items, R.layout.emergency_checklist_first_item) {

            override fun instantiateViewHolder(parent: ViewGroup?, viewType: Int): EmergencyChecklistHolder {
                // Any type other than 1, 2 or 3, including header rows of type 0, gets the section
                // header layout.
                when (viewType) {
                    1 -> return EmergencyChecklistHolder(LayoutInflater.from(mAct).inflate(R.layout.emergency_checklist_first_item, parent, false))
                    2 -> return EmergencyChecklistHolder(LayoutInflater.from(mAct).inflate(R.layout.emergency_checklist_middle_item, parent, false))
                    3 -> return EmergencyChecklistHolder(LayoutInflater.from(mAct).inflate(R.layout.emergency_checklist_last_item, parent, false))
                    else -> return EmergencyChecklistHolder(LayoutInflater.from(mAct).inflate(R.layout.section_header, parent, false))
                }
            }

            // Returns the row's stored viewType as is (0 header, 1 first, 2 middle, 3 last), so
            // instantiateViewHolder receives exactly these values.
            override fun getItemViewType(position: Int): Int {
                return items[position].viewType!!
            }

            override fun onBind(holder: EmergencyChecklistHolder?, item: EmergencyChecklistItem?, position: Int) {

                val itemParams = holder?.itemView!!.layoutParams as RecyclerView.LayoutParams

                // Reset on every bind because recycled holders keep the previous row's margins:
                // the very last row gets 60dp, a section's last entry gets 15dp, and all others
                // get 0.
                itemParams.bottomMargin = if (position == items.lastIndex) mAct.getDP(60) else if (item!!.viewType == 3) mAct.getDP(15) else 0

                holder.itemView.layoutParams = itemParams

                if (item!!.viewType != 0) {
                    holder!!.supplyName!!.text = item.title
                    holder.descriptionInfoButton!!.setOnClickListener(DescriptionInfoClickListener(this, item))
                    holder.checkbox!!.isChecked = item.isCheckmarked
                    // The box state is set from the model rather than from the click, and the
                    // toggled model is cached at once so the mark survives reloads.
                    holder.checkbox!!.setOnClickListener {
                        holder.checkbox!!.isChecked = !item.isCheckmarked
                        item.isCheckmarked = !item.isCheckmarked
                        cacheItems()
                    }
                } else {
                    // Header rows show only the section title.
                    holder!!.headerChecklistType!!.text = item.sectionTitle
                }
            }
        }
    }

    /**
     * One holder type serves every layout; onBind uses headerChecklistType for headers and the
     * other three views for entries.
     */
    class EmergencyChecklistHolder(itemView: View) : BaseViewHolder(itemView) {
        var descriptionInfoButton: ImageView? = null
        var supplyName: AppCompatTextView? = null
        var headerChecklistType: AppCompatTextView? = null
        var checkbox: CheckBox? = null

        override fun bindViews() {
            descriptionInfoButton = findViewById(R.id.checklist_description)
            supplyName = findViewById(R.id.checklist_item_name)
            headerChecklistType = findViewById(R.id.header_title_tv)
            checkbox = findViewById(R.id.checklist_checkbox)
        }
    }

    /**
     * Row model shared by headers and entries; header rows use only sectionTitle and viewType.
     */
    class EmergencyChecklistItem(sectionTitle: String?, viewType: Int?) : Serializable {
        var viewType: Int? = null
        var sectionTitle: String? = null
        var title: String? = null
        var description: String? = null
        var isCheckmarked: Boolean = false

        init {
            this.sectionTitle = sectionTitle
            this.viewType = viewType
        }
    }

    /**
     * Stores rows and section titles under fixed keys that loadItems reads back.
     */
    internal fun cacheItems() {
        mAct.transactionCoordinator.cache("emergencyInfo", "checklistItems", items)
        mAct.transactionCoordinator.cache("emergencyInfo", "checklistSections", sections)
    }

    private fun loadItems() {
        // A missing cache entry yields an empty vector, which sends onViewInflated into the feed
        // rebuild.
        items = mAct.transactionCoordinator.load("emergencyInfo", "checklistItems") as Vector<EmergencyChecklistItem>? ?: Vector()
        sections = mAct.transactionCoordinator.load("emergencyInfo", "checklistSections") as Vector<String>? ?: Vector()
    }

    private fun cacheCustomItems() {
        mAct.transactionCoordinator.cache("emergencyInfo", "customItems", customItems)
    }

    private fun loadCustomItems() {
        // Falls back to an empty map when nothing is cached.
        customItems = mAct.transactionCoordinator.load("emergencyInfo", "customItems") as HashMap<String, Vector<com.norvario.core.models.EmergencyChecklistItem>>? ?: HashMap()
    }

    /**
     * Rebuilds the adapter from cached rows rather than from the feed, so the list shows whatever
     * was last cached.
     */
    override fun onResume() {
        super.onResume()
        loadItems()
        loadCustomItems()
        buildRecyclerView()
    }

    private fun setItems() {
        // Check marks carry over by section and title, so rebuilding the rows keeps them.
        val checked = items?.filter { it.isCheckmarked }?.map { it.sectionTitle to it.title }.orEmpty()
        if (!items.isNullOrEmpty()) items?.clear()
        if (!sections.isEmpty()) sections.clear()
        // Each section is a header (0) followed by its first (1) and middle (2) items; its last entry becomes 3
        data!!.checklist!!.forEach {
            sections.add(it.sectionTitle)
            val allItems = mergeFeedAndCustomItems(it)
            // item is reassigned for each entry, so after the inner loop it points at the
            // section's last row; with no entries it is still the header.
            var item = EmergencyChecklistItem(it.sectionTitle, 0)
            items!!.add(item)
            allItems.forEachIndexed { count: Int, feedItem: com.norvario.core.models.EmergencyChecklistItem ->
                val viewType = when {
                    // Equivalent to count == 0, the section's first entry.
                    count + 1 == 1 -> 1
                    else -> 2
                }
                item = EmergencyChecklistItem(it.sectionTitle, viewType)
                item.title = feedItem.title
                item.description = feedItem.description
                // Matching uses section title and entry title, so two entries sharing both take
                // the same mark.
                item.isCheckmarked = (it.sectionTitle to feedItem.title) in checked
                items!!.add(item)
            }
            item.viewType = 3
        }
    }

    /**
     * Feed entries come first, then any custom ones stored under the section title; a null items
     * list on the section throws.
     */
    private fun mergeFeedAndCustomItems(section: EmergencyInfoContent): ArrayList<com.norvario.core.models.EmergencyChecklistItem> {
        val sectionItems = ArrayList<com.norvario.core.models.EmergencyChecklistItem>()
        sectionItems.addAll(section.items!!)
        if (customItems[section.sectionTitle] != null) sectionItems.addAll(customItems[section.sectionTitle]!!)
        return sectionItems
    }

    internal fun addCustomChecklistItem(sectionTitle: String) {
        // Creates the section's vector before the dialog so that receive can dereference it with
        // !!.
        if (customItems[sectionTitle] == null) customItems[sectionTitle] = Vector()
        OCVDialog.createInfoChecklistItemDialog(
                mAct,
                object : ReturnDelegate<com.norvario.core.models.EmergencyChecklistItem> {

                    override fun receive(value: com.norvario.core.models.EmergencyChecklistItem?) {
                        (customItems[sectionTitle]!! as Vector<com.norvario.core.models.EmergencyChecklistItem?>).add(value)
                        setItems()
                        cacheItems()
                        cacheCustomItems()
                        onViewInflated()
                    }

                    // Dialog errors are ignored and nothing is added.
                    override fun error(error: String?) {

                    }

                }
        )
    }

    /**
     * No handling here; the add button uses its own ChecklistAddClickListener.
     */
    override fun onClick(v: View?) {

    }
}
