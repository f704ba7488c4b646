package com.norvario.core.features.map_2

import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.models.OCVMap

/**
 * Opens the pin's Facebook page.
 */
class FacebookClickListener(adapter: RecyclerView.Adapter<*>, info: OCVMap.ContactInfo) : ContactClickListener("facebook", info)
