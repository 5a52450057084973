/*
 * Runnable that MainActivity posts to open a target string: a value starting with http or https
 * opens in WebActivity, and anything else goes to SchemeRouter.
 */
package com.tellavo.zao.ui.main

import com.tellavo.zao.ui.web.WebActivity
import com.tellavo.zao.util.SchemeRouter

internal class GotoRunnable(goAction: String?, activity: MainActivity) : Runnable {
    private val goAction: String?
    private val activity: MainActivity
    public override fun run() {
        if (goAction!!.startsWith("http") || goAction.startsWith("https")) {
            WebActivity.open(activity, goAction)
            return
        }
        SchemeRouter.goTo(activity, goAction)
    }

    init {
        this.goAction = goAction
        this.activity = activity
    }
}
