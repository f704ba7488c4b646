package com.norvario.core.features.map_2

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.models.OCVMap
import com.norvario.core.models.OCVMap.PinType
import java.util.Vector

/**
 * Legend list with one row per PinType, showing its name and marker bitmap. Context, recycler and
 * items must be non-null.
 */
class LegendAdapter(
    private val owner: LegendClickListener,
    private val recyclerView: RecyclerView,
    context: Context?,
    recycler: RecyclerView?,
    items: Vector<PinType>?,
    layoutId: Int
) :
    BaseAdapter<MapViewFragment2.LegendViewHolder, PinType>(
        context!!,
        recycler!!,
        items!!,
        layoutId
    ) {
    override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): MapViewFragment2.LegendViewHolder {
        // LegendViewHolder is an inner class, so it must be created through the owning fragment
        // instance.
        return owner.fragment.LegendViewHolder(getView(parent))
    }

    override fun onBind(holder: MapViewFragment2.LegendViewHolder, pinType: PinType, position: Int) {
        val icon = holder.icon
        val name = holder.name
        name.text = pinType.name
        icon.setImageBitmap(
            OCVMap.PinType.Companion.getMarker(
                pinType,
                owner.fragment.resources
            )
        )
    }
}
