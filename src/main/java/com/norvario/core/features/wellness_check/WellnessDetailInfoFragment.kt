/*
 * Shows the detail text of one wellness-check item taken from the "item" argument. Three HTML
 * fields go into their own text views, and the item's responses are joined into one plain-text
 * block.
 */
package com.norvario.core.features.wellness_check

import android.os.Bundle
import android.text.Html
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.utility.OCVArgs

class WellnessDetailInfoFragment : OCVFragment() {

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = WellnessDetailInfoFragment()
            fragment.coordinatorAct = activity
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    val summary: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.wellness_detail_summary) }
    val secondaryTitle: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.wellness_detail_secondary_title) }
    val secondary: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.wellness_detail_secondary) }
    val response: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.wellness_detail_response) }

    override fun onViewInflated() {
        // The cast is to a non-null type, so it throws if "item" is missing; newInstance itself
        // only stores "args".
        val item = arguments?.get("item") as WellnessCheckFragment.WellnessCheckItem

        summary.text = Html.fromHtml(item.summary)
        secondaryTitle.text = Html.fromHtml(item.secondaryTitle)
        secondary.text = Html.fromHtml(item.secondary)

        var text = ""
        // Each response's toString is followed by a blank line, so responses "A" and "B" give
        // "A\n\nB\n\n", including the trailing gap. An empty responses collection leaves the view
        // blank.
        for(r in item.responses)
            text += r.toString() + "\n\n"

        response.text = text
    }

    override fun setLayoutID() {
        layoutID = R.layout.wellness_detail_info
    }


    override fun onClick(view: View?) {

    }

}
