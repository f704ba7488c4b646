/*
 * Shows one inmate's detail: the name, the HTML content in a WebView, an optional photo carousel
 * and a notify button, then requests that inmate's charges. ChargesDelegate receives the response
 * on either outcome and calls setupArrowsAndSeekBar, so the previous/next arrows and the font
 * slider only work once a charges request has finished. An arrow tap swaps `inmate` in the
 * fragment's arguments, reruns onViewInflated and disarms the arrows until the next response
 * re-arms them. All inputs come from the fragment's arguments; `inmate` and `inmatesList` are
 * shared with ChargesDelegate and SaveImageDelegate.
 */
package com.norvario.core.features.appriss_vine

import android.graphics.Color
import android.os.Bundle
import android.util.Pair
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.models.ApprissInmateItem
import com.norvario.core.models.CarouselItem
import com.norvario.core.utility.OCVArgs
import com.norvario.core.widget.CarouselView
import net.steamcrafted.materialiconlib.MaterialMenuInflater
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar
import java.util.Vector

class ApprissVineDetailFragment : OCVFragment() {

    /**
     * The inmate currently shown, read from the arguments and replaced on each arrow tap.
     */
    lateinit var inmate: ApprissInmateItem
    /**
     * Filled by ChargesDelegate with the markup of the response, or "" on error.
     */
    lateinit var charges: String
    /**
     * Arrow navigation finds the current position with indexOf, so `inmate` is expected to be an
     * element of this list.
     */
    lateinit var inmatesList: Vector<ApprissInmateItem>

    lateinit var register: Button
    lateinit var stage: String
    lateinit var inmateContent: WebView
    lateinit var seekBar: DiscreteSeekBar

    /**
     * Runs on first inflation and again on every arrow tap; the loading indicator started here is
     * ended by ChargesDelegate.
     */
    override fun onViewInflated() {
        mAct.startLoading()
        setHasOptionsMenu(true)

        // A missing "usePhotos" argument counts as false, which hides the carousel.
        val usingPhotos = if (arguments?.get("usePhotos") != null) (arguments?.get("usePhotos") as Boolean) else false
        inmate = (arguments?.get("inmate") as ApprissInmateItem)
        inmatesList = arguments?.get("inmates") as Vector<ApprissInmateItem>

        findViewById<TextView>(R.id.inmate_name).text = inmate.title
        inmateContent = findViewById<WebView>(R.id.inmate_detail)
        seekBar = findViewById(R.id.font_slider)
        // Passed on as the stage query parameter of the charges request.
        stage = arguments?.get("apprissStage") as String

        // Null content loads an empty page.
        inmateContent.loadData(inmate.content ?: "", "text/html; charset=utf-8", "utf-8")

        val carouselView = findViewById<CarouselView>(R.id.inmate_carousel)
        mAct.setCarouselRatio(carouselView, 0.3)
        if (!usingPhotos) carouselView.visibility = View.GONE else {
            val images = ArrayList<CarouselItem>()
            for (image in inmate.images) images.add(CarouselItem(image.large, image.small))
            carouselView.setList(images)
        }

        inmateContent.setBackgroundColor(Color.TRANSPARENT)

        register = findViewById(R.id.extra_button)
        mAct.updateBGToAppColor(register)
        register.text = "Notify Me of Status Change"
        register.setOnClickListener(NotifyClickListener(this))
        val detail = findViewById<Button>(R.id.detail_button)
        detail.visibility = View.GONE

        // Runs last, so `inmate` and `stage` are set before the request builds its URL.
        parseCharges()
    }

    /**
     * Sends the charges request for the current inmate with one page=1 parameter and an x-api-key
     * header, whose value is "" when no "apiKey" argument exists. `entryID!!` throws if the inmate
     * has no entry ID.
     */
    fun parseCharges() {

        val params = ArrayList<Pair<String, String>>()
        params.add(Pair("page", "1"))
        var apiKey = ""
        if (arguments?.get("apiKey") != null) apiKey = (arguments?.get("apiKey") as String)
        // The optional "appIDOverride" argument is passed through as a nullable string.
        mAct.apiCoordinator.GET(
                "https://charges-api.example/dev/charges/${inmate.entryID!!.id}?agencyId=${inmate.agencyID}&siteId=${inmate.siteID}&stage=${stage}&appId=",
                ChargesDelegate(this),
                Pair("x-api-key", apiKey),
                params, arguments?.get("appIDOverride") as String?)
    }

