/*
 * One map marker for clustering, whose ClusterItem methods report name as title, address as
 * snippet, and latitude and longitude as position.
 */
package com.norvario.core.models

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import java.io.Serializable
import java.util.Vector

class OffenderWatchPin : Serializable, ClusterItem {
    
    var latitude   = 0.0
    
    var longitude  = 0.0
    
    var name       = ""
    
    var subtitle   = ""
    
    var address    = ""
    
    var content    = ""
    
    var images     = Vector<String>()
    
    override fun getSnippet(): String {
        return address
    }
    
    override fun getTitle(): String {
        return name
    }
    
    /**
     * Builds a new LatLng on each call, so later edits to latitude or longitude show up in the
     * next call.
     */
    override fun getPosition(): LatLng {
        return LatLng(latitude, longitude)
    }
}
