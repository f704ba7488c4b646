package com.norvario.core.features.map_2

import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.models.OCVMap

/**
 * Calls the pin's phone number.
 */
class PhoneClickListener(adapter: RecyclerView.Adapter<*>, info: OCVMap.ContactInfo) : ContactClickListener("phone", info)
