/*
 * Hosts a new SettingFragment in R.id.fragment_container under the toolbar.
 */
package com.tellavo.zao.setting.view

import android.os.Bundle
import com.tellavo.zao.R
import com.tellavo.zao.ui.base.BaseToolbarActivity
import com.growingio.android.sdk.autoburry.VdsAgent

/**
 * 设置页容器. 一个简单的Activity,用于放置 SettingFragment.
 */
class SettingActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setting_activity)
        initToolbar()

        val settingFragment = SettingFragment()
        val transaction = supportFragmentManager.beginTransaction()
        val replaced = transaction.replace(R.id.fragment_container, settingFragment)
        // Reports the replace to VdsAgent with the transaction, container id, fragment and the
        // result of replace before it is committed.
        VdsAgent.onFragmentTransactionReplace(transaction, R.id.fragment_container, settingFragment, replaced)
        replaced.commit()
    }
}
