package com.norvario.core.features.narcan

/**
 * Builds the screen once the feed has arrived (run on the UI thread).
 */
class FeedReceiveRunnable(private val fragment: NarcanFragment) : Runnable {

    override fun run() {
        fragment.build()
    }
}
