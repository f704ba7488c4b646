/*
 * Shows today's wellness-check status. onViewInflated renders the feed's next-steps HTML, then
 * checks the first entry of the "items" vector and either shows its timestamp or falls back to
 * noCheckup. noCheckup swaps in the not-completed image and title and hides the date line. The
 * view fields are lazy, so each lookup happens on first use inside onViewInflated or noCheckup.
 */
package com.norvario.core.features.wellness_check

import android.os.Bundle
import android.text.Html
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.models.WellnessCheckFeed
import com.norvario.core.utility.OCVArgs

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Vector

class WellnessCheckStatusFragment : OCVFragment() {

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = WellnessCheckStatusFragment()
            fragment.coordinatorAct = activity
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    val wellnessStatus: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.wellness_status_date) }
    val statusSuccess: AppCompatImageView by lazy { findViewById<AppCompatImageView>(R.id.wellness_status_success_image) }
    val nextSteps: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.wellness_status_steps) }
    val statusTitle: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.wellness_status_title) }


    override fun onViewInflated() {
        // The cast is to a non-null type, so it throws if "data" is absent or holds another type.
        val feed = arguments?.get("data") as WellnessCheckFeed

        val content = feed.content
        nextSteps.text = Html.fromHtml(content!!.wellnessCheckStatus)

        val vector = arguments?.get("items") as Vector<WellnessCheckFragment.WellnessCheckItem>?
        if (vector == null || vector.isEmpty()) {
            noCheckup()
        } else {
            // Only the first item is considered; the rest of the vector is ignored.
            val item = vector[0]

            val format = "yyyyMMdd"
            val sdf = SimpleDateFormat(format)

            // Comparing yyyyMMdd strings checks the calendar day in the default time zone and
            // ignores the time. For example, 08:00 and 23:59 of one day give equal strings, while
            // 23:59 and 00:01 of the next day differ and take noCheckup.
            if(sdf.format(item.date) != sdf.format(Date())){
                noCheckup()
            } else {
                // A true result also takes the not-completed path, so the timestamp is shown only
                // for a same-day first item whose result is false.
                if(item.result) {
                    noCheckup()
                } else {
                    // Renders the month name, day and year, then on a second line the 12-hour
                    // time, AM/PM marker and time-zone name.
                    val timeFormat = "MMMM dd, yyyy\nhh:mm a z"
                    val timeSdf = SimpleDateFormat(timeFormat)

                    wellnessStatus.text = timeSdf.format(item.date)
                }
            }
        }

    }

    fun noCheckup() {
        statusSuccess.setImageResource(R.drawable.ic_wellness_status_notcompleted)
        wellnessStatus.visibility = View.GONE
        statusTitle.text = "Wellness Check NOT\nCompleted"
    }

    override fun setLayoutID() {
        layoutID = R.layout.wellness_check_today_status
    }


    override fun onClick(view: View?) {

    }

}
