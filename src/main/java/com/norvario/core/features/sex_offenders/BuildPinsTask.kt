package com.norvario.core.features.sex_offenders

import com.norvario.core.parsers.OffenderWatchParser

/**
 * Loads the offender feed of the fragment's "feed" argument; SexOffendersPinsDelegate hands the
 * county and the offenders back.
 */
class BuildPinsTask(val fragment: SexOffendersFragment) : Runnable {
    override fun run() {
        OffenderWatchParser.parse(SexOffendersPinsDelegate(this), fragment.arguments["feed"] as String)
    }
}
