/*
 * Shows a checklist screen. On first view, onViewInflated starts the loading indicator and runs
 * BuildChecklistRunnable on a new thread. ChecklistLoadReceiver, which holds that runnable, sets
 * items and calls bind. Bind attaches a RecyclerView adapter over items and stops loading.
 * Checkbox rows write their state back into items, onPause caches items under
 * "checklist"/"checkitems", and the receiver reads that cache on the next load to restore check
 * states by matching titles. The options menu shares the list as plain text.
 */
package com.norvario.core.features.checklist

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.models.ChecklistItem
import com.norvario.core.utility.OCVArgs
import java.util.Vector
import net.steamcrafted.materialiconlib.MaterialMenuInflater

class OCVChecklistFragment : OCVFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onViewInflated() {
        // The build runs only when there is no saved state, so a recreated fragment does not start
        // a second load or show the loading indicator again.
        if (savedInstanceState == null) {
            mAct.startLoading()
            build()
        }
    }

    override fun setLayoutID() { layoutID = R.layout.checklist_frag }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        try {
            val typedValue = TypedValue()
            // The theme's foregroundColor is read as a raw color int from typedValue.data, and the
            // menu icons are tinted with it.
            mAct.theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
            val color = typedValue.data
            val baseInflater = MaterialMenuInflater.with(context).setDefaultColor(color)
            baseInflater.inflate(R.menu.menu_basic_share, menu)

            fun shareItems() {
                // Recursively takes items from the front of rem until it is empty, adding one line
                // per item. For example, A checked and B unchecked after the "Items:" start gives
                // "Items:\nA [✔]\nB [ ]". The recursion depth equals the item count.
                fun appendLines(acc: String, rem: MutableList<ChecklistItem>) : String {
                    if (rem.isEmpty()) { return acc }
                    var nextAcc = acc
                    val item = rem.removeAt(0)
                    nextAcc += "\n"
                    nextAcc += item.title

                    if (item.isChecked) { nextAcc += " [✔]" }
                    else { nextAcc += " [ ]" }

                    return appendLines(nextAcc, rem)
                }

                var result = "Items:"
                // appendLines removes entries from the list it is given, so it works on this copy
                // and items stays intact.
                val elements = ArrayList(items)
                result = appendLines(result, elements)
                mAct.share(result)
            }

            val share = MenuItem.OnMenuItemClickListener {
                shareItems()
                // Returning false leaves the click unconsumed, so the menu's normal item handling
                // still runs after sharing.
                false
            }

            menu.findItem(R.id.menu_share).setOnMenuItemClickListener(share)
        }

        catch (e: Exception) {
            // Any failure while inflating the menu or finding menu_share is only logged, and the
            // menu is left without a share handler.
            Log.e("OCV - Layout Error", "Menu failed to inflate")
        }
    }

    /****************************************************
     * function - build
     * @return void
     * performs the initial build for the checklist screen
     ****************************************************/
    fun build() {
        // The build runs off the main thread. The thread is also handed to the network coordinator
        // once it has started.
        val buildThread = Thread(BuildChecklistRunnable(this))
        buildThread.start()
        mAct.networkCoordinator.addThread(buildThread)
    }

    /****************************************************
     * function - bind
     * @return void
     * connects the viewholder and recyclerview to display frag items
     ****************************************************/
    fun bind() {
        val density = DisplayMetrics().density

        val recyclerView = findViewById<RecyclerView>(R.id.checklist_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = object : RecyclerView.Adapter<ChecklistItemViewHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChecklistItemViewHolder {
                val view = LayoutInflater.from(context).inflate(R.layout.checklist_detail_item, parent, false)
                return ChecklistItemViewHolder(view)
            }

            override fun onBindViewHolder(holder: ChecklistItemViewHolder, position: Int) {
                val itemAt = items[position]
                // Type 1 marks a checkable row. Every other type is drawn as a bold header card
                // with no checkbox.
                if (itemAt.type == 1) {
                    val tf = Typeface.defaultFromStyle(Typeface.NORMAL)
                    holder.title.text = itemAt.title
                    holder.checkbox.visibility = View.VISIBLE

                    // The listener is bound to this adapter position and replaced on every bind,
                    // before the state is set, so a recycled row's old listener does not fire.
                    holder.checkbox.setOnCheckedChangeListener(ChecklistCheckListener(position))
                    // Setting isChecked fires the listener that was just attached, which writes
                    // the same value back into items.
                    holder.checkbox.isChecked = itemAt.isChecked

                    holder.title.setTextColor(Color.BLACK)
                    holder.title.typeface = tf
                    holder.container.setCardBackgroundColor(Color.LTGRAY)
                }

                else {
                    val tf = Typeface.defaultFromStyle(Typeface.BOLD)

                    val typedValue = TypedValue()
                    mAct.theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
                    val color = typedValue.data

                    holder.title.text = itemAt.title
                    holder.title.typeface = tf
                    holder.checkbox.visibility = View.GONE
                    // Header cards use the app color as background and the theme foreground color
                    // for text, while checkable rows use fixed black on light gray.
                    holder.container.setCardBackgroundColor(CoordinatorActivity.appColor)
                    holder.title.setTextColor(color)

                }

            }

            override fun getItemCount() : Int {
                return items.size
            }

        }

        // This pairs with startLoading in onViewInflated, and it runs once the adapter is
        // attached.
        mAct.stopLoading()
    }

    override fun onClick(v: View?) {}

    /**
     * Keeps the check state of the item at position, which is cached when the screen pauses.
     */
    inner class ChecklistCheckListener(private val position: Int) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // This changes the same ChecklistItem object held in items, so the change is kept when
            // onPause caches the vector and when the list is shared.
            items[position].isChecked = isChecked
        }
    }

    inner class ChecklistItemViewHolder(itemView: View) : BaseViewHolder(itemView) {
        lateinit var container: CardView
        lateinit var title: TextView
        lateinit var checkbox: CheckBox

        override fun bindViews() {
            container = findViewById<CardView>(R.id.container)
            title = findViewById<TextView>(R.id.title)
            checkbox = findViewById<CheckBox>(R.id.checkbox)
        }

    }

    override fun onPause() {
        super.onPause()
        // items are only set once loading has finished
        if (::items.isInitialized) {
            mAct.transactionCoordinator.cache("checklist", "checkitems", items)
        }
    }

    /**
     * Set by ChecklistLoadReceiver after loading. The adapter, the check listeners, sharing and
     * onPause all read this one vector.
     */
    lateinit var items: Vector<ChecklistItem>

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            // The coordinator activity is set on the fragment directly, while args travel in the
            // arguments bundle under the key "args" as a Serializable.
            val frag: BaseFragment= OCVChecklistFragment()
            frag.setCoordinatorAct(activity)
            val bun = Bundle()
            bun.putSerializable("args", args)
            frag.setArguments(bun)
            return frag
        }
    }

}
