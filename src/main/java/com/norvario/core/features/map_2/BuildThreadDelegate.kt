/*
 * Takes the result of the background map load and stores its first map on the fragment. It then
 * flags the pins that the cache lists as favorites and binds the pager, while a null result or an
 * error becomes a toast.
 */
package com.norvario.core.features.map_2

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.error.OCVLog
import com.norvario.core.models.OCVMap
import com.norvario.core.transactions.ReturnDelegate

import java.util.Vector

class BuildThreadDelegate(private val thread: BuildThread): ReturnDelegate<Vector<OCVMap>> {
    override fun error(error: String) {
        thread.fragment.mAct.displayToast(error)
    }

    /**
     * Only index 0 is read, so a non-null result must hold at least one map.
     */
    override fun receive(value: Vector<OCVMap>?) {
        if (value != null) {
            thread.fragment.ocvMap = value[0]

            markFavorites(thread.fragment.mAct, value[0])

            thread.fragment.bind()
        } else {
            error("Could not load map, check internet connection and try again.")
        }
    }

    companion object {
        @JvmStatic
        fun markFavorites(act: CoordinatorActivity, map: OCVMap) {
            try {
                @Suppress("UNCHECKED_CAST")
                val favorites = act.transactionCoordinator.load("map", "favorites") as Vector<String>

                // Each cached ID flags only the first pin with that pinID, and other pins keep
                // their current favorited value.
                for (favorite in favorites) {
                    for (pin in map.pins) {
                        if (favorite == pin.pinID) {
                            pin.favorited = true
                            break
                        }
                    }
                }
            } catch (e: Exception) {
                OCVLog.d("OCV - Caching Error", "No favorites cached, leaving all as unfavorited")
            }
        }
    }
}
