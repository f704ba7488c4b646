package com.norvario.core.features.map_2

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.models.OCVMap

import java.util.Vector

class LegendAdapter(
    private val owner: ZoomClickListener,
    private val listView: RecyclerView,
    context: Context?,
    recyclerView: RecyclerView,
    items: Vector<OCVMap.PinType>,
    idResource: Int
) : BaseAdapter<MapListFragment2.LegendViewHolder, OCVMap.PinType>(
    context,
    recyclerView,
    items,
    idResource
) {
    override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): MapListFragment2.LegendViewHolder {
        // LegendViewHolder is an inner class, so it is created through the owning fragment
        // instance.
        return owner.fragment.LegendViewHolder(getView(parent))
    }

    override fun onBind(holder: MapListFragment2.LegendViewHolder, item: OCVMap.PinType, position: Int) {
        val name = holder.name
        val icon = holder.icon
        name.text = item.name
        // Uses the same marker lookup as the list rows, so each legend icon matches its pins.
        icon.setImageBitmap(OCVMap.PinType.getMarker(item, owner.fragment.resources))
    }
}
