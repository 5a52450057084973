package com.tellavo.zao.ui.photopicker.viewmodel

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.ui.photopicker.bean.NetImage

/**
 * Recently picked photos (newest first, at most 20 uri strings kept under one key) and the sample
 * images offered when there are none.
 */
class PhotoPickerViewModel : ViewModel(), PhotoPickerPresenter {

    val recentImages = MutableLiveData<List<String>>(load())

    fun recentPaths(): LiveData<List<String>> = recentImages

    /**
     * No server endpoint lists sample images, so there are none to offer.
     */
    suspend fun loadNetImages(): List<NetImage> = emptyList()

    override fun addRecent(uri: Uri) {
        val list = ArrayList(recentImages.value ?: emptyList())
        list.remove(uri.toString())
        list.add(0, uri.toString())
        save(list.take(20))
    }

    override fun clearRecent() {
        save(emptyList())
    }

    private fun save(list: List<String>) {
        KvStorage.putAppValue(KEY_RECENT, list.joinToString("\n"))
        recentImages.value = list
    }

    private fun load(): List<String> =
            KvStorage.getAppString(KEY_RECENT, "").split("\n").filter { it.isNotEmpty() }

    companion object {
        private const val KEY_RECENT = "dance_recent_photo_picker"
    }
}
