package com.tellavo.zao.myyh.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tellavo.zao.models.ClipTheme
import com.tellavo.zao.myyh.bean.MagicImgType
import com.tellavo.zao.myyh.bean.TopData

/**
 * The magic-image sections last loaded, keyed by their type ("myyh", "dance", "3d_dance"), so the
 * list and detail screens page through the same clips.
 */
object MagicImgSectionUtil {

    class Section(val items: List<ClipTheme>?)

    private val sections = MutableLiveData<Map<String, Section>>(emptyMap())

    private var latest: Map<String, Section> = emptyMap()

    fun getSections(): LiveData<Map<String, Section>> = sections

    fun put(type: MagicImgType, data: TopData) {
        synchronized(this) {
            latest = latest + (type.type to Section(data.data))
            sections.postValue(latest)
        }
    }
}
