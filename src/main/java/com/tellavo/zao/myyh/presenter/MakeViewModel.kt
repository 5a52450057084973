package com.tellavo.zao.myyh.presenter

import android.util.SparseArray
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.common.awaitResult
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.myyh.bean.MagicMakeSrcImg
import com.tellavo.zao.video.api.VideoApiService

/**
 * The images the user put into a dance clip's role slots, by slot index. Those of slots past the
 * clip's count are kept but not shown.
 */
class MakeViewModel : ViewModel() {

    private val magicImgs = MutableLiveData(SparseArray<MagicMakeSrcImg>())
    private val displayMagicImgs = MutableLiveData(SparseArray<MagicMakeSrcImg>())
    private var slots = 0

    fun getMagicImgs(): LiveData<SparseArray<MagicMakeSrcImg>> = magicImgs

    fun getDisplayMagicImgs(): LiveData<SparseArray<MagicMakeSrcImg>> = displayMagicImgs

    fun initSlots(count: Int) {
        slots = count
        publish(magicImgs.value ?: SparseArray())
    }

    /** Puts [img] into slot [index] (into each of the [count] slots when [all]); null empties the slot. */
    fun applyToSlot(index: Int, count: Int, img: MagicMakeSrcImg?, all: Boolean) {
        val imgs = (magicImgs.value ?: SparseArray()).clone()
        when {
            img == null -> imgs.remove(index)
            all -> for (i in 0 until count) imgs.put(i, img)
            else -> imgs.put(index, img)
        }
        slots = count
        publish(imgs)
    }

    private fun publish(imgs: SparseArray<MagicMakeSrcImg>) {
        magicImgs.value = imgs
        val shown = SparseArray<MagicMakeSrcImg>()
        for (i in 0 until imgs.size()) if (imgs.keyAt(i) < slots) shown.put(imgs.keyAt(i), imgs.valueAt(i))
        displayMagicImgs.value = shown
    }

    /** The clip's full profile (faces, body count) from the server. */
    suspend fun loadClip(clipId: String): VideoClip =
        awaitResult(ApiClient.createService(VideoApiService::class.java).getMyyhProfile(0, clipId, ""))!!.data
}