    /**
     * Arms navigation and the font slider; called by ChargesDelegate on the UI thread after both
     * success and error.
     */
    fun setupArrowsAndSeekBar() {

        // Restores clickability removed by a previous arrow tap.
        seekBar.isClickable = true
        register.isClickable = true

        val last = findViewById<RelativeLayout>(R.id.last_container)
        val next = findViewById<RelativeLayout>(R.id.next_container)

        last.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Clears the old content and cancels outstanding network tasks before the next
                // inmate loads.
                inmateContent.loadData("", "text/html; charset=utf-8", "utf-8")
                mAct.networkCoordinator.cancelTasks()
                // Previous inmate, wrapping around to the end of the list
                inmate = inmatesList[(inmatesList.size + inmatesList.indexOf(inmate) - 1) % inmatesList.size]
                arguments!!.put("inmate", inmate)
                arguments!!.put("title", (arguments!!["inmate"] as ApprissInmateItem).title)
                mAct.setToolbar((arguments!!["inmate"] as ApprissInmateItem).title, null)
                // Reloads the whole view for the new inmate, including a fresh charges request.
                onViewInflated()
                // Disarmed until the new response calls setupArrowsAndSeekBar, so a second tap
                // cannot start another load mid-request.
                next.setOnClickListener(null)
                last.setOnClickListener(null)
                register.isClickable = false
                seekBar.isClickable = false
            }
        })

        next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                inmateContent.loadData("", "text/html; charset=utf-8", "utf-8")
                mAct.networkCoordinator.cancelTasks()
                // Next inmate, wrapping around to the start of the list
                inmate = inmatesList[(inmatesList.size + inmatesList.indexOf(inmate) + 1) % inmatesList.size]
                arguments!!.put("inmate", inmate)
                arguments!!.put("title", (arguments!!["inmate"] as ApprissInmateItem).title)
                mAct.setToolbar((arguments!!["inmate"] as ApprissInmateItem).title, null)
                onViewInflated()
                next.setOnClickListener(null)
                last.setOnClickListener(null)
                register.isClickable = false
                seekBar.isClickable = false
            }
        })

        // Font sizes run 12 to 36; the stored "textSize" preference sets the start, 14 when unset.
        seekBar.min = 12
        seekBar.max = 36
        seekBar.progress = (mAct.preferences.getInt("textSize", 14))

        seekBar.setOnProgressChangeListener(object : DiscreteSeekBar.OnProgressChangeListener {
            override fun onProgressChanged(seekBar: DiscreteSeekBar, value: Int, fromUser: Boolean) {
                // Applies the size to the WebView and stores it, so later views open at the same
                // size.
                inmateContent.settings.defaultFontSize = value
                mAct.preferences.edit().putInt("textSize", value).apply()
            }

            override fun onStartTrackingTouch(seekBar: DiscreteSeekBar) {}

            override fun onStopTrackingTouch(seekBar: DiscreteSeekBar) {}
        })
    }

    override fun onClick(v: View?) {}

    override fun onDestroy() {
        super.onDestroy()
        // Stops the coordinator's outstanding threads and tasks once the fragment is destroyed.
        mAct.networkCoordinator.cancelThreads()
        mAct.networkCoordinator.cancelTasks()
    }

    override fun setLayoutID() {
        layoutID = R.layout.inmate_detail
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val typedValue = TypedValue()
        // The theme's foregroundColor tints the inflated menu icons.
        mAct.theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
        val tintColor = typedValue.data
        MaterialMenuInflater
                .with(context)
                .setDefaultColor(tintColor)
                .inflate(R.menu.menu_inmates, menu)

        val clickListener = MenuItemClickListener(this)

        // Only the share item gets the click listener.
        val shareItem = menu.findItem(R.id.menu_inmates_share)
        shareItem.setOnMenuItemClickListener(clickListener)
    }

    companion object {

        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val f = ApprissVineDetailFragment()
            f.setCoordinatorAct(activity)
            val b = Bundle()
            b.putSerializable("args", args)
            f.setArguments(b)
            return f
        }
    }

}
