package com.norvario.core.features.map_2

import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.models.OCVMap

/**
 * Writes an e-mail to the pin's address.
 */
class EmailClickListener(adapter: RecyclerView.Adapter<*>, info: OCVMap.ContactInfo) : ContactClickListener("email", info)
