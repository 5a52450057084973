/*
 * Sends text, web pages, mini program cards and GIF stickers to WeChat through the WeChat open
 * SDK. A single IWXAPI is created and registered on first use, then reused by every share call and
 * by handleIntent2, which routes WeChat's responses to a handler. Each share builds a media
 * object, wraps it in a WXMediaMessage and sends a SendMessageToWX.Req. The request's transaction
 * is the current time plus a suffix naming the kind of share. Thumbnails become byte arrays
 * through compressPng or compressJpeg.
 */
package com.tellavo.zao.ui.share

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.tellavo.zao.R
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.models.ShareConfig
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream
import java.io.File

object WeChatShareHelper {

    /** The name callers reach the object by, from Kotlin and Java alike. */
    @JvmField
    val instance = this

    /**
     * Set only by the wxApi getter.
     */
    private var api: IWXAPI? = null

    /**
     * Reading this creates and registers the API if that has not happened yet.
     */
    val isWxInstalled: Boolean
        get() = wxApi.isWXAppInstalled

    private val wxApi: IWXAPI
        get() {
            // registerApp runs once, right after creation and before any request is sent.
            if (api == null) {
                api = WXAPIFactory.createWXAPI(AppDirs.getApplication(), "YOUR_WECHAT_APP_ID",
                        true)
                api!!.registerApp("YOUR_WECHAT_APP_ID")
            }
            return api!!
        }

    /**
     * Call from the activity WeChat returns to, so that the response intent reaches handler.
     */
    fun handleIntent2(intent: Intent, handler: IWXAPIEventHandler) {
        wxApi.handleIntent(intent, handler)
    }

    fun shareText(shareConfig: ShareConfig, inSession: Boolean) {
        val textObj = WXTextObject()
        textObj.text = shareConfig.shareText

        val msg = WXMediaMessage()
        msg.mediaObject = textObj
        msg.description = shareConfig.shareText

        val req = SendMessageToWX.Req()
        // The transaction is a timestamp in milliseconds followed by a suffix, e.g.
        // "1700000000000_invitemsg".
        req.transaction = System.currentTimeMillis().toString() + "_invitemsg"
        req.message = msg
        // false posts to the Moments timeline, true sends to a chat.
        req.scene = if (!inSession)
            SendMessageToWX.Req.WXSceneTimeline
        else
            SendMessageToWX.Req.WXSceneSession
        wxApi.sendReq(req)
    }

    fun shareWebpage(
            shareConfig: ShareConfig,
            thumb: Bitmap,
            jumpingUrl: String,
            inSession: Boolean,
            miniProgram: Boolean
    ) {
        // Mini program cards always go to a chat whatever inSession says, and this branch does not
        // use jumpingUrl.
        if (miniProgram) {
            val miniProgramObj = WXMiniProgramObject()
            miniProgramObj.webpageUrl = shareConfig.web_url
            miniProgramObj.miniprogramType = shareConfig.miniprogramType
            miniProgramObj.userName = shareConfig.miniprogramUsername
            miniProgramObj.path = shareConfig.miniprogramPath

            val msg = WXMediaMessage(miniProgramObj)
            msg.title = shareConfig.content
            msg.description = shareConfig.desc
            // The full-size thumb is encoded as JPEG without scaling, unlike the web page branch.
            msg.thumbData = compressJpeg(thumb)

            val req2 = SendMessageToWX.Req()
            req2.transaction = System.currentTimeMillis().toString() + "_webpage"
            req2.message = msg
            req2.scene = SendMessageToWX.Req.WXSceneSession
            wxApi.sendReq(req2)
        } else {
            //分享网址
            val webpage = WXWebpageObject()
            webpage.webpageUrl = jumpingUrl

            val msg = WXMediaMessage()
            msg.mediaObject = webpage
            msg.title = shareConfig.content
            msg.description = shareConfig.desc
            // Encoded as PNG, scaled to 100x100 when larger.
            msg.thumbData = compressPng(thumb)

            val req = SendMessageToWX.Req()
            req.transaction = System.currentTimeMillis().toString() + "_webpage"
            req.message = msg
            req.scene = if (!inSession)
                SendMessageToWX.Req.WXSceneTimeline
            else
                SendMessageToWX.Req.WXSceneSession
            wxApi.sendReq(req)
        }
    }

    /**
     * Sent as a sticker to a chat only, with the launcher icon as its thumbnail.
     */
    fun shareGif(gifFile: File) {
        // 初始化 WXEmojiObject 和 WXMediaMessage 对象
        val imgObj = WXEmojiObject()
        imgObj.emojiPath = gifFile.absolutePath

        val msg = WXMediaMessage()
        msg.mediaObject = imgObj
        msg.thumbData = compressPng(BitmapFactory.decodeResource(AppDirs.getApplication().resources, R.mipmap.ic_launcher))

        // 构造一个Req
        val req = SendMessageToWX.Req()
        req.transaction = System.currentTimeMillis().toString() + "_imgmsg"
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession

        // 调用api接口，发送数据到微信
        wxApi.sendReq(req)
    }

    /**
     * A bitmap wider or taller than 100 is stretched to exactly 100x100 without keeping its aspect
     * ratio, e.g. 300x150 becomes 100x100, while smaller ones pass unchanged. The quality value of
     * 75 has no effect on lossless PNG. A null bitmap gives null thumbData.
     */
    private fun compressPng(bmp: Bitmap?): ByteArray? {
        if (bmp == null) return null

        var result: Bitmap = bmp
        if (result.width > 100 || result.height > 100) {
            result = Bitmap.createScaledBitmap(result, 100, 100, true)
        }
        val baos = ByteArrayOutputStream()
        result.compress(Bitmap.CompressFormat.PNG, 75, baos) // PNG 为无失真压缩
        return baos.toByteArray()
    }

    /**
     * No scaling is done, so the byte size follows the input bitmap; a null bitmap returns null.
     */
    private fun compressJpeg(bmp: Bitmap?): ByteArray? {
        if (bmp == null) return null

        val baos = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 75, baos)
        return baos.toByteArray()
    }
}
