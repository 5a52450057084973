/*
 * Loads the material theme list page by page and fetches the add-material button URLs, turning
 * each server response into calls on MaterialContract.MaterialView. The offset field is the only
 * state: onClear resets it and reloads, onRetry reloads from where it stands, and each successful
 * page moves it forward. Every request builds a MaterialService through ApiClient and subscribes a
 * BaseSubscriber bound to the view. In the theme and button requests, a null result or null data
 * ends in iView.openUrl with an error string carrying a different tag per failure point, E1 to E5.
 */
package com.tellavo.zao.material.presenter

import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.PagedResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.material.MaterialContract
import com.tellavo.zao.material.service.MaterialService
import com.tellavo.zao.material.clip.MaterialItem
import com.tellavo.zao.models.ThemeModel
import com.tellavo.zao.models.material.AddMaterialUrl
import com.tellavo.zao.mvp.BaseSubscriber
import android.text.TextUtils

class MaterialListPresenterImpl(private val iView: MaterialContract.MaterialView)
    : MaterialContract.ClipActionCallback {

    /**
     * Start index sent with the next page request; only a successful page moves it forward, and
     * only onClear sets it back to 0.
     */
    private var offset: Int = 0

    override fun onClear() {
        offset = 0
        loadThemes(true)
    }

    override fun onRetry() {
        loadThemes(false)
    }

    override fun onClipClick(clipIds: String) {
        // clipIds goes out unchanged as the single clipids form field; on success the view only
        // gets showLoading, and failures are left to BaseSubscriber.
        ApiClient.subscribeFlowable((ApiClient.createService(MaterialService::class.java)).deleteClipBatch(clipIds), object : BaseSubscriber<ApiResult<Any>>(iView, true) {
            override fun onSuccess(result: ApiResult<Any>?) {
                iView.showLoading()
            }
        })
    }

    override fun onPositionChanged(type: Int) {
        ApiClient.subscribeFlowable((ApiClient.createService(MaterialService::class.java)).getButtonUrl(), object: BaseSubscriber<ApiResult<AddMaterialUrl>>(iView, true){
            override fun onSuccess(result: ApiResult<AddMaterialUrl>?) {
                if (result != null) {
                    val addMaterialUrl = result.data
                    if (addMaterialUrl == null) {
                        iView.openUrl("发生错误，请稍后再试E2")
                        return
                    }
                    // A non-empty webUrl wins: it is shown as a toast and the album and video URLs
                    // are never checked.
                    if (!TextUtils.isEmpty(addMaterialUrl.webUrl)) {
                        iView.showToast(addMaterialUrl.webUrl)
                        return
                    }
                    // Both URLs must be present even though only one is used; for example,
                    // albumUrl set and videoUrl empty still ends at E3 for type 16.
                    if (TextUtils.isEmpty(addMaterialUrl.albumUrl) || TextUtils.isEmpty(addMaterialUrl.videoUrl)) {
                        iView.openUrl("发生错误，请稍后再试E3")
                        return
                    }
                    // type 16 takes the album url, every other type the video url
                    if (type == 16) {
                        iView.showError(type, addMaterialUrl.albumUrl)
                    } else {
                        iView.showError(type, addMaterialUrl.videoUrl)
                    }
                } else {
                    iView.openUrl("发生错误，请稍后再试E4")
                }
            }
        })
    }

    private fun loadThemes(refresh: Boolean) {
        ApiClient.subscribeFlowable((ApiClient.createService(MaterialService::class.java)).getThemeList(offset, 20)
            , object: BaseSubscriber<ApiResult<PagedResult<ThemeModel>>>(iView){
                override fun onSuccess(result: ApiResult<PagedResult<ThemeModel>>?) {
                    if (result != null) {
                        val pagedResult = result.data
                        if (pagedResult == null) {
                            iView.openUrl("发生错误，请稍后再试E1")
                            return
                        }
                        val list = ArrayList<MaterialItem>()
                        // Offset grows by the server's reported count, not by lists.size; with
                        // offset 0 and count 20, the next call asks from index 20.
                        offset += pagedResult.count
                        val lists = pagedResult.lists
                        if (lists != null && !lists.isEmpty()) {
                            for (theme in lists) {
                                list.add(MaterialItem(theme))
                            }
                        }
                        iView.showClips(list, pagedResult.hasMore()
                            , pagedResult.getAllCount(), refresh, pagedResult.materialEmptyUrl)
                    } else {
                        iView.openUrl("发生错误，请稍后再试E5")
                    }
                }
            })
    }

}
