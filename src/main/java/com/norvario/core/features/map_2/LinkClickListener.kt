package com.norvario.core.features.map_2

import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.models.OCVMap

/**
 * Opens the pin's link.
 */
class LinkClickListener(adapter: RecyclerView.Adapter<*>, info: OCVMap.ContactInfo) : ContactClickListener("website", info)
