/*
 * Builds a "form" FeatureObject from the guide's feed and runs it through ManifestActionRunner
 * with the activity's manifest, titled with the fragment's header.
 */
package com.norvario.core.features.narcan

import android.view.View
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.models.FeatureObject
import com.norvario.core.runners.ManifestActionRunner

/**
 * "Begin" opens the guide's form (the feed's formID) as a form feature.
 */
class BeginClickListener(private val fragment: NarcanFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        val form = FeatureObject()
        form.type = "form"
        form.title = fragment.header
        // The feed must have arrived: data!! throws NullPointerException if it has not. The
        // activity must also be a ManifestActivity with a manifest.
        form.url = fragment.data!!.formID
        form.analyticsName = fragment.arguments["analyticsID"] as String?
        ManifestActionRunner.getInstance(fragment.mAct).runFeature((fragment.mAct as ManifestActivity).manifest!!, form, null)
    }
}
