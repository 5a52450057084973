package com.tellavo.zao.ui.photopicker.item

import android.net.Uri
import com.tellavo.zao.ui.photopicker.bean.NetImage

/**
 * Square photo of the 3D dance picker.
 */
class PhotoItemModel(url: NetImage? = null, uri: Uri? = null, width: Int) : PhotoItem(url, uri, 1f, width)
