/*
 * Shows a list of past wellness check results in which each card can be toggled on or off, and
 * shares the chosen results as plain text. onViewInflated reads the item vector from the fragment
 * arguments, fills checkedVector with one false per item, and attaches an adapter whose onBind
 * draws each card and sets its click handlers. Card clicks update checkedVector, the count label,
 * the share button's opacity and the unlocked flag. The share button then passes checkedVector to
 * shareItems. checkedVector and items are read with the same index, so they must keep the same
 * length and order.
 */
package com.norvario.core.features.wellness_check

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.utility.OCVArgs

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Vector

//The history Fragment used to view past Wellness Check results.
class WellnessShareHistoryFragment: OCVFragment() {

    //Sets the layout used by this fragment
    override fun setLayoutID() {
        this.layoutID = R.layout.wellness_share_history
    }

    /**
     * True only while at least one card is checked; the share button's listener reads it to choose
     * between sharing and a fixed message.
     */
    var unlocked = false

    //The RecyclerView
    val shareRecycler by lazy{findViewById(R.id.wellness_history) as RecyclerView}
    val numSelected by lazy{findViewById(R.id.selected_tv) as AppCompatTextView}
    val historyButton by lazy{findViewById(R.id.share_button) as Button}

    //This variable keeps track of the selected items in the recyclerview.
    val checkedVector = Vector<Boolean>()

    /**
     * Replaced by the vector from the arguments in onViewInflated; every later use unwraps it with
     * !!, so it must be set before any bind or share.
     */
    var items: Vector<WellnessCheckFragment.WellnessCheckItem>? = Vector()

    /**
     * Builds a single text message from every item whose flag in selections is true, in list
     * order, and hands it to mAct.share. Each entry holds the outcome line, the date, the
     * responses one per line, and the notes, followed by a blank line.
     */
    private fun shareItems(selections : Vector<Boolean>) {
        var message = ""
        for(k in items!!.indices) {
            if(selections[k]) {
                if (items!![k].result) {
                    message += "Contact Your Healthcare Provider\n"
                } else {
                    message += "No Test Needed\n"
                }
                // The hh in this pattern pads the hour, so 3 o'clock prints as 03 here, while the
                // list's h:mm pattern shows 3.
                val simpleDateFormat: SimpleDateFormat = SimpleDateFormat("MMMM d, yyyy 'at' hh:mm aaa", Locale.ENGLISH)
                message += simpleDateFormat.format(items!![k].date)
                message += "\n\n"
                message+= "Your Responses:"
                for(j in items!![k].responses.indices) {
                    message+= "\n${items!![k].responses[j]}"
                }
                message+="\n\n"

                message+= "Notes:\n"
                message+= "${items!![k].notes}"
                message+= "\n\n"

            }
        }
        mAct.share(message)
    }

