package com.tellavo.zao.ui.photopicker.viewmodel

import android.net.Uri

/**
 * What the dance photo pickers ask of their model: remember a picked photo and forget them all.
 */
interface PhotoPickerPresenter {
    fun addRecent(uri: Uri)

    fun clearRecent()
}
