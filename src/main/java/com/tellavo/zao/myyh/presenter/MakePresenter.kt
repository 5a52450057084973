package com.tellavo.zao.myyh.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.common.EventTracker
import com.tellavo.zao.common.awaitResult
import com.tellavo.zao.myyh.api.MagicPicApi
import com.tellavo.zao.myyh.bean.MagicImgType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * The free multi-face makes left to a non-VIP user for a dance clip, loaded from the server once
 * per clip until [prepare] drops them.
 */
class MakePresenter : ViewModel() {

    companion object {
        private val freeCounts = HashMap<String, MutableLiveData<Int>>()

        /** Drops the counts loaded before, so a new list screen loads them afresh. */
        fun prepare() {
            freeCounts.clear()
        }

        fun track(type: MagicImgType, clipId: String) {
            EventTracker.trackEvent("motu_make_start", mapOf<String, Any>("motu_id" to clipId, "motu_type" to type.statisticType))
        }
    }

    fun getSelectedCount(type: MagicImgType, clipId: String): LiveData<Int> =
        freeCounts.getOrPut(type.type + ":" + clipId) {
            MutableLiveData<Int>().also { count ->
                viewModelScope.launch {
                    try {
                        awaitResult(ApiClient.createService(MagicPicApi::class.java).fetchFreeCount().toObservable())
                            ?.data?.let { count.value = it.count }
                    } catch (e: CancellationException) {
                        if (freeCounts[type.type + ":" + clipId] === count) freeCounts.remove(type.type + ":" + clipId)
                        throw e
                    } catch (e: Exception) {
                        count.value = 0
                    }
                }
            }
        }

    fun getClipIndex(type: MagicImgType, clipId: String): LiveData<Int> = getSelectedCount(type, clipId)
}
