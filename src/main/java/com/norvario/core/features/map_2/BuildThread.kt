package com.norvario.core.features.map_2

import com.norvario.core.parsers.KotlinMapParser

/**
 * Loads the map feed of the fragment's "feed" argument; BuildThreadDelegate hands the result back.
 */
class BuildThread(val fragment: MapFragment2) : Runnable {
    override fun run() {
        KotlinMapParser.parse(BuildThreadDelegate(this), fragment.arguments["feed"] as String)
    }
}
