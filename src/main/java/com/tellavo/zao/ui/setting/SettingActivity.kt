/*
 * Shows the settings screen by inflating its layout, setting up the toolbar and placing a new
 * SettingFragment in the container view.
 */
package com.tellavo.zao.ui.setting

import android.os.Bundle

import app.common.core.ui.base.BaseActivity

import com.tellavo.zao.R
import com.growingio.android.sdk.autoburry.VdsAgent

class SettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initToolbar()
        val fragment: SettingFragment = SettingFragment()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container, fragment)
        // The replace is reported to VdsAgent with the same transaction before b() is called on
        // it.
        VdsAgent.onFragmentTransactionReplace(transaction, R.id.container, fragment, transaction)
        transaction.b()
    }
}
