/*
 * Sends a publish or remove request for one clip when it is selected or deselected, and reports
 * the result back to the MaterialContract.MaterialPresenter it was built with. Each call builds a
 * fresh MaterialService through ApiClient and passes the Flowable to ApiClient.subscribeFlowable
 * with a BaseSubscriber bound to iView.
 */
package com.tellavo.zao.material.presenter

import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.material.MaterialContract
import com.tellavo.zao.material.service.MaterialService
import com.tellavo.zao.mvp.BaseSubscriber

class ClipActionPresenterImpl(val iView: MaterialContract.MaterialPresenter) : MaterialContract.ClipSelectionCallback{

    override fun onSelect(clipId: String) {
        ApiClient.subscribeFlowable(ApiClient.createService(MaterialService::class.java).publishClip(clipId)
            , object : BaseSubscriber<ApiResult<Any>>(iView, true){
                override fun onSuccess(result: ApiResult<Any>?) {
                    iView.refreshClips()
                }

                override fun onFailure(resultCode: Int, msg: String?, dialogInfo: DialogInfo?) {
                    // The base failure handling runs first, so whatever BaseSubscriber does with
                    // the code and message happens before deleteSelectedClips.
                    super.onFailure(resultCode, msg, dialogInfo)
                    iView.deleteSelectedClips()
                }
            })
    }

    override fun onDeselect(clipId: String) {
        ApiClient.subscribeFlowable((ApiClient.createService(MaterialService::class.java)).removeClip(clipId), object: BaseSubscriber<ApiResult<Any>>(iView, true){
            override fun onSuccess(result: ApiResult<Any>?) {
                iView.exitEditMode()
            }

            override fun onFailure(resultCode: Int, msg: String?, dialogInfo: DialogInfo?) {
                // Same order as in onSelect: base handling first, then loadMoreClips.
                super.onFailure(resultCode, msg, dialogInfo)
                iView.loadMoreClips()
            }
        })
    }
}
