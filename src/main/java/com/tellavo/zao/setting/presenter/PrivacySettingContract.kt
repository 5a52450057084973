/*
 * Declares the callbacks a privacy settings screen implements: loaded settings, a URL to open and
 * a friend-recommendation status.
 */
package com.tellavo.zao.setting.presenter

import com.tellavo.zao.mvp.LifecycleMvpView
import com.tellavo.zao.mvp.MvpCallback
import com.tellavo.zao.setting.bean.UserSettings

class PrivacySettingContract {
    interface View2 : MvpCallback {
        fun showSettings(settings: UserSettings)
        fun openUrl2(url:String)
        fun showFriendStatus(status: Int)
    }

    interface Presenter : LifecycleMvpView{

    }
}
