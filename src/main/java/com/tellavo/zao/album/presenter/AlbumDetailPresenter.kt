/*
 * Sends album items to other profiles and loads a protected profile for display. Each call builds
 * an AlbumApi2 service through ApiClient and hands the request to ApiClient.subscribe, with a
 * BaseSubscriber that reports back to the ProfileView given at construction. The three share
 * methods differ only in the endpoint they call. On success all three pass the same fixed message
 * to openUrl. openAlbumDetail is the only method that overrides onFailure, where it chooses
 * between hiding progress and showing an error.
 */
package com.tellavo.zao.album.presenter

import com.tellavo.zao.album.api.AlbumApi2
import com.tellavo.zao.album.contract.AlbumViewContract.ProfileView
import com.tellavo.zao.album.contract.AlbumViewContract.ShareActions
import com.tellavo.zao.album.model.SafeModeProfile
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.mvp.BaseSubscriber

class AlbumDetailPresenter(val iView: ProfileView) :
    ShareActions {


    /**
     * Uses the shareToInnerVideoCopy endpoint, and the success handler ignores the response body.
     */
    override fun shareRemote(remoteId: String, profileId: String) {
        ApiClient.subscribe(
            ApiClient.createService(AlbumApi2::class.java).shareToInnerVideoCopy(remoteId, profileId),
            object : BaseSubscriber<ApiResult<Any>?>(iView, true) {
                override fun onSuccess(t: ApiResult<Any>?) {
                    iView.openUrl("发送成功")
                }
            }
        )
    }

    override fun shareVideo(remoteId: String, profileId: String) {
        ApiClient.subscribe(
            ApiClient.createService(AlbumApi2::class.java).shareToInnerVideo(remoteId, profileId),
            object : BaseSubscriber<ApiResult<Any>?>(iView, true) {
                override fun onSuccess(t: ApiResult<Any>?) {
                    iView.openUrl("发送成功")
                }
            }
        )
    }

    override fun shareImage(remoteId: String, profileId: String) {
        ApiClient.subscribe(
            ApiClient.createService(AlbumApi2::class.java).shareToInnerPic(remoteId, profileId),
            object : BaseSubscriber<ApiResult<Any>?>(iView, true) {
                override fun onSuccess(t: ApiResult<Any>?) {
                    iView.openUrl("发送成功")
                }
            }
        )
    }

    override fun openAlbumDetail(profileId: String) {
        ApiClient.subscribe(
            ApiClient.createService(AlbumApi2::class.java).getProtectProfile(profileId),
            object : BaseSubscriber<ApiResult<SafeModeProfile>?>(iView, false) {
                override fun onSuccess(t: ApiResult<SafeModeProfile>?) {
                    // A null result is treated as a failure: the view shows its error state and
                    // then gets a fixed message that ends in E1.
                    if (t != null) {
                        val info = t.data
                        iView.showProfile(info)
                    } else {
                        iView.showError()
                        iView.openUrl("发生错误，请稍后再试E1")
                    }
                }

                override fun onFailure(code: Int, msg: String?, dialogInfo: DialogInfo?) {
                    // The base failure handling runs first. After it, code 1007 only hides the
                    // progress indicator, while every other code puts the view in its error state.
                    super.onFailure(code, msg, dialogInfo)
                    if (code == 1007) {
                        iView.hideProgress()
                    } else {
                        iView.showError()
                    }
                }
            }
        )
    }

}