    //Here, we actually instantiate the RecyclerView and associate it with the items vector
    override fun onViewInflated() {

        //Get the passed in items vector
        items = arguments[ITEM_ARG] as Vector<WellnessCheckFragment.WellnessCheckItem>
        // Adds one false per item, so nothing starts selected and checkedVector[position] is valid
        // for every row.
        for (i in items!!) {
            checkedVector.add(false)
        }
        //Some RecyclerView work
        shareRecycler.layoutManager = LinearLayoutManager(mAct)
        // Rows use the items vector directly, so adapter positions match the indices used by
        // checkedVector and shareItems.
        shareRecycler.adapter = object : BaseAdapter<WellnessCheckFragment.WellnessCheckButtonViewHolder, WellnessCheckFragment.WellnessCheckItem>(mAct, shareRecycler, items, R.layout.wellness_check_history_item) {
            override fun instantiateViewHolder(parent: ViewGroup?, viewType: Int): WellnessCheckFragment.WellnessCheckButtonViewHolder {
                val view = getView(parent)
                return WellnessCheckFragment.WellnessCheckButtonViewHolder(view)
            }

            override fun onBind(holder: WellnessCheckFragment.WellnessCheckButtonViewHolder?, item: WellnessCheckFragment.WellnessCheckItem?, position: Int) {
                //Here, we need to set the background colour on the bind if the result was telling them to contact their health care provide.
                val simpleDateFormatA: SimpleDateFormat = SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH)
                // Date and time are formatted separately into two views, using the English locale
                // so month names and the AM/PM marker do not follow the device language.
                holder!!.date!!.text = simpleDateFormatA.format(item!!.date)
                val simpleDateFormatB: SimpleDateFormat = SimpleDateFormat("h:mm aaa", Locale.ENGLISH)
                holder.time!!.text = simpleDateFormatB.format(item.date)
                // A true result draws the healthcare icon with Glide and a red border; otherwise a
                // checkmark and a white border.
                if (item.result) {
                    Glide.with(mAct).load(R.drawable.ic_wellness_check_healthcare)
                        .apply(RequestOptions().fitCenter())
                        .into(holder.image!!)
                    holder.result!!.text = "Contact your healthcare provider"
                    holder.card!!.setBackgroundResource(R.drawable.wellness_cardview_border_red)
                }
                //Here, we need to change the image to a checkmark.
                else {
                    holder.image!!.setImageResource(R.drawable.ic_wellness_checkmark)
                    holder.result!!.text = "No Test Needed"
                    holder.card!!.setBackgroundResource(R.drawable.wellness_cardview_border_white)
                }
                val selectedCheckBox = holder.card!!.findViewById<CheckBox>(R.id.wellness_item_checkbox)!!
                // Restores the checkbox from checkedVector, because a recycled holder still shows
                // the state of the row it last displayed.
                selectedCheckBox.isChecked = checkedVector[position]

                // The listener captures this bind's position and checkbox, so each new bind
                // replaces it and clicks always act on the row currently shown.
                holder.card!!.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(c: View?) {
                        selectedCheckBox.isChecked = !selectedCheckBox.isChecked
                        checkedVector[position] = selectedCheckBox.isChecked
                        // Recounts every flag instead of tracking a running total. For example,
                        // with three items and two checked, total is 2, the label reads "2
                        // Selected" and the button is drawn fully opaque.
                        var total = 0
                        for(k in checkedVector.indices){
                            if(checkedVector[k]) total+=1
                        }
                        // With nothing checked, the button stays clickable but is dimmed to half
                        // opacity and locked.
                        if(total == 0) {
                            numSelected.text = "None " +
                                    "Selected"
                            historyButton.alpha = 0.5f
                            unlocked = false
                        }
                        else {
                            numSelected.text = "$total Selected"
                            historyButton.alpha = 1f
                            unlocked = true
                        }
                    }
                })
                // This is set again on every bind, but each time the listener reads the shared
                // checkedVector and unlocked, so the last one set behaves the same as the others.
                historyButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        if (unlocked) {
                            shareItems(checkedVector)
                        }
                        else {
                            mAct.share("nothing selected yet")
                        }
                    }
                })
            }
        }
    }

    /**
     * Required by the base class; this fragment handles clicks through the listeners set in
     * onBind.
     */
    override fun onClick(p0: View?) {}

    companion object {

        //Keys used to identify the arguments passed to this fragment
        private const val ARGS = "args"
        private const val ITEM_ARG = "items"

        //Our factory method which is called to create this fragment
        @JvmStatic fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {

            //We create the fragment and set its coordinator activity to the caller
            val fragment = WellnessShareHistoryFragment()
            // The coordinator activity is set here on the new instance, before the bundle is
            // attached as the fragment's arguments.
            fragment.coordinatorAct = activity

            val bundle = Bundle()
            bundle.putSerializable(ARGS, args)

            //We set the bundle as the fragment's arguments
            fragment.setArguments(bundle)

            return fragment
        }
    }
}
