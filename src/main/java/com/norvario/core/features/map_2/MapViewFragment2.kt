/*
 * Shows an OCVMap's pins on a Google map, grouped by a single ClusterManager, with controls to
 * switch map type, center on the user, fade a weather radar overlay, search, show a legend and
 * drop pins. onViewInflated reads the map and its pins from the arguments and requests the map;
 * once the GoogleMap arrives, setUpClusterer hands pins to addItems, which fits the camera to
 * them. gMap is nulled on pause and fetched again on resume, and initialized, set by addItems and
 * cleared on stop, gates the redraw in setUserVisibleHint. del is filled by the drop-pin flow and
 * consumed in onActivityResult, and the pinDoesMatch methods filter pins against the map's search
 * settings.
 */
package com.norvario.core.features.map_2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.util.TypedValue
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.widget.Autocomplete
import com.google.maps.android.clustering.ClusterManager
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.models.OCVMap
import com.norvario.core.models.OCVMap.Pin
import com.norvario.core.runners.ManifestActionRunner
import com.norvario.core.utility.OCVArgs
import java.util.LinkedHashMap
import java.util.Vector
import net.steamcrafted.materialiconlib.MaterialDrawableBuilder
import net.steamcrafted.materialiconlib.MaterialIconView

class MapViewFragment2 : OCVFragment(), OnMapReadyCallback {
    /**
     * Null from onPause until onMapReady supplies the map again.
     */
    var gMap: GoogleMap? = null
    var radar: ImageView? = null
    lateinit var ocvMap: OCVMap
    var useDateFiltering = false
    var nightMode = false
    /**
     * Must be assigned before an autocomplete result arrives; onActivityResult reads it and
     * catches the failure if it is unset.
     */
    lateinit var del: (LatLng) -> Unit
    var markers = Vector<Pin>()
    /**
     * Holds the pins placed by the most recent addItems, those not at 0,0.
     */
    private val results = Vector<Pin>()
    private var map: MapView? = null
    private var latLngBound: LatLngBounds? = null
    private var initialized = false
    private var markerMap: MutableMap<Marker, Pin?> = LinkedHashMap()
    private var radarToggle = false
    private var clusterManager: ClusterManager<Pin>? = null
    private var firstRun = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance and its fields, such as markers and clusterManager, across
        // configuration changes.
        retainInstance = true
    }

    override fun onResume() {
        super.onResume()
        map?.onResume()
        // onPause dropped gMap, so the map is requested again and onMapReady restores it.
        map?.getMapAsync(this)
        radar?.alpha = 0f
    }

    override fun onStart() {
        super.onStart()
        map?.onStart()
    }

    override fun onStop() {
        super.onStop()
        map?.onStop()
        // Blocks setUserVisibleHint from redrawing until addItems has fit the camera again.
        initialized = false
    }

    override fun onPause() {
        super.onPause()
        map?.onPause()
        gMap = null
    }

    override fun onDestroy() {
        super.onDestroy()
        map?.onDestroy()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && initialized && gMap != null && map != null) {
            // The full pin list is used only when no filter is on and no filtered list exists;
            // otherwise filteredPins is drawn.
            if (!ocvMap.filtering && ocvMap.filteredPins == null) {
                setUpClusterer(gMap, ocvMap.pins)
            } else {
                setUpClusterer(gMap, ocvMap.filteredPins!!)
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        gMap = googleMap
        val coordinator = mAct!!.permissionCoordinator
        // Map layers and pin drawing happen only when requestLocationPermissions returns true,
        // which is why MissingPermission is suppressed; otherwise this method only finishes
        // loading.
        if (coordinator.requestLocationPermissions()) {
            gMap!!.isIndoorEnabled = true
            gMap!!.isBuildingsEnabled = true
            gMap!!.isMyLocationEnabled = true
            // Clustering waits for the map to load because addItems calls newLatLngBounds without
            // a size, which needs the map to have been laid out.
            gMap!!.setOnMapLoadedCallback {
                if (ocvMap.filtering && ocvMap.filteredPins != null) {
                    setUpClusterer(gMap!!, ocvMap.filteredPins!!)
                } else {
                    setUpClusterer(gMap!!, markers)
                }
            }
        }
        finishLoading()
    }

    fun openDetail(mapMarker: Pin) {
        var shouldStartFeature = false
        var featureID = ""
        if (mapMarker.extras != null) {
            // The loop does not stop at the first match, so the last "featureID" extra wins:
            // extras featureID=a then featureID=b run feature b.
            for (e in mapMarker.extras!!) {
                if (e.name == "featureID") {
                    shouldStartFeature = true
                    featureID = e.value
                }
            }
        }
        if (shouldStartFeature) {
            // Feature pins need the host to be a ManifestActivity; the cast fails for any other
            // activity.
            val activity = mAct as ManifestActivity
            val manifest = activity.manifest
            val runner = ManifestActionRunner.getInstance(mAct)
            runner.runFeature(manifest, manifest.features[featureID], OCVDialog.currentDialog)
        } else {
            // Pins without a featureID open a detail fragment that gets both the pin and the whole
            // map.
            mAct!!.fragmentCoordinator.newFragment(
                MapDetailViewFragment2.newInstance(
                    OCVArgs(
                        Pair<String, Any?>("item", mapMarker), Pair<String, Any>("map", ocvMap)
                    ),
                    mAct!!
                )
            )
        }
    }

    @SuppressLint("MissingPermission")
    private fun setUpMap(gMap: GoogleMap?, mapMarkers: Vector<Pin>?) {
        gMap!!.uiSettings!!.isMyLocationButtonEnabled = false
        gMap.setOnCameraIdleListener(CameraIdleListener(this))
        gMap.setOnMarkerClickListener { marker ->
            val pin = markerMap[marker]
            openDetail(pin!!)
            false
        }
        addItems(mapMarkers)
    }

    /**
     * One ClusterManager is created and reused; each call replaces its items and attaches a new
     * renderer. Camera idle and click events are routed to the manager so it re-clusters and
     * dispatches item clicks; camera idle also reloads the radar.
     */
    fun setUpClusterer(gMap: GoogleMap?, mapMarkers: Vector<Pin>?) {
        if (clusterManager == null) {
            // Created only on the first call, bound to the activity and to the map passed then.
            clusterManager = ClusterManager(mAct, gMap)
        }
        // Items are replaced before the renderer is attached, so the renderer takes the new set.
        addItems(mapMarkers)
        val renderer =
            MapClusterRenderer(context!!, gMap!!, clusterManager!!, ocvMap)
        val subtypes = arguments["subtypes"] as ArrayList<String>?
        if (subtypes != null && subtypes.contains("noClustering")) {
            renderer.useClustering(false)
        }
        clusterManager?.renderer = renderer
        gMap.setOnInfoWindowClickListener(clusterManager)
        val radarListener = CameraIdleListener(this)
        // GoogleMap keeps one camera-idle listener, so the manager's re-clustering and the radar
        // reload share one lambda instead of replacing each other.
        gMap.setOnCameraIdleListener { clusterManager?.onCameraIdle(); radarListener.onCameraIdle() }
        gMap.setOnMarkerClickListener(clusterManager)
        // Returning false leaves the click unconsumed, so the map's default marker handling still
        // runs; user-generated pins open nothing.
        clusterManager?.setOnClusterItemClickListener { pin: Pin? ->
            if (pin != null && pin.pinTypeName != "userGenerated") {
                openDetail(pin)
            }
            false
        }
        clusterManager?.setOnClusterItemInfoWindowClickListener { pin: Pin? ->
            if (pin != null && pin.pinTypeName != "userGenerated") {
                openDetail(pin)
            }
        }
    }

    private fun addItems(mapMarkers: Vector<Pin>?) {
        if (clusterManager != null) {
            // Every call starts from an empty manager, so each list passed in replaces the
            // previous one.
            clusterManager!!.clearItems()
        }
        val builder = LatLngBounds.Builder()
        var noEmptyPins = 0
        results.clear()
        // mapMarkers must be non-null; a pin is skipped only when both coordinates are 0, so 0,5
        // is kept.
        for (mapMarker in mapMarkers!!) {
            // Pins at 0,0 have no real location
            if (mapMarker.latitude == 0.0 && mapMarker.longitude == 0.0) {
                continue
            }
            builder.include(mapMarker.position)
            noEmptyPins++
            results.add(mapMarker)
            // Without a manager, pins still count toward the bounds but are not drawn.
            if (clusterManager != null) {
                clusterManager!!.addItem(mapMarker)
            }
        }
        // Example: pins at 10,20, 0,0 and 12,22 give a count of 2 and bounds from 10,20 to 12,22;
        // with no kept pins the camera and initialized stay as they were.
        if (noEmptyPins > 0 && gMap != null) {
            val bounds = builder.build()
            // With firstRun set the camera jumps to the bounds; otherwise it animates there,
            // padding 0 in both cases.
            if (firstRun) {
                gMap!!.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0))
            } else {
                gMap!!.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0))
            }
            latLngBound = bounds
            initialized = true
        }
    }

    @SuppressLint("MissingPermission", "SimpleDateFormat")
    override fun onViewInflated() {
        Places.initialize(mAct!!, "YOUR_PLACES_API_KEY")
        Places.createClient(mAct!!)
        map = findViewById(R.id.map_view)
        radar = findViewById(R.id.weather_radar_gif)
        mAct!!.updateBGToAppColor(findViewById(R.id.buttonbar))
        mAct!!.updateBGToAppColor(findViewById(R.id.weather_transparency_bar))
        mAct!!.updateBGToAppColor(findViewById(R.id.weather_button))
        val weatherButton =
            findViewById<MaterialIconView>(R.id.weather_button)
        val weatherFade = findViewById<SeekBar>(R.id.weather_transparency_bar)
        val layerButton = findViewById<MaterialIconView>(R.id.layerbutton)
        val myLocationButton = findViewById<MaterialIconView>(R.id.near_me)
        val dropPin = findViewById<MaterialIconView>(R.id.droppin)
        val search = findViewById<MaterialIconView>(R.id.searchbutton)
        val legend = findViewById<MaterialIconView>(R.id.legendbutton)
        val typedValue = TypedValue()
        // The theme's foregroundColor attribute supplies the tint applied to every toolbar icon.
        mAct!!.theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
        val color = typedValue.data
        layerButton.setColor(color)
        myLocationButton.setColor(color)
        dropPin.setColor(color)
        search.setColor(color)
        legend.setColor(color)
        weatherButton.setColor(color)
        arguments?.let { it ->
            ocvMap = it["ocvMap"] as OCVMap
            markers = ocvMap.pins
            for (pin in markers) {
                // Date filtering turns on as soon as any pin has both a start and an end date.
                if (pin.startDate != 0L && pin.endDate != 0L) {
                    useDateFiltering = true
                }
            }
        }
        // MapView needs its lifecycle calls forwarded; a null bundle restores no saved map state.
        map?.onCreate(null)
        if (!ocvMap.showsWeatherRadar) {
            weatherButton.visibility = View.GONE
        }
        map?.getMapAsync(InflatedMapReadyCallback(this))
        layerButton.setOnClickListener {
            gMap?.let {
                // Normal switches to hybrid; any other type, satellite included, goes back to
                // normal.
                if (gMap?.mapType == GoogleMap.MAP_TYPE_NORMAL) {
                    gMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
                } else {
                    gMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
                }
            }
        }
        myLocationButton.setOnClickListener {
            mAct!!.locationCoordinator.getLocation()
            val permHelp = mAct!!.permissionCoordinator
            // 42 is the request code for the forced permission prompt; the location is read only
            // when it returns true.
            if (permHelp.requestPermissionWithForce(42)) {
                val locationHelper = mAct!!.locationCoordinator
                if (locationHelper.latLon != null) {
                    val latLng =
                        LatLng(
                            mAct!!.locationCoordinator.latLon!!.first!!.toDouble(),
                            mAct!!.locationCoordinator.latLon!!.second!!.toDouble()
                        )
                    gMap?.animateCamera(CameraUpdateFactory.newLatLng(latLng))
                } else {
                    Toast.makeText(context, "Couldn't get your location!", Toast.LENGTH_LONG)
                        .show()
                }
            }
        }
        weatherButton.setOnClickListener {
            val fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in)
            val fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out)
            if (!radarToggle) {
                weatherFade.visibility = View.VISIBLE
                // Progress 50 matches radar alpha .5, since the seek bar listener sets alpha to
                // progress divided by 100.
                weatherFade.alpha = .7f
                weatherFade.startAnimation(fadeIn)
                weatherFade.progress = 50
                radar?.alpha = .5f
                radarToggle = true
                weatherButton.setIcon(
                    MaterialDrawableBuilder.IconValue.CLOUD
                )
            } else {
                weatherFade.startAnimation(fadeOut)
                weatherFade.visibility = View.INVISIBLE
                radar?.alpha = 0f
                radarToggle = false
                weatherButton.setIcon(
                    MaterialDrawableBuilder.IconValue.WEATHER_CLOUDY
                )
            }
        }
        weatherFade.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (radar != null) {
                    // Example: dragging to 70 sets the radar alpha to 0.7, and 0 hides it.
                    radar!!.alpha = progress.toFloat() / 100f
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        search.setOnClickListener(SearchClickListener(this, search))
        legend.setOnClickListener(LegendClickListener(this))
        // Runs only if a map is already held at inflation, centering the camera on the region in
        // view.
        gMap?.let {
            val visibleRegion = gMap!!.projection.visibleRegion
            val bounds = visibleRegion.latLngBounds
            gMap!!.animateCamera(CameraUpdateFactory.newLatLng(bounds.center))
        }
        dropPin.setOnClickListener(DropPinClickListener(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any request code with RESULT_OK is read as an autocomplete result; null data, a missing
        // latLng or an unset del throw inside the try and are only logged.
        if (resultCode == Activity.RESULT_OK) {
            try {
                val place = Autocomplete.getPlaceFromIntent(data!!)
                del(place.latLng!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun getRadarUrl(bounds: LatLngBounds): String {
        // The bounds' north-east corner gives the max latitude and longitude and the south-west
        // corner the min; width and height are a quarter of the map view, e.g. 1080x1920 pixels
        // gives 270 and 480.
        return ("http://radblast.wunderground.com/cgi-bin/radar/WUNIDS_composite?maxlat="
                + bounds.northeast.latitude + "&maxlon=" + bounds.northeast.longitude + "&minlat="
                + bounds.southwest.latitude + "&minlon=" + bounds.southwest.longitude
                + "&rainsnow=1&" + "smooth=1&" + "frame=0&" + "num=10&" + "alpha=0.5&"
                + "delay=30&" + "cors=1&" + "theext=.gif&"
                + "nodebug=1&" + "png=0&" + "min=1&"
                + "noclutter=1&" + "radar_bitmap=1&" + "noclutter_mask=1&" + "brand=wundermap&"
                + "reproj.automerc=1&" + "width=" + map?.let { it.width / 4 } + "&" + "height="
                + map?.let { it.height / 4 } + "&" + "timelabel=1"
                + "&" + "timelabel.x=10" + "&" + "timelabel.y=20")
    }

    fun pinDoesMatchFilter(
        pin: Pin,
        searchText: String?,
        tags: ArrayList<String>,
        pinTypes: ArrayList<String>,
        cityNames: ArrayList<String>
    ): Boolean {
        // With favorites-only search on, an unfavorited pin fails at once; otherwise all five
        // checks must pass, stopping at the first that fails.
        return if ((ocvMap.searchFavorites && !pin.favorited)) {
            false
        } else pinDoesMatchSearchText(
            pin,
            searchText
        ) && pinDoesMatchTags(pin, tags) &&
                pinDoesMatchTypes(pin, pinTypes) && pinDoesMatchCities(
            pin,
            cityNames
        ) && pinDoesMatchDateRange(pin)
    }

    private fun pinDoesMatchSearchText(pin: Pin, searchText: String?): Boolean {
        // Null or empty text matches every pin.
        if (searchText == null || searchText!!.length == 0) {
            return true
        }
        // Case-insensitive substring match on name, then address, then description; the first hit
        // stops the check, and any field reached must be non-null.
        return (pin.name!!.contains(searchText, ignoreCase = true) || pin.address!!.contains(
            searchText,
            ignoreCase = true
        )
                || pin.description!!.contains(searchText, ignoreCase = true))
    }

    private fun pinDoesMatchTags(pin: Pin, tags: ArrayList<String>): Boolean {
        // No selected tags matches every pin; otherwise one shared tag is enough, e.g. ["park"]
        // matches pin tags ["pool","park"], and pin.tags must then be non-null.
        if (tags.isEmpty()) {
            return true
        }
        for (pinTag in pin.tags!!) {
            if (tags.contains(pinTag)) {
                return true
            }
        }
        return false
    }

    private fun pinDoesMatchTypes(pin: Pin, pinTypes: ArrayList<String>): Boolean {
        // Exact, case-sensitive match on the pin's type name; an empty list matches all.
        return if (pinTypes.isEmpty()) {
            true
        } else pinTypes.contains(pin.pinTypeName)
    }

    private fun pinDoesMatchCities(pin: Pin, cityNames: ArrayList<String>): Boolean {
        // Cities are compared against the pin's secondaryFilter; an empty list matches all.
        return if (cityNames.isEmpty()) {
            true
        } else cityNames.contains(pin.secondaryFilter)
    }

    private fun pinDoesMatchDateRange(pin: Pin): Boolean {
        // Both bounds at 0 mean no date filter is set.
        if (ocvMap.minDate == 0L && ocvMap.maxDate == 0L) {
            return true
        }
        // The pin's whole span must lie inside the range, inclusive: with 100 to 200, a pin from
        // 120 to 180 passes and 90 to 180 fails.
        return if (pin.startDate >= ocvMap.minDate && pin.endDate <= ocvMap.maxDate) {
            true
        } else false
    }

    override fun onDestroyOptionsMenu() {
        setMenuVisibility(false)
    }

    override fun onDestroyView() {
        // The menu is hidden before the base class tears down the view.
        onDestroyOptionsMenu()
        super.onDestroyView()
    }

    override fun setLayoutID() {
        // The base class inflates the layout named here.
        layoutID = R.layout.map_frag2
    }

    override fun onClick(v: View) {}

    private class MapSearchResultViewHolder(view: View) : BaseViewHolder(
        view
    ) {
        lateinit var title: TextView
        lateinit var snippet: TextView
        /**
         * The lateinit fields are set only here, so they must not be read before bindViews runs.
         */
        override fun bindViews() {
            title = findViewById(R.id.map_search_item_title)
            snippet = findViewById(R.id.map_search_item_snippet)
        }
    }

    inner class LegendViewHolder(itemView: View) : BaseViewHolder(
        itemView
    ) {
        lateinit var name: TextView
        lateinit var icon: ImageView
        /**
         * icon and name stay unset until bindViews runs.
         */
        override fun bindViews() {
            icon = findViewById(R.id.legend_pin_icon)
            name = findViewById(R.id.legend_pin_name)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment: BaseFragment =
                MapViewFragment2()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            // The args object goes into the bundle under "args" as a Serializable, so OCVArgs and
            // its contents must be serializable.
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
