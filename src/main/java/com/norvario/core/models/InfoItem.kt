package com.norvario.core.models

import com.norvario.core.models.enums.InfoType
import java.io.Serializable

/**
 * An emergency contact of one group (itemType), or the header row of a group.
 */
class InfoItem : Serializable {
    var title: String? = null
    var header: Boolean = false
    var itemType: InfoType? = null
    var image: OCVImage? = null
    var type: String? = null
    var birthday: String? = null
    var address: String? = null
    var phone: String? = null
    var homePhone: String? = null
    var medInfo: String? = null
    var description: String? = null
    var policyNo: String? = null
}
