/*
 * Adds an ocvMap property to every OCVFragment, read from its arguments, and builds the search
 * dialog for map and list pages. Each control writes its value into that OCVMap as soon as it
 * changes. "Search" then filters the pins through the map page's pinDoesMatchFilter, and "Clear"
 * resets every criterion. Both end in show, which closes the dialog and redraws the map page and
 * each list page among the sibling fragments.
 */
package com.norvario.core.features.map_2

import android.app.DatePickerDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.norvario.core.R
import com.norvario.core.base.OCVFragment
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.OCVMap
import java.text.DateFormat
import java.util.Calendar
import java.util.Vector
import kotlin.reflect.KMutableProperty1

/** The map shown by a map or list page (its "ocvMap" argument). */
val OCVFragment.ocvMap: OCVMap
    get() = arguments["ocvMap"] as OCVMap

/**
 * The search of a map or list page: text, favorites, pin types, tags, the primary filters and the
 * secondary ones of those checked, and a date range when pins have dates. "Search" keeps the
 * matching pins as the map's filteredPins and shows them on the map and list pages; "Clear" shows
 * every pin again.
 */
class SearchClickListener(val fragment: OCVFragment, button: View) : View.OnClickListener {
    /**
     * The pages are the fragments held by the parent's child fragment manager; with no parent,
     * only this fragment is used.
     */
    private val pages get() = fragment.parentFragment?.childFragmentManager?.fragments ?: listOf(fragment)
    /**
     * One of the pages must be a MapViewFragment2, because first() throws NoSuchElementException
     * on an empty result.
     */
    private val mapPage get() = pages.filterIsInstance<MapViewFragment2>().first()

    override fun onClick(v: View) {
        val ocvMap = fragment.ocvMap
        val view = LayoutInflater.from(fragment.mAct).inflate(R.layout.map_search, null)
        // The text box starts from the map's current text filter.
        view.findViewById<EditText>(R.id.map_search_text)!!.apply {
            setText(ocvMap.filter)
            addTextChangedListener(SearchTextWatcher(this@SearchClickListener))
        }
        view.findViewById<CheckBox>(R.id.map_search_favorites)!!.apply {
            isChecked = ocvMap.searchFavorites
            setOnCheckedChangeListener { _, checked -> ocvMap.searchFavorites = checked }
        }
        fill(view.findViewById(R.id.map_search_types)!!, ocvMap.pinTypes.values.sortedBy { it.name }, OCVMap.PinType::name, OCVMap.PinType::checked)
        fill(view.findViewById(R.id.map_search_tags)!!, ocvMap.tags, OCVMap.Tag::name, OCVMap.Tag::checked)
        val secondary = view.findViewById<LinearLayout>(R.id.map_search_secondary)!!
        // Rebuilds the secondary box from getSecondaryFilters, the secondary filters of the
        // primary filters that are checked.
        val showSecondary = { fill(secondary, ocvMap.getSecondaryFilters(), OCVMap.Filter::name, OCVMap.Filter::checked) }
        // Passing showSecondary as the callback redraws the secondary section each time a primary
        // box is toggled.
        fill(view.findViewById(R.id.map_search_primary)!!, ocvMap.filters, OCVMap.Filter::name, OCVMap.Filter::checked, showSecondary)
        // Draws the secondary section once for the primary filters already checked when the dialog
        // opens.
        showSecondary()
        if (ocvMap.filters.isNotEmpty()) {
            view.findViewById<TextView>(R.id.map_search_primary_title)!!.text = OCVMap.Filter.primaryTitle
            view.findViewById<TextView>(R.id.map_search_secondary_title)!!.text = OCVMap.Filter.secondaryTitle
        }
        // The date row is shown only when the map page uses date filtering.
        view.findViewById<View>(R.id.map_search_dates)!!.visibility = if (mapPage.useDateFiltering) View.VISIBLE else View.GONE
        // The "from" date is taken at the start of its day. A maxDate of 0 means no end date, so
        // it is raised to Long.MAX_VALUE to leave the range open above.
        date(view.findViewById(R.id.map_search_from)!!, ocvMap.minDate, 0) { ocvMap.minDate = it; if (ocvMap.maxDate == 0L) ocvMap.maxDate = Long.MAX_VALUE }
        // Adding 86399 seconds (23:59:59) makes the chosen end day count in full.
        date(view.findViewById(R.id.map_search_to)!!, ocvMap.maxDate, 86399) { ocvMap.maxDate = it }
        view.findViewById<Button>(R.id.map_search_apply)!!.setOnClickListener {
            // The checked tags, types and secondary filters are matched by name.
            val tags = ArrayList(ocvMap.tags.filter { it.checked }.map { it.name })
            val types = ArrayList(ocvMap.pinTypes.values.filter { it.checked }.map { it.name })
            val cities = ArrayList(ocvMap.getSecondaryFilters().filter { it.checked }.map { it.name })
            // The result is stored as filteredPins, and filtering is set so the map can tell that
            // a search is in force.
            ocvMap.filteredPins = Vector(ocvMap.pins.filter { mapPage.pinDoesMatchFilter(it, ocvMap.filter, tags, types, cities) })
            ocvMap.filtering = true
            show(ocvMap.filteredPins!!)
        }
        view.findViewById<Button>(R.id.map_search_clear)!!.setOnClickListener {
            // Clears every criterion, including the secondary filters of each primary filter, then
            // shows all pins again with filtering off.
            ocvMap.pinTypes.values.forEach { it.checked = false }
            ocvMap.tags.forEach { it.checked = false }
            ocvMap.filters.forEach { f -> f.checked = false; f.filterSecondary.forEach { it.checked = false } }
            ocvMap.filter = ""
            ocvMap.searchFavorites = false
            ocvMap.minDate = 0
            ocvMap.maxDate = 0
            ocvMap.filtering = false
            ocvMap.filteredPins = null
            show(ocvMap.pins)
        }
        fragment.mAct.updateBGToAppColor(view.findViewById(R.id.map_search_apply)!!)
        OCVDialog.createDialog(fragment.mAct, "Search", view)
    }

