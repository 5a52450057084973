/*
 * Receives WeChat SDK callbacks for sharing: onCreate hands its launch intent to WeChatShareHelper
 * with this activity as the event handler. A response is logged with its error code and then
 * closes the activity, while a request opens the app's launch activity before closing this one.
 */
package com.tellavo.zao.wxapi

import android.app.Activity
import android.os.Bundle
import com.tellavo.zao.ui.share.WeChatShareHelper
import com.tellavo.zao.util.ZaoLog
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WeChatShareHelper.handleIntent2(intent, this)
    }

    override fun onResp(baseResp: BaseResp?) {
        ZaoLog.logDebug("handleIntent onResp \u5206\u4eab\u53cd\u9988 ${baseResp?.errCode}");
        this.finish()
    }

    override fun onReq(baseReq: BaseReq?) {
        ZaoLog.logDebug("handleIntent onReq \u5206\u4eab\u53cd\u9988 $intent")
        startActivity(packageManager.getLaunchIntentForPackage(packageName))
        this.finish()
    }
}
