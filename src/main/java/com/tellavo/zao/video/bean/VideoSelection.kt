/*
 * One selectable category entry with a label, an optional category and a selected flag.
 */
package com.tellavo.zao.video.bean

import com.tellavo.zao.models.db.Category

class VideoSelection{
    var label: String? = null
    var category: Category? = null
    var isSelected = false

    fun hasNoCategory(): Boolean {
        return  category ==null
    }

}