    /**
     * Closes the dialog and redraws every page with the given pins.
     */
    private fun show(pins: Vector<OCVMap.Pin>) {
        OCVDialog.dismiss()
        // The map is redrawn only once it is ready; gMap stays null until then.
        mapPage.gMap?.let {
            it.clear()
            mapPage.setUpClusterer(it, pins)
        }
        // Each list page among the siblings rebuilds its list from the same pins.
        pages.filterIsInstance<MapListFragment2>().forEach { it.setupRecyclerViewWithPins(pins) }
    }

    /** One check box per item, bound to its checked flag; the section is hidden when empty. */
    private fun <T> fill(box: LinearLayout, items: List<T>, name: KMutableProperty1<T, String>, checked: KMutableProperty1<T, Boolean>, then: () -> Unit = {}) {
        // Removing the old boxes first lets the secondary section be filled again without adding
        // duplicates.
        box.removeAllViews()
        (box.parent as View).visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        for (item in items) box.addView(CheckBox(box.context).apply {
            text = name.get(item)
            isChecked = checked.get(item)
            // Each toggle writes through the property to its item, then runs the callback.
            setOnCheckedChangeListener { _, c -> checked.set(item, c); then() }
        })
    }

    /** A date button: picks a day and reports it in epoch seconds, plus offset (seconds into the day). */
    private fun date(button: Button, seconds: Long, offset: Int, set: (Long) -> Unit) {
        val day = Calendar.getInstance()
        // The values 0 and Long.MAX_VALUE mean the date is not set, so the button keeps its
        // default label.
        if (seconds != 0L && seconds != Long.MAX_VALUE) {
            day.timeInMillis = seconds * 1000
            button.text = DateFormat.getDateInstance().format(day.time)
        }
        // The picker opens on the stored day, or on today if none is set.
        button.setOnClickListener {
            DatePickerDialog(fragment.mAct, { _, y, m, d ->
                day.set(y, m, d, 0, 0, 0)
                button.text = DateFormat.getDateInstance().format(day.time)
                set(day.timeInMillis / 1000 + offset)
            }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show()
        }
    }
}
