/*
 * Shows the friend-recommendation setting and an account-management entry, and drives both through
 * a PrivacySettingPresenter that has this activity as its view. onCreate binds the views, wires
 * the clicks and starts loadSettings. The presenter calls back showSettings or showFriendStatus,
 * and both go through updateFriendStatusViews to keep friendStatus and the labels in step.
 * openUrl2 opens the returned delete-account URL in WebActivity.
 */
package com.tellavo.zao.setting.view

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.setting.bean.UserSettings
import com.tellavo.zao.setting.presenter.PrivacySettingContract
import com.tellavo.zao.setting.presenter.PrivacySettingPresenter
import com.tellavo.zao.ui.ClickListener
import com.tellavo.zao.ui.base.BaseToolbarActivity
import com.tellavo.zao.ui.web.WebActivity

/**
 * 隐私设置
 */
class PrivacySettingActivity : BaseToolbarActivity(), PrivacySettingContract.View2 {
    /**
     * Last status confirmed by the presenter: 0 is one state, and any other value is the other.
     */
    private var friendStatus = 0

    /**
     * Built during construction with this activity as its view, so callbacks can arrive only after
     * onCreate has bound the views they update.
     */
    private val presenter = PrivacySettingPresenter(this)

    private lateinit var tvFriendStatus: TextView
    private lateinit var tvFriendStatusDes: TextView
    private lateinit var llFriendRecommend: LinearLayout
    private lateinit var llAccountManager: LinearLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initToolbar()
        tvFriendStatusDes = findViewById(R.id.tv_friend_status_des)
        tvFriendStatus = findViewById(R.id.tv_friend_status)
        llFriendRecommend = findViewById(R.id.ll_friend_recommend)
        llAccountManager = findViewById(R.id.ll_account_manager)
        llFriendRecommend.setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View) {
                // Sends the opposite of the current status, for example 0 becomes 1 and 3 becomes
                // 0. friendStatus changes only in the success callback, so a failed save leaves
                // the screen as it was.
                if (friendStatus == 0) {
                    presenter.saveFriendStatus(1)
                } else {
                    presenter.saveFriendStatus(0)
                }
            }

        })
        llAccountManager.setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View) {
                presenter.loadDeleteAccountUrl()
            }
        })
        // Runs last, after the views are bound and the click listeners are set.
        presenter.loadSettings()
    }

    override fun getLayoutId(): Int = R.layout.activity_privacy_setting

    override fun showSettings(settings: UserSettings) {
        friendStatus = settings.recommendFriend
        updateFriendStatusViews(settings.recommendFriend)
    }

    override fun showFriendStatus(status: Int) {
        updateFriendStatusViews(status)
    }

    private fun updateFriendStatusViews(status: Int) {
        friendStatus = status
        // Status 0 gets the first pair of labels, and every non-zero value gets the second.
        if (status == 0) {
            tvFriendStatus.text = "开启"
            tvFriendStatusDes.text = "接收推荐共同好友，接收被推荐"
        } else {
            tvFriendStatus.text = "关闭"
            tvFriendStatusDes.text = "不接收推荐共同好友，也不被推荐"
        }
    }

    override fun openUrl2(url: String) {
        WebActivity.open(this,url)
    }
}
