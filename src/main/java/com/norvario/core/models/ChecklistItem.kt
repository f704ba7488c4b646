package com.norvario.core.models

import java.io.Serializable

/**
 * A row of the checklist: a section (type 0) or a checkable item (type 1). Cached with its check
 * state, which is merged back by title on the next load.
 */
class ChecklistItem : Serializable {
    var title: String? = null
    var isChecked: Boolean = false
    var type: Int = 0
}
