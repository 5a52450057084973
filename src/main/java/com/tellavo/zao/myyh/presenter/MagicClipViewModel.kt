/*
 * Reads the clips of one magic-image type out of the sections that MagicImgSectionUtil last
 * published, and fetches the clip report reasons from the server. Nothing here loads sections; if
 * none were put for the type, the clip list is empty.
 */
package com.tellavo.zao.myyh.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.TaskApi
import com.tellavo.zao.common.awaitResult
import com.tellavo.zao.models.ReportModel
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.myyh.bean.MagicImgLayoutSource
import com.tellavo.zao.myyh.bean.MagicImgType
import com.tellavo.zao.myyh.util.MagicImgSectionUtil

/**
 * The clips of a magic-image section as last loaded (see [MagicThemeViewModel]), and the report
 * reasons for a clip.
 */
class MagicClipViewModel : ViewModel() {

    /**
     * Keeps only the section items flagged as clips that also carry a clip; for example, items
     * [clip A, non-clip, clip flag with null clip] give [A].
     */
    fun getClips(source: MagicImgLayoutSource, type: MagicImgType): List<VideoClip> =
        MagicImgSectionUtil.getSections().value?.get(type.type)?.items
            ?.filter { it.isClip && it.clip != null }?.map { it.clip } ?: emptyList()

    /**
     * A one-time snapshot that holds the list as it was at call time and does not follow later
     * section updates.
     */
    fun loadClips(source: MagicImgLayoutSource, type: MagicImgType): LiveData<List<VideoClip>> =
        MutableLiveData(getClips(source, type))

    /** Null when the request fails. */
    suspend fun getReportReasons(): List<ReportModel>? = try {
        awaitResult(ApiClient.createService(TaskApi::class.java).getReportConfig("clip").toObservable())?.data
    } catch (e: Exception) {
        // Any failure of the request yields null rather than an exception.
        null
    }
}
