/*
 * Builds the legend of the list page's pin types in a new RecyclerView and shows it in a dialog
 * titled "Legend".
 */
package com.norvario.core.features.map_2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.R
import com.norvario.core.dialog.OCVDialog
import java.util.Vector

/**
 * The list page's legend button: shows each pin type's marker and name.
 */
class ZoomClickListener(val fragment: MapListFragment2) : View.OnClickListener {
    override fun onClick(v: View) {
        val legend = RecyclerView(fragment.mAct)
        // The types are sorted by name, so the legend is alphabetical.
        LegendAdapter(this, legend, fragment.mAct, legend, Vector(fragment.ocvMap.pinTypes.values.sortedBy { it.name }), R.layout.map_legend_item)
        OCVDialog.createDialog(fragment.mAct, "Legend", legend)
    }
}
