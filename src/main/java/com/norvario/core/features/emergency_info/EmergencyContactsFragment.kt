/*
 * Shows the user's emergency contacts as one sectioned list. Contact groups are loaded into a
 * MyInfoData from the activity's transaction coordinator cache under the keys "emergencyInfo" and
 * "emergencyContactData". They are then flattened into a Vector of InfoItems, with a header row
 * before each non-empty group, and drawn by a BaseAdapter with two view types. New contacts come
 * through addContact, and a long press on a contact offers edit or delete; each change ends in
 * cacheContactInputs, which writes data back, rebuilds the list and refreshes the adapter. onPause
 * caches and onResume reloads, so the cache carries the contacts between visits.
 */
package com.norvario.core.features.emergency_info

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.DialogItem
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.error.OCVLog
import com.norvario.core.models.InfoItem
import com.norvario.core.models.MyInfoData
import com.norvario.core.models.enums.InfoType
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair

import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialIconView

class EmergencyContactsFragment : OCVFragment() {

    val addContactButton: MaterialIconView by lazy { findViewById<MaterialIconView>(R.id.emergency_info_fab) }
    val noData: TextView by lazy { findViewById<TextView>(R.id.emergency_contact_nodata) }
    val recyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.emergency_list) }
    /**
     * One layout manager is kept for the fragment's life; buildRecyclerView assigns it to the list
     * on every call.
     */
    val linearLayoutManager =
        LinearLayoutManager(mAct)
    /**
     * Contacts grouped by InfoType; updateItems, cacheContactInputs and the delete option all
     * dereference it with !!, so they need it loaded first.
     */
    var data: MyInfoData? = null
    /**
     * Flat display list: each header item is followed by its group's contacts. The same Vector
     * instance is passed to every adapter built here and is cleared and refilled in place.
     */
    var items: Vector<InfoItem>? = Vector()

    /**
     * Replaced by a new adapter on each buildRecyclerView call, so it refers to the most recently
     * built one.
     */
    private lateinit var adapter: BaseAdapter<EmergencyContactHolder, InfoItem>

    override fun onViewInflated() {

        // A failed load or a result that is not a MyInfoData only logs, leaving data as it was
        // before the call.
        try {
            data = mAct.transactionCoordinator.load(
                "emergencyInfo",
                "emergencyContactData"
            ) as MyInfoData?
            if (data == null || data!!.isEmpty)
                // A missing or empty cache falls back to a fresh MyInfoData, so later calls work
                // on an empty model rather than null.
                data =
                    MyInfoData()
        } catch (e: Exception) {
            OCVLog.d("OCV - Caching Error", "No cache found for Emergency Info Contacts.")
        }

        // This check reads items before build runs updateItems, so it reflects the list as it
        // stood before this load.
        if (items!!.isEmpty())
            noData.visibility = View.VISIBLE
        else
            noData.visibility = View.GONE

        mAct.stopLoading()

        build()
    }

    /**
     * Caches before rebuilding items, so the stored copy is the model itself and never the
     * flattened list with its header rows.
     */
    override fun onPause() {
        super.onPause()
        mAct.transactionCoordinator.cache(
            "emergencyInfo",
            "emergencyContactData",
            data
        )
        updateItems()
    }

    override fun onResume() {
        super.onResume()
        // Unlike onViewInflated, this reload has no try/catch around the load and cast.
        data = mAct.transactionCoordinator.load(
            "emergencyInfo",
            "emergencyContactData"
        ) as MyInfoData?
        if (data == null || data!!.isEmpty)
            data =
                MyInfoData()
        // Refreshes the adapter that is still attached before buildRecyclerView replaces it with a
        // new one.
        if (recyclerView.adapter != null)
            recyclerView.adapter!!.notifyDataSetChanged()
        if (items!!.isEmpty())
            noData.visibility = View.VISIBLE
        else
            noData.visibility = View.GONE
        // Rebuilds items from the reloaded data and creates a fresh adapter over them.
        buildRecyclerView()

    }

    private fun build() {
        linearLayoutManager.isSmoothScrollbarEnabled = true
        addContactButton.visibility =
            View.VISIBLE
        var color =
            mAct.navBarColor
        // Uses the navigation bar colour for the add icon unless mAct.isLightColor reports it
        // light, in which case the icon is drawn black.
        color = if (mAct.isLightColor(color)) Color.BLACK else color
        addContactButton.setColorFilter(color)
        // The add button's listener receives this fragment; choosing a type leads to addContact
        // through InfoTypeDelegate.
        addContactButton.setOnClickListener(
            ContactAddClickListener(
                this
            )
        )
        buildRecyclerView()
    }

    private fun buildRecyclerView() {
        recyclerView.layoutManager = linearLayoutManager
        // items is only rebuilt when data has content; with empty or null data it keeps whatever
        // it held before, for example the rows of a group deleted since the last build.
        if (data != null && !data!!.isEmpty)
            updateItems()
        adapter =
            object : BaseAdapter<EmergencyContactHolder, InfoItem>(
                mAct,
                recyclerView,
                items,
                R.layout.emergency_contact_item
            ) {
                // View type 0 marks a header row and 1 a contact row; instantiateViewHolder below
                // inflates a layout according to this value.
                override fun getItemViewType(position: Int): Int {
                    return if (items[position].header)
                        0
                    else
                        1
                }

                // Both view types use EmergencyContactHolder. A header layout has none of the
                // contact views, so onBind reads only headerInfoType for header rows.
                override fun instantiateViewHolder(
                    parent: ViewGroup?,
                    viewType: Int
                ): EmergencyContactHolder {
                    val holder: EmergencyContactHolder
                    if (viewType == 0) {
                        val view = LayoutInflater.from(mAct)
                            .inflate(R.layout.section_header, parent, false)
                        holder = EmergencyContactHolder(
                            view
                        )
                    } else {
                        val view =
                            LayoutInflater.from(mAct)
                                .inflate(R.layout.emergency_contact_item, parent, false)
                        holder = EmergencyContactHolder(
                            view
                        )
                    }
                    return holder
                }

                // Contact rows show a name, falling back to "No Name", an optional photo and one
                // "Label: value" line per non-empty field. Fields appear in a fixed order:
                // Relation, Birthday, Address, Phone, Home Phone, Medical Info, Description,
                // Policy Number. For example, a contact with only an address and a phone gets two
                // lines, Address above Phone.
                override fun onBind(
                    holder: EmergencyContactHolder?,
                    item: InfoItem?,
                    position: Int
                ) {
                    if (!item!!.header) {
                        holder!!.name!!.text =
                            if (mAct.isNullOrEmpty(item.title)) "No Name" else item.title
                        if (item.image != null) {
                            Glide.with(mAct)
                                .load(item.image!!.filePath)
                                .into(holder.image!!)
                            holder.imageholder?.visibility =
                                View.VISIBLE
                        } else
                            holder.imageholder?.visibility =
                                View.GONE
                        // The position is fixed at bind time and handed to the options dialog as
                        // the contact's position.
                        holder.itemView.setOnLongClickListener(ContactLongClickListener(this, item, position))

                        // Holders are recycled, so attribute lines left from an earlier bind must
                        // be removed before new ones are added.
                        holder.layout!!.removeAllViews()
                        if (!mAct.isNullOrEmpty(item.type)) {
                            val tv = LayoutInflater.from(mAct)
                                .inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                            tv.text = "Relation: " + item.type.toString()
                            holder.layout!!.addView(tv)
                        }
                        if (!mAct.isNullOrEmpty(item.birthday)) {
                            val tv =
                                LayoutInflater.from(mAct)
                                    .inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                            tv.text = "Birthday: " + item.birthday.toString()
                            holder.layout!!.addView(tv)
                        }
                        if (!mAct.isNullOrEmpty(item.address)) {
                            val tv =
                                LayoutInflater.from(mAct)
                                    .inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                            tv.text = "Address: " + item.address.toString()
                            holder.layout!!.addView(tv)
                        }
                        if (!mAct.isNullOrEmpty(item.phone)) {
                            val tv =
                                LayoutInflater.from(mAct)
                                    .inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                            tv.text = "Phone: " + item.phone.toString()
                            holder.layout!!.addView(tv)
                        }
                        if (!mAct.isNullOrEmpty(item.homePhone)) {
                            val tv =
                                LayoutInflater.from(mAct)
                                    .inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                            tv.text = "Home Phone: " + item.homePhone.toString()
                            holder.layout!!.addView(tv)
                        }
                        if (!mAct.isNullOrEmpty(item.medInfo)) {
                            val tv =
                                LayoutInflater.from(mAct)
                                    .inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                            tv.text = "Medical Info: " + item.medInfo.toString()
                            holder.layout!!.addView(tv)
                        }
                        if (!mAct.isNullOrEmpty(item.description)) {
                            val tv =
                                LayoutInflater.from(mAct)
                                    .inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                            tv.text = "Description: " + item.description.toString()
                            holder.layout!!.addView(tv)
                        }
                        if (!mAct.isNullOrEmpty(item.policyNo)) {
                            val tv =
                                LayoutInflater.from(mAct)
                                    .inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                            tv.text = "Policy Number: " + item.policyNo.toString()
                            holder.layout!!.addView(tv)
                        }

                        if (item.image != null) {
                            Glide.with(mAct)
                                .load(item.image!!.filePath)
                                .into(holder.image!!)
                            holder.image!!.visibility =
                                View.VISIBLE
                        } else
                            holder.imageholder!!.visibility =
                                View.GONE
                    } else {
                        // Header rows show only the group title that updateItems set on them.
                        holder!!.headerInfoType!!.text = item.title
                    }
                }

                override fun getItemCount(): Int {
                    return items.size
                }
            }
    }

    /**
     * Offers "View/Edit Item" and "Delete Item". The edit path goes through EditContactDelegate,
     * whose receiver puts the edited contact in the old one's place within its group and then
     * calls cacheContactInputs. The method returns false whatever the user picks.
     */
    internal fun showContactOptions(item: InfoItem, position: Int): Boolean {
        OCVDialog.createDialog(
            mAct,
            OCVArgs(SerialPair("title", "Item Options")),
            DialogItem("View/Edit Item", EditContactDelegate(this, position, item)),
            DialogItem("Delete Item", object : Delegate {
                override fun execute() {
                    try {
                        // Removes the contact from the group that matches its itemType; any other
                        // type leaves data unchanged.
                        when (item.itemType) {
                            InfoType.FAMILY -> data!!.removeFamilyItem(item)
                            InfoType.MEDICAL -> data!!.removeMedicalItem(item)
                            InfoType.INSURANCE -> data!!.removeInsuranceItem(item)
                            InfoType.LOCATIONS -> data!!.removeLocationItem(item)
                            InfoType.OUT_OF_TOWN -> data!!.removeOutOfTownItem(item)
                            InfoType.IMPORTANT_NUMBERS -> data!!.removeImportantNoItem(item)
                            else -> {}
                        }
                    } catch (e : NullPointerException) {
                        // no data loaded
                    }
                    // Runs even when removal was skipped or threw, so the cache and the list are
                    // rewritten either way.
                    cacheContactInputs()
                    OCVDialog.dismiss()
                }
            })
        )
        return false
    }

    /**
     * Rebuilds items in a fixed group order: Family, Medical, Insurance, Out of Town, Location,
     * Important Numbers. An empty group gets no header. For example, two family contacts, no
     * medical and one insurance contact give [Family header, f1, f2, Insurance header, i1], five
     * rows in all. Header InfoItems are new objects on each call. data must be non-null here.
     */
    private fun updateItems() {
        if (!items.isNullOrEmpty())
            items?.clear()

        if (!data!!.familyItems.isNullOrEmpty()) {
            val header = InfoItem()
            header.title = "Family"
            header.header = true
            items?.add(header)
            items?.addAll(data!!.familyItems)
        }

        if (!data!!.medicalItems.isNullOrEmpty()) {
            val header = InfoItem()
            header.title = "Medical"
            header.header = true
            items?.add(header)
            items?.addAll(data!!.medicalItems)
        }

        if (!data!!.insuranceItems.isNullOrEmpty()) {
            val header = InfoItem()
            header.title = "Insurance"
            header.header = true
            items?.add(header)
            items?.addAll(data!!.insuranceItems)
        }

        if (!data!!.outOfTownItems.isNullOrEmpty()) {
            val header = InfoItem()
            header.title = "Out of Town"
            header.header = true
            items?.add(header)
            items?.addAll(data!!.outOfTownItems)
        }

        if (!data!!.locationItems.isNullOrEmpty()) {
            val header = InfoItem()
            header.title = "Location"
            header.header = true
            items?.add(header)
            items?.addAll(data!!.locationItems)
        }

        if (!data!!.importantNoItems.isNullOrEmpty()) {
            val header = InfoItem()
            header.title = "Important Numbers"
            header.header = true
            items?.add(header)
            items?.addAll(data!!.importantNoItems)
        }
    }


    /**
     * Single commit point after any add, edit or delete. It writes data to the cache first, then
     * rebuilds items so the list matches what was stored.
     */
    internal fun cacheContactInputs() {
        mAct.transactionCoordinator.cache("emergencyInfo", "emergencyContactData", data)
        updateItems()
        val currentAdapter = recyclerView.adapter
        // Detaching and reattaching the same adapter makes the RecyclerView drop its current rows
        // and bind them again from the adapter.
        recyclerView.adapter = null
        recyclerView.adapter = currentAdapter
        recyclerView.adapter!!.notifyDataSetChanged()
        // Hands the rebuilt list to the current adapter; it is the same Vector instance the
        // adapter was built with.
        adapter.setItems(items)

        // The "no data" text follows whether the rebuilt list has any rows, headers included.
        if (items!!.isEmpty())
            noData.visibility = View.VISIBLE
        else
            noData.visibility = View.GONE
    }

    /**
     * Called with the type the user chose for the add button. It opens an input dialog for that
     * type and, when a contact comes back, appends it to the matching group. The safe calls mean
     * nothing is added while data is null, but cacheContactInputs still runs afterwards.
     */
    internal fun addContact(type: InfoType) {
        OCVDialog.createInfoContactItemDialog(
            mAct,
            object : ReturnDelegate<InfoItem> {
                override fun receive(value: InfoItem?) {
                    when (type) {
                        InfoType.FAMILY -> data?.addFamilyItem(value)
                        InfoType.MEDICAL -> data?.addMedicalItem(value)
                        InfoType.INSURANCE -> data?.addInsuranceItem(value)
                        InfoType.OUT_OF_TOWN -> data?.addOutOfTownItem(value)
                        InfoType.LOCATIONS -> data?.addLocationItem(value)
                        InfoType.IMPORTANT_NUMBERS -> data?.addImportantNoItem(value)
                        else -> {}
                    }
                    cacheContactInputs()
                }

                // Errors from the input dialog are ignored, so the list and cache stay as they
                // were.
                override fun error(error: String?) {}
            },
            type
        )
    }

    override fun setLayoutID() {
        layoutID = R.layout.emergency_contact_frag
    }

    override fun onClick(v: View?) {}

    /**
     * One holder class serves both row types; bindViews looks up every view id, and any id missing
     * from the inflated layout leaves its field unused.
     */
    class EmergencyContactHolder(itemView: View) : BaseViewHolder(itemView) {

        var imageholder: FrameLayout? = null
        var image: ImageView? = null
        var name: AppCompatTextView? = null
        var layout: LinearLayout? = null
        var headerInfoType: AppCompatTextView? = null
        var card: CardView? = null

        override fun bindViews() {
            imageholder = findViewById(R.id.emergency_circle_contact_bg)
            image = findViewById(R.id.emergency_contact_image)
            name = findViewById(R.id.emergency_contact_title)
            layout = findViewById(R.id.emergency_contact_attributes)
            headerInfoType = findViewById(R.id.header_title_tv)
            card = findViewById(R.id.emergency_contact_card)
        }
    }

    companion object {

        /**
         * Builds the fragment and wires it to the given activity. The OCVArgs are stored as a
         * Serializable under the "args" key in the fragment's arguments.
         */
        @JvmStatic
        fun newInstance(
            args: OCVArgs,
            activity: CoordinatorActivity
        ): BaseFragment {
            val fragment: BaseFragment =
                EmergencyContactsFragment()
            fragment.setCoordinatorAct(activity)
            val b = Bundle()
            b.putSerializable("args", args)
            fragment.setArguments(b)
            return fragment
        }
    }
}
