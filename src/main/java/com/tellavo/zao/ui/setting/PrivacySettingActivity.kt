/*
 * Shows the privacy settings screen, binds its friend-recommendation and account-management rows
 * to click listeners, and asks the presenter to load the user's settings. The presenter answers
 * through the view callbacks: onSettingsLoaded and onFriendStatusChanged both pass the status to
 * updateFriendStatus, which stores it and rewrites the two status labels. onCreate must bind the
 * views before loadSettings runs, because the callbacks write to the lateinit text views.
 */
package com.tellavo.zao.ui.setting

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.tellavo.zao.R
import com.tellavo.zao.setting.bean.UserSettings
import com.tellavo.zao.setting.presenter.PrivacySettingPresenter
import com.tellavo.zao.ui.web.WebActivity

import app.common.core.prefs.contract.PrivacySettingView
import app.common.core.ui.base.BaseActivity
import app.common.core.ui.privacy.AccountManagerClickListener
import app.common.core.ui.privacy.FriendRecommendClickListener

class PrivacySettingActivity : BaseActivity(), PrivacySettingView {

    /**
     * Built with this activity as its view, so its results come back through the overridden
     * callbacks below.
     */
    private val presenter = PrivacySettingPresenter(this)

    lateinit var llFriendRecommend: LinearLayout
    lateinit var llAccountManager: LinearLayout
    lateinit var tvFriendStatus: TextView
    lateinit var tvFriendStatusDes: TextView
    private var friendStatus = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_privacy_setting
    }

    override fun openUrl(url: String) {
        WebActivity.openLite(this, url)
    }

    override fun onFriendStatusChanged(status: Int) {
        updateFriendStatus(status)
    }

    override fun onSettingsLoaded(settings: UserSettings) {
        this.friendStatus = settings.friendStatus
        updateFriendStatus(settings.friendStatus)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupBaseViews()
        tvFriendStatusDes = findViewById(R.id.tv_friend_status_des)
        tvFriendStatus = findViewById(R.id.tv_friend_status)
        llFriendRecommend = findViewById(R.id.ll_friend_recommend)
        llAccountManager = findViewById(R.id.ll_account_manager)
        llFriendRecommend.setOnClickListener(FriendRecommendClickListener(this))
        llAccountManager.setOnClickListener(AccountManagerClickListener(this))
        // Settings arrive later through onSettingsLoaded
        presenter.loadSettings()
    }

    fun updateFriendStatus(status: Int) {
        friendStatus = status
        // Only 0 counts as on and shows the enabled label and description; any other value, such
        // as 1 or -1, shows the disabled texts.
        if (status == 0) {
            tvFriendStatus.text = "开启"
            tvFriendStatusDes.text = "接收推荐共同好友，接收被推荐"
        } else {
            tvFriendStatus.text = "关闭"
            tvFriendStatusDes.text = "不接收推荐共同好友，也不被推荐"
        }
    }

}
