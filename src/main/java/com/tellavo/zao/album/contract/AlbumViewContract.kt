/*
 * Declares the share actions a screen offers and the MVP callback through which a view gets a
 * SafeModeProfile, ends progress or shows an error.
 */
package com.tellavo.zao.album.contract

import com.tellavo.zao.album.model.SafeModeProfile
import com.tellavo.zao.mvp.MvpCallback

interface AlbumViewContract {

    interface ShareActions {
        fun openAlbumDetail(ownerId: String)
        fun shareImage(picId: String, albumId: String);
        fun shareVideo(picId: String, albumId: String);
        fun shareRemote(picId: String, albumId: String);
    }

    interface ProfileView: MvpCallback {
        fun showProfile(profile: SafeModeProfile)
        fun hideProgress()
        fun showError()
    }

}
