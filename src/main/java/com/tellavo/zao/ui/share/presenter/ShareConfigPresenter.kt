/*
 * Requests the share configuration for an item and hands the returned ShareModel to the view's
 * share method. onResult is the callback entry point: it adds trigger=share and calls
 * requestShareConfig, which builds the query from the source, the extra entries and an id key
 * chosen by source.
 */
package com.tellavo.zao.ui.share.presenter

import android.text.TextUtils
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ShareApi2
import com.tellavo.zao.models.share.ShareModel
import com.tellavo.zao.mvp.BasePresenter
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.ui.share.contract.ShareContract

open class ShareConfigPresenter(private val view: ShareContract.ShareActions) : BasePresenter(), ShareContract.ResultCallback {

    /**
     * An empty source returns without a request or any view callback.
     */
    open fun requestShareConfig(id: String, source: String, map: Map<String, String>?) {
        if (TextUtils.isEmpty(source)) {
            return
        }
        val params = HashMap<String, String>()
        params["source"] = source
        // Extra entries are added after source, so a map key named source replaces it, while the
        // id key set below replaces a map key of the same name.
        if (map != null) {
            params.putAll(map)
        }
        // The source picks the key for id, e.g. video_gif sends it as videoid; an unlisted source
        // sends no id at all.
        when (source) {
            "clip_mp4" -> params["clipid"] = id
            "video_mp4" -> params["videoid"] = id
            "clip_package" -> params["packageid"] = id
            "video_gif" -> params["videoid"] = id
            "album_images" -> params["clipid"] = id
            "album_images_pic" -> params["clipid"] = id
        }

        val observable = ApiClient.createService(ShareApi2::class.java).getShareConfig(params)
        val subscriber = object : BaseSubscriber<ApiResult<ShareModel>>(view, true) {
            override fun onSuccess(entity: ApiResult<ShareModel>?) {
                this@ShareConfigPresenter.view.share(entity!!.data)
            }
        }
        subscribeTo(observable, subscriber)
    }

    override fun onResult(id: String, source: String) {
        val map: Map<String, String> = HashMap<String, String>().apply {
            this["trigger"] = "share"
        }
        requestShareConfig(id, source, map)
    }
}
