/*
 * Fetches the top data of one magic-image type. It publishes that data both to the shared
 * MagicImgSectionUtil sections and to a per-type LiveData, and keeps a per-type flag for whether a
 * fetch is in progress. Both per-type maps create their LiveData lazily on first request, so
 * refresh calls the getters before it sets values.
 */
package com.tellavo.zao.myyh.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tellavo.zao.api.ResultMapper
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.myyh.api.MagicPicApi
import com.tellavo.zao.myyh.bean.MagicImgType
import com.tellavo.zao.myyh.bean.TopData
import com.tellavo.zao.myyh.util.MagicImgSectionUtil
import com.galravan.mdlog.MDLog
import kotlinx.coroutines.launch

/**
 * The top section of each magic-image type (title and clips), loaded from the server and kept in
 * [MagicImgSectionUtil] for the screens that page through it.
 */
class MagicThemeViewModel : ViewModel() {

    private val api by lazy { ApiClient.createService(MagicPicApi::class.java) }
    private val topData = HashMap<MagicImgType, MutableLiveData<TopData?>>()
    private val refreshing = HashMap<MagicImgType, MutableLiveData<Boolean>>()

    fun topData(type: MagicImgType): LiveData<TopData?> = topData.getOrPut(type) { MutableLiveData() }

    fun refreshing(type: MagicImgType): LiveData<Boolean> = refreshing.getOrPut(type) { MutableLiveData(false) }

    fun refresh(type: MagicImgType) {
        // Creates the flag's LiveData if it is missing, so the next line always has one to set.
        refreshing(type)
        refreshing[type]?.value = true
        viewModelScope.launch {
            try {
                val data = ResultMapper<TopData>().unwrap(api.fetchTopData(type.type))
                MagicImgSectionUtil.put(type, data)
                // Same lazy creation for the data's LiveData before it is set.
                topData(type)
                topData[type]?.value = data
            } catch (e: Exception) {
                // A failed fetch leaves the earlier top data and section in place; only the flag
                // below changes.
                MDLog.printErrStackTrace("MagicThemeViewModel", e)
            }
            // Runs after both success and an ordinary failure, so observers see the flag drop
            // either way.
            refreshing[type]?.value = false
        }
    }
}
