package com.norvario.core.features.map_2

import android.content.Context
import android.util.AttributeSet
import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator

/**
 * The bubble beside the list's fast scroller, showing the first letter of the section in view.
 */
class MapFastScrollerSectionIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    SectionTitleIndicator<String>(context, attrs, defStyleAttr) {
    override fun setSection(section: String?) {
        setTitleText(section)
    }
}
