/*
 * Fills the verticals screen with a column of tappable logo views, one for each entry in a fixed
 * list of image, link and label. Each entry is inflated from verticals_item and given its logo and
 * content description. It is then handed, with this fragment and the container, to
 * VerticalsItemClickListener, which handles the tap.
 */
package com.norvario.core.features.settings

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.utility.OCVArgs

class VerticalsFragment : OCVFragment() {
    override fun setLayoutID() {
        layoutID = R.layout.verticals_frag
    }

    override fun onViewInflated() {
        // The order of this list is the order the logos appear in the container.
        val urls = listOf(
            VerticalsItem(R.drawable.ocv_logo_sheriff, "https://www.vertical-one.example", "Vertical One"),
            VerticalsItem(R.drawable.ocv_logo_police, "https://www.vertical-two.example", "Vertical Two"),
            VerticalsItem(R.drawable.ocv_logo_public_health, "https://www.vertical-three.example", "Vertical Three"),
            VerticalsItem(R.drawable.ocv_logo_fire, "https://www.vertical-four.example", "Vertical Four"),
            VerticalsItem(R.drawable.ocv_logo_ema, "https://www.vertical-five.example", "Vertical Five"),
            VerticalsItem(R.drawable.ocv_logo_apps, "https://www.vendor-home.example", "Vendor Home")
        )

        val parent = findViewById<LinearLayout>(R.id.vertical_container)

        for(v in urls) {
            // Inflated without a parent and attached by addView below, so each item gets the
            // container's default layout params.
            val view = layoutInflater.inflate(R.layout.verticals_item, null)
            val image = view.findViewById<ImageView>(R.id.vertical_image)
            image.setImageDrawable(resources.getDrawable(v.imageRes))
            view.setOnClickListener(VerticalsItemClickListener(v, this, parent))
            // The item shows only an image, so accessibility services read this label instead.
            view.setContentDescription(v.description)
            parent.addView(view)
        }
    }

    override fun onClick(v: View?) {

    }

    /**
     * Holds one entry's logo drawable resource, link and label.
     */
    inner class VerticalsItem(
        val imageRes : Int,
        val link : String,
        val description : String
    )

    companion object {
        @JvmStatic
        fun newInstance(args : OCVArgs, mAct: CoordinatorActivity) : BaseFragment {
            // Attaches the coordinator activity and puts args under "args" in a new arguments
            // Bundle.
            return VerticalsFragment().also {
                it.setCoordinatorAct(mAct)
                it.setArguments(Bundle().also {
                    it.putSerializable("args", args)
                })
            }
        }
    }
}
