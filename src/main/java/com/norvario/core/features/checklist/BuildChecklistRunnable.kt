package com.norvario.core.features.checklist

import com.norvario.core.parsers.OCVChecklistParser

/**
 * Loads the checklist feed of the fragment; ChecklistLoadReceiver shows it.
 */
class BuildChecklistRunnable(val fragment: OCVChecklistFragment) : Runnable {

    override fun run() {
        OCVChecklistParser.parse(ChecklistLoadReceiver(this), fragment.arguments["feed"] as String)
    }
}
