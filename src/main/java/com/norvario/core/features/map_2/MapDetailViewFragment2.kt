/*
 * Shows the detail screen for one map pin. onViewInflated reads the pin and its map from the
 * fragment arguments, then fills the title, subtitle, address, description, tags, an image pager
 * and a contact list, and creates the embedded MapView. The pin is stored in a lateinit field that
 * the options menu, the pager, the list and the map callback all read later, so onViewInflated
 * must run before any of them. The menu star flips the pin's favorited flag in memory, and onPause
 * caches the IDs of every favorited pin in the map. The lifecycle methods pass their calls on to
 * the MapView, and onMapReady places a marker on the pin and zooms to it.
 */
package com.norvario.core.features.map_2

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.MarkerOptions
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.models.OCVMap
import com.norvario.core.transactions.SocialMediaDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.widget.WormDotsIndicator

import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder
import net.steamcrafted.materialiconlib.MaterialIconView
import net.steamcrafted.materialiconlib.MaterialMenuInflater

/**
 * Implements OnMapReadyCallback so that getMapAsync(this) in onResume delivers the ready map to
 * onMapReady.
 */
class MapDetailViewFragment2 : OCVFragment(), OnMapReadyCallback {

    var pinType: OCVMap.PinType? = null
    var pinTypeName: String? = null
    /**
     * Assigned only in onViewInflated. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var marker: OCVMap.Pin
    var ocvMap: OCVMap? = null
    private var map: MapView? = null
    /**
     * Holds a map from onMapReady until the next onPause clears it. onStart and onStop pass their
     * calls to the MapView only while it is set.
     */
    private var gMap: GoogleMap? = null
    var mapPin: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the fragment be recreated on configuration changes instead of being kept as the
        // same instance.
        retainInstance = false
        setHasOptionsMenu(true)
    }

    override fun setLayoutID() {
        layoutID = R.layout.map_detail2
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        try {
            //set up colored menu icons
            val value = TypedValue()
            // Resolves the theme's foregroundColor, following references. value.data is the colour
            // int that tints the inflated menu and both star drawables.
            mAct.theme.resolveAttribute(R.attr.foregroundColor, value, true)
            val color = value.data
            MaterialMenuInflater.with(context)
                .setDefaultColor(color)
                .inflate(R.menu.menu_mapdetail, menu)
            // Builds both drawables up front so the click listener can swap between them without
            // building them again.
            val star = MaterialDrawableBuilder.with(mAct)
                .setIcon(MaterialDrawableBuilder.IconValue.STAR)
                .setColor(color)
                .build()
            val outlineStar = MaterialDrawableBuilder.with(mAct)
                .setIcon(MaterialDrawableBuilder.IconValue.STAR_OUTLINE)
                .setColor(color)
                .build()
            // The first icon shows the pin's current favorited state.
            if (marker.favorited) {
                menu.findItem(R.id.menu_map_detail_star).icon = star
            } else {
                menu.findItem(R.id.menu_map_detail_star).icon = outlineStar
            }
            menu.findItem(R.id.menu_map_detail_star).setOnMenuItemClickListener { item ->
                when {
                    item.itemId == R.id.menu_map_detail_star -> {
                        // While the activity reports loading, a tap changes neither the flag nor
                        // the icon.
                        if (!mAct.isLoading) {
                            marker.favorited = !marker.favorited
                            if (marker.favorited)
                                item.icon = star
                            else
                                item.icon = outlineStar
                        }
                    }
                }
                // Returns false, so the tap is not consumed here and the menu's normal item
                // handling still runs.
                false
            }
        } catch (ex: Exception) {
            // Any exception during inflation lands here and is only logged, so the menu may be
            // missing or incomplete. This includes reading the lateinit pin before it is set.
            Log.e("OCV - Layout Error", "Menu failed to inflate")
        }
    }

    override fun onViewInflated() {
        // These casts throw if the "item" or "map" entries are absent or of another type.
        marker = arguments["item"] as OCVMap.Pin
        ocvMap = arguments["map"] as OCVMap
        map = findViewById(R.id.map_detail_map2)

        pinTypeName = marker.pinTypeName
        // Looks the pin type up on the map by name. The !! on the next line requires the map to
        // know that type.
        pinType = ocvMap!!.getPinType(marker.pinTypeName)
        mapPin = OCVMap.PinType.getMarker(pinType!!, resources)

        val title = findViewById<TextView>(R.id.map_detail_title)
        val subTitle = findViewById<TextView>(R.id.map_detail_subtitle)
        val address = findViewById<TextView>(R.id.map_detail_address)
        val description = findViewById<TextView>(R.id.map_detail_description)
        val pinPreview = findViewById<ImageView>(R.id.map_detail_pin)
        val viewPager = findViewById<ViewPager>(R.id.map_detail_view_pager)
        val dotIndicator = findViewById<WormDotsIndicator>(R.id.map_detail_dots)

        pinPreview.setImageBitmap(mapPin)

        title.text = marker.title

        if (marker.subtitle.isNullOrEmpty()) {
            subTitle.visibility = View.GONE
        } else {
            subTitle.text = marker.subtitle
        }

        // An empty address falls back to the coordinates. For example, latitude 40.1 and longitude
        // -75.2 display as "40.1, -75.2".
        if (marker.address != "") {
            address.text = marker.address
        } else {
            address.text = StringBuilder()
                .append(marker.latitude.toString())
                .append(", ")
                .append(marker.longitude.toString())
                .toString()
        }

        description.visibility = View.VISIBLE
        // The description is parsed as HTML. Its size comes from the "textSize" preference,
        // defaulting to 12, and the TextView float setter treats that value as sp.
        if (marker.description != "") {
            description.text = Html.fromHtml(marker.description)
            description.textSize = mAct.preferences.getInt("textSize", 12).toFloat()
        }

        dotIndicator.setViewPager(viewPager)
        dotIndicator.setDotsClickable(true)
        // A pin with no images hides both the pager and its dot indicator.
        if (marker.images.size == 0) {
            viewPager.visibility = View.GONE
            dotIndicator.visibility = View.GONE
        }

        var tags: String = ""
        mAct.updateBGToAppColor(findViewById<View>(R.id.address_header))

        // Generate our tags for the humans.
        for (tag in marker.tags) {
            // Each tag gets a bullet, with a newline before the next one. Tags [x, y] give "• x\n•
            // y". The last-tag check compares values with equals, not positions.
            tags += "\u2022 $tag" + (if (marker.tags.lastElement() == tag) "" else "\n")
        }
        // With no tags, the placeholder text is still assigned, but both the tag view and its card
        // are hidden.
        if (tags.isBlank()) {
            tags = "No tags assigned."
            findViewById<TextView>(R.id.map_detail_tags).visibility = View.GONE
            findViewById<View>(R.id.tags_card).visibility = View.GONE
        }
        findViewById<TextView>(R.id.map_detail_tags).text = tags


        // Load the map if we have it
        map?.onCreate(null)

        // Creates one page per pin image. Each page is a freshly inflated image_container view
        // that also serves as the page key, which is why isViewFromObject compares by identity.
        viewPager.adapter = object : PagerAdapter() {
            override fun instantiateItem(parent: ViewGroup, position: Int): Any {
                val inflater = LayoutInflater.from(context)
                inflater.inflate(R.layout.image_container, parent, false)!!.run {
                    visibility = View.VISIBLE
                    val image = findViewById<ImageView>(R.id.image)
                    // Glide loads each image's large URL into the page. A tap opens the image at
                    // this pager position.
                    Glide.with(mAct)
                        .load(marker.images[position].large)
                        .into(image!!)
                    image.setOnClickListener(ImageClickListener(this@MapDetailViewFragment2, position))
                    // Show the image view
                    image.visibility = View.VISIBLE
                    // PagerAdapter requires instantiateItem to add the page to the container
                    // itself.
                    parent.addView(this)
                    return this
                }
            }

            override fun getCount() = marker.images.size

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // The cast requires the root of image_container to be a FrameLayout.
                container.removeView(`object` as FrameLayout)
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view === `object`
            }

        }

        // Populate the detail list
        val contactInformation = marker.getContactInformation()
        // One row per entry from getContactInformation(), in the order that list gives.
        val list = findViewById<RecyclerView>(R.id.map_detail_list)!!
        list?.let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = object : RecyclerView.Adapter<DetailViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
                    val inflater = LayoutInflater.from(context)
                    val view = inflater.inflate(R.layout.map_detail_item2, parent, false)
                    return DetailViewHolder(view)
                }

                override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
                    // Each case below sets the icon, the title and a click listener for its data
                    // type.
                    val info = contactInformation[position]

                    // Holders are recycled, so what a row type changes (the chevron, icon, texts
                    // and card colour) is reset here before that row type changes it again.
                    holder.findViewById<View>(R.id.map_chevron).visibility = View.VISIBLE
                    holder.icon.visibility = View.VISIBLE
                    holder.name.visibility = View.VISIBLE
                    holder.detail.visibility = View.VISIBLE
                    holder.detail.setTextColor(Color.parseColor("#757575"))
                    holder.title.text = ""
                    holder.title.setTypeface(null, Typeface.NORMAL)
                    (holder.itemView as CardView).setCardBackgroundColor(holder.cardColor)

                    // Set the proper icon
                    when (info.dataType) {
                        // List items
                        OCVMap.ContactInfo.DataType.PHONE -> {
                            // Phone rows keep the empty title from the reset above and rely on the
                            // name and detail lines.
                            holder.icon.setIcon(MaterialDrawableBuilder.IconValue.PHONE)
                            holder.itemView.setOnClickListener(PhoneClickListener(this, info))
                        }
                        OCVMap.ContactInfo.DataType.EMAIL -> {
                            holder.title.text = "Email"
                            holder.icon.setIcon(MaterialDrawableBuilder.IconValue.EMAIL)
                            holder.itemView.setOnClickListener(EmailClickListener(this, info))
                        }
                        OCVMap.ContactInfo.DataType.LINK -> {
                            holder.title.text = "Website"
                            holder.icon.setIcon(MaterialDrawableBuilder.IconValue.WEB)
                            holder.itemView.setOnClickListener(LinkClickListener(this, info))
                        }
                        // Social rows show only the icon and the bold title. Name, detail and
                        // chevron are hidden.
                        OCVMap.ContactInfo.DataType.FACEBOOK -> {
                            holder.title.text = "Facebook"
                            holder.title.setTypeface(null, Typeface.BOLD)
                            holder.icon.setIcon(MaterialDrawableBuilder.IconValue.FACEBOOK)
                            holder.detail.visibility = View.GONE
                            holder.name.visibility = View.GONE
                            holder.findViewById<View>(R.id.map_chevron).visibility = View.GONE
                            holder.itemView.setOnClickListener(FacebookClickListener(this, info))
                        }
                        OCVMap.ContactInfo.DataType.TWITTER -> {
                            // A new SocialMediaDelegate is built on every bind, carrying the row's
                            // data for the Twitter action.
                            val delegate = SocialMediaDelegate(mAct, "twitterPost", "Twitter",info.data)
                            holder.title.text = "Twitter"
                            holder.title.setTypeface(null, Typeface.BOLD)
                            holder.icon.setIcon(MaterialDrawableBuilder.IconValue.TWITTER)
                            holder.detail.visibility = View.GONE
                            holder.name.visibility = View.GONE
                            holder.findViewById<View>(R.id.map_chevron).visibility = View.GONE
                            holder.itemView.setOnClickListener(TwitterClickListener(delegate))
                        }
                        else -> {
                            // Note
                            holder.icon.visibility = View.GONE
                            // Any type without its own case, HEADER included, is drawn as a note.
                            // It gets white text on the app colour and no icon or chevron.
                            holder.findViewById<View>(R.id.map_chevron).visibility = View.GONE
                            holder.detail.text = info.data
                            holder.detail.setTextColor(Color.WHITE)
                            mAct.updateBGToAppColor(holder.itemView as CardView)
                        }
                    }
                    //header doesn't have a name
                    if (info.dataType != OCVMap.ContactInfo.DataType.HEADER)
                        // Header rows never set the name text.
                        holder.name.text = info.name
                    // Runs for every type, so the detail line always shows the entry's data.
                    holder.detail.text = info.data
                }

                override fun getItemCount() = contactInformation.size
            }
        }
    }

    override fun onClick(v: View) {
    }

    override fun onResume() {
        super.onResume()
        // Passes onResume on to the MapView first, then requests the map again, because onPause
        // cleared gMap.
        if (map != null) {
            map!!.onResume()
        }
        map?.getMapAsync(this)
    }

    override fun onStart() {
        super.onStart()
        // Runs only when both the map view and a ready GoogleMap exist.
        if (gMap != null && map != null) {
            map!!.onStart()
        }
    }

    override fun onStop() {
        super.onStop()
        // The same condition as onStart. If onPause has already cleared gMap, this does not pass
        // onStop on to the MapView.
        if (gMap != null && map != null) {
            map!!.onStop()
        }
    }

    override fun onPause() {
        super.onPause()
        if (map != null) {
            map!!.onPause()
            // Clearing gMap makes it null again until the next onMapReady.
            gMap = null
        }

        if (ocvMap != null) {
            // Collects the IDs of favorited pins in pin order. For example, pins 3 and 7 favorited
            // give [3, 7]. With none favorited, an empty vector is still cached under
            // "map"/"favorites".
            val favoritedIDs = Vector<Any>()
            for (pin in ocvMap!!.pins) {
                if (pin.favorited) favoritedIDs.add(pin.pinID)
            }
            // Requires the activity's transactionCoordinator to be non-null.
            mAct.transactionCoordinator!!.cache("map", "favorites", favoritedIDs)

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (map != null) {
            // Passes the destroy call on to the MapView whenever the view was found.
            map!!.onDestroy()
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        gMap = googleMap
        // Shows a hybrid map with a single marker at the pin, animated to zoom level 16.
        gMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
        gMap?.addMarker(MarkerOptions().position(marker.position))
        gMap?.animateCamera(
            CameraUpdateFactory.newLatLngZoom(marker.position, 16.0f)
        )
    }

    /**
     * Row holder whose views are bound by id in bindViews. The adapter above reads icon, name,
     * detail and title through it.
     */
    inner class DetailViewHolder(itemView: View) : BaseViewHolder(itemView) {
        override fun bindViews() {
            icon = findViewById(R.id.map_detail_icon)
            detail = findViewById(R.id.map_text_content)
            name = findViewById(R.id.map_text_title)
            title = findViewById(R.id.map_detail_header)
        }

        lateinit var icon: MaterialIconView
        lateinit var name: TextView
        lateinit var detail: TextView
        lateinit var title: TextView
        /** The card's colour as inflated, before a note row colours it. */
        val cardColor = (itemView as CardView).cardBackgroundColor
    }

    companion object {
        /**
         * Creates the fragment, gives it the coordinator activity, and stores the args as a
         * Serializable under "args".
         */
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag = MapDetailViewFragment2()
            frag.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            frag.setArguments(bundle)
            return frag
        }
    }
}
