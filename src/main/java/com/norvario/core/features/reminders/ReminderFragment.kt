/*
 * Shows a feed's kept reminders as cards in a RecyclerView and colours each card's indicator by
 * how near its date is. When the view is inflated, download fetches the feed through
 * ReminderController. Once a non-null Reminder arrives it goes into reminderModel and the list is
 * rebuilt from saved(), so the cards come from the locally kept list rather than from the
 * downloaded value. saved and store read and write that list through the activity's
 * transactionCoordinator under "reminders" and the feed argument, with each reminder held as a
 * JSON string. Close, edit and add taps go to listener classes that receive this fragment.
 */
package com.norvario.core.features.reminders

import android.animation.ArgbEvaluator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.error.OCVLog
import com.norvario.core.models.Reminder
import com.norvario.core.parsers.ReminderController
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Vector

class ReminderFragment : OCVFragment() {
    override fun setLayoutID() {
        layoutID = R.layout.reminder_frag
    }

    lateinit var reminderModel : Reminder
    /**
     * Moshi adapter with Kotlin reflection support that reads and writes Date fields as RFC 3339
     * strings; saved and store use it to turn kept strings into Reminder objects and back.
     */
    val jsonAdapter = Moshi
        .Builder()
        .add(KotlinJsonAdapterFactory())
        .add(Date::class.java, Rfc3339DateJsonAdapter())
        .build()
        .adapter(Reminder::class.java)

    override fun onViewInflated() {
        download()
    }

    override fun onClick(v: View?) {
    }

    fun download() {
        var controller = ReminderController(mAct)
        // A null value is ignored and errors are only logged, so in either case the screen keeps
        // whatever it showed before.
        controller.download(arguments["feed"] as String, object : ReturnDelegate<Reminder> {
            override fun receive(value: Reminder?) {
                if (value != null) {
                    reminderModel = value
                    bind(saved())
                }
            }

            override fun error(error: String?) {
                OCVLog.e("OCV - Parse Error", error)
            }
        })
    }

    /**
     * Builds a fresh adapter over the reminders RecyclerView for items, then wires the add button,
     * which is given the same items Vector.
     */
    fun bind(items : Vector<Reminder>) {
        val adapter = object : BaseAdapter<BaseViewHolder, Reminder>(
            mAct,
            view.findViewById<RecyclerView>(R.id.reminders),
            items,
            R.layout.reminder_card
        ) {
            override fun instantiateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
                return BaseViewHolder(getView(parent))
            }
            // Output starts with a space and uses a 12-hour clock followed by an English AM/PM
            // marker.
            val dateFormat = SimpleDateFormat(" MM/dd/yyyy @ hh:mm aa", Locale.ENGLISH)

            fun interpolate(a : Int, b : Int, dist: Float) : Int {
                return ArgbEvaluator().evaluate(dist, a, b) as Int
            }

            override fun onBind(holder: BaseViewHolder?, item: Reminder?, position: Int) {
                if(holder != null && item != null) {
                    holder.itemView.findViewById<TextView>(R.id.reminder_title)
                        .setText(item.title)

                    holder.itemView.findViewById<TextView>(R.id.reminder_start_date)
                        .setText(dateFormat.format(item.date))

                    holder.itemView.findViewById<CardView>(R.id.reminder_close).setOnClickListener(ReminderCloseListener(
                        this@ReminderFragment,
                        item
                    ))

                    // Indicator fades from red (now) to green (a week or more away)
                    val maxDiff = 604800000f
                    // Measures the distance from now in either direction as a fraction of a week,
                    // capped at 1. A reminder 3.5 days ahead or 3.5 days past gives 0.5, a colour
                    // halfway between red and green, and anything 7 days or more away gives pure
                    // green.
                    val x = Math.min(1f, Math.abs(System.currentTimeMillis() - item.date.time).toFloat() / maxDiff)
                    val indicatorColor = interpolate(Color.RED, Color.GREEN, x)
                    holder.itemView.findViewById<View>(R.id.indicator).setBackground(ColorDrawable(
                        indicatorColor
                    ))
                    holder.itemView.findViewById<View>(R.id.indicator_h).setBackground(ColorDrawable(
                        indicatorColor
                    ))
                    holder.itemView.findViewById<CardView>(R.id.reminder_edit).setOnClickListener(ReminderEditListener(
                        this@ReminderFragment,
                        item,
                        holder,
                        position
                    ))
                }
            }
        }

        mAct.updateBGToAppColor(view.findViewById<CardView>(R.id.reminder_add))
        view.findViewById<CardView>(R.id.reminder_add).setOnClickListener(
            AddClickListener(this, items)
        )
    }

    /**
     * The reminders kept for this feed, soonest first.
     */
    fun saved(): Vector<Reminder> {
        // A missing entry gives an empty list, entries that Moshi parses to null are dropped, and
        // the rest are sorted by date.
        val kept = mAct.transactionCoordinator.load("reminders", arguments["feed"] as String) as ArrayList<String>? ?: arrayListOf()
        return Vector(kept.mapNotNull { jsonAdapter.fromJson(it) }.sortedBy { it.date })
    }

    /**
     * Keeps the reminder under its id, replacing the one kept before, or removes it.
     */
    fun store(reminder: Reminder, remove: Boolean = false) {
        // Re-reads the kept list and drops any reminder with the same id, so storing twice
        // replaces the reminder instead of duplicating it; with remove set, nothing is added back.
        val kept = saved().filter { it.id != reminder.id }.toMutableList()
        if (!remove) kept.add(reminder)
        // Writes the whole list back as JSON strings in insertion order; saved sorts them by date
        // again on the next read.
        mAct.transactionCoordinator.cache("reminders", arguments["feed"] as String, ArrayList(kept.map { jsonAdapter.toJson(it) }))
    }

    companion object {
        @JvmStatic
        fun newInstance(args : OCVArgs, mAct: CoordinatorActivity) : BaseFragment {
            // Attaches the coordinator activity and puts args under "args" in a new arguments
            // Bundle.
            return ReminderFragment().also {
                it.setCoordinatorAct(mAct)
                it.setArguments(Bundle().also {
                    it.putSerializable("args", args)
                })
            }
        }
    }
}
