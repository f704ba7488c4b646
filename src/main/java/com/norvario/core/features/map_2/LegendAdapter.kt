/*
 * Builds the map legend, one row per pin type. Both public constructors take the fragment from a
 * click listener and pass it to the private constructor, which hands the rest to BaseAdapter. The
 * fragment's class decides which LegendViewHolder is created. The holder's class then decides
 * where onBind writes the name and the marker bitmap.
 */
package com.norvario.core.features.map_2

import android.content.Context
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.models.OCVMap

import java.util.Vector

/**
 * Legend list with one row per PinType, showing its name and marker bitmap, for the list page
 * (ZoomClickListener) or the map page (LegendClickListener). Context, recycler and items must be
 * non-null.
 */
class LegendAdapter private constructor(
    private val fragment: Fragment,
    context: Context?,
    recyclerView: RecyclerView?,
    items: Vector<OCVMap.PinType>?,
    idResource: Int
) : BaseAdapter<BaseViewHolder, OCVMap.PinType>(
    context!!,
    recyclerView!!,
    items!!,
    idResource
) {
    /**
     * The listener's fragment is what later selects the holder class, so each constructor must be
     * given a listener whose fragment is a MapListFragment2 or a MapViewFragment2.
     */
    constructor(owner: ZoomClickListener, listView: RecyclerView, context: Context?, recyclerView: RecyclerView, items: Vector<OCVMap.PinType>, idResource: Int) :
        this(owner.fragment, context, recyclerView, items, idResource)

    constructor(owner: LegendClickListener, listView: RecyclerView, context: Context?, recyclerView: RecyclerView?, items: Vector<OCVMap.PinType>?, idResource: Int) :
        this(owner.fragment, context, recyclerView, items, idResource)

    override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Any fragment that is not a MapListFragment2 is cast to MapViewFragment2, so a third
        // fragment type would throw ClassCastException here.
        return if (fragment is MapListFragment2) fragment.LegendViewHolder(getView(parent))
        else (fragment as MapViewFragment2).LegendViewHolder(getView(parent))
    }

    override fun onBind(holder: BaseViewHolder, item: OCVMap.PinType, position: Int) {
        // The holder class matches the one made in instantiateViewHolder, so the same test picks
        // the fields in both lines.
        val name = if (holder is MapListFragment2.LegendViewHolder) holder.name else (holder as MapViewFragment2.LegendViewHolder).name
        val icon = if (holder is MapListFragment2.LegendViewHolder) holder.icon else (holder as MapViewFragment2.LegendViewHolder).icon
        name.text = item.name
        // The bitmap comes from the pin type through getMarker, using the owning fragment's
        // resources.
        icon.setImageBitmap(OCVMap.PinType.getMarker(item, fragment.resources))
    }
}
