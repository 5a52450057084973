/*
 * Reads the clipboard of a logged-in user and checks it against several regex rules kept in app
 * storage. On a match it sends the text to the server and shows the dialog or sheet for that share
 * type. checkClipboard is the entry point: it drops empty text and text rejected by
 * StringUtils2.isInNumbers or ShareCodeStore, tests the rules in a fixed order, starts one request
 * for the first match and then clears the clipboard. Each request's disposable goes to the
 * activity when that activity is a Presenter. A subscriber or consumer shows the UI on success and
 * mostly a toast on failure, while the latest join sheet is kept in shared state.
 */
package com.tellavo.zao.ui.share

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.galravan.mdlog.MDLog
import com.tellavo.zao.account.AccountManager
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.DialogInfo
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ShareApi
import com.tellavo.zao.api2.SocialApi
import com.tellavo.zao.common.EventTracker
import com.tellavo.zao.models.JoinCheckResult
import com.tellavo.zao.models.ShareGifClipResult
import com.tellavo.zao.models.ShareVideoClipResult
import com.tellavo.zao.models.account.User
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.mvp.MvpCallback
import com.tellavo.zao.mvp.Presenter
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.ui.base.BaseActivity
import com.tellavo.zao.ui.dialog.bottom.BottomInvitationDialog
import com.tellavo.zao.util.toast.Toaster
import com.tellavo.zao.video.view.ClipAlbumCodeDialog
import com.tellavo.zao.video.view.ClipGifInviteCodeDialog
import com.tellavo.zao.video.view.ClipVideoInviteCodeDialog
import com.tellavo.zao.video.view.JoinPreviewSheet
import com.mm.util.StringUtils2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.regex.Pattern

object ShareCodeHelper {

    private const val TAG = "ShareCodeHelper"

    /**
     * This is a weak reference, so the process-wide singleton does not keep a dismissed sheet
     * alive. It still lets the next join check close a sheet that is still on screen.
     */
    private var sheetReference: WeakReference<JoinPreviewSheet>? = null

    // 检测剪切板中包含的特定关键词
    fun checkClipboard(activity: Activity?) {
        // A null activity or a logged-out user makes this a no-op, and the clipboard is left
        // untouched.
        if (activity == null) return
        val am = AccountManager.getInstance()
        if (!am.isLogin) return

        try {
            val systemService: Any? = activity.getSystemService(Context.CLIPBOARD_SERVICE)
            // If the service is missing or of another type, cm becomes null and nothing happens.
            val cm = if (systemService is ClipboardManager) systemService else null
            if (cm != null) {
                val clipData = cm.primaryClip
                if (clipData != null) {
                    // Only the first clip item is inspected, and any further items are ignored.
                    val item = clipData.getItemAt(0)
                    if (item != null && item.text != null) {
                        val text = item.text.toString()
                        if (TextUtils.isEmpty(text)) {
                            return
                        } else {
                            MDLog.d(TAG, "检测到剪贴板内容:$text")
                        }

                        // Empty text has already returned above, so these checks only see
                        // non-empty text. A hit here returns before any rule is tested, so the
                        // clipboard is not cleared.
                        if (StringUtils2.isInNumbers(text) || ShareCodeStore.hasShareCode(text)) {
                            // 分享码是自己生成的, 不需要弹窗提示
                            MDLog.d(TAG, "分享码无效: isSelf:${ShareCodeStore.hasShareCode(text)}")
                            return
                        }

                        // Only the invite requests take this explicit Presenter. The other request
                        // methods do their own `is Presenter` check on the activity, with the same
                        // effect.
                        val preCallback = if (activity is Presenter) activity else null
                        var handled = false
                        // The branches are tried top to bottom, and only the first matching rule
                        // runs. Text that matches both the together rule and the weixin rule
                        // starts only the join check. A key with no stored rule never matches.
                        when {
                            matchesPattern(text, "103_together") -> {
                                requestJoinCheck(activity, text)
                                handled = true
                            }

                            // 分享至微信
                            matchesPattern(text, "103_invite_weixin") -> {
                                requestInviteUser(activity, preCallback, text)
                                handled = true
                            }

                            // 分享至 QQ
                            matchesPattern(text, "103_invite_qq") -> {
                                requestInviteUser(activity, preCallback, text)
                                handled = true
                            }

                            // 分享视频素材
                            matchesPattern(text, "103_video_clip") -> {
                                EventTracker.trackGotVideoClipCode(text)
                                requestVideoClip(activity, text)
                                handled = true
                            }

                            // 分享表情包素材
                            matchesPattern(text, "103_gif_clip") -> {
                                requestGifClip(activity, text)
                                handled = true
                            }

                            // 分享相册素材
                            matchesPattern(text, "103_album_images_clip") -> {
                                requestAlbumClip(activity, text)
                                handled = true
                            }
                        }

                        // 检测到其中一种后, 才清除剪贴板
                        if (handled) {
                            // The clipboard is replaced with an empty plain-text clip only after a
                            // rule matched, so the same code will not trigger again on the next
                            // check. Text that matches no rule stays on the clipboard.
                            cm.setPrimaryClip(ClipData.newPlainText("", ""))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any synchronous failure lands here and is only logged, including a clipboard read
            // error or a stored rule that fails to compile. Errors from the requests arrive later,
            // in their own subscribers.
            MDLog.printErrStackTrace("ZAO", e)
        }
    }

    /**
     * Nothing is shown when the context is not a FragmentActivity, because the dialog needs its
     * support fragment manager.
     */
    private fun showInvitationDialog(context: Context, code: String?, user: User?) {
        if (context is FragmentActivity) {
            val dialog = BottomInvitationDialog.create(code, user)
            dialog.showSafely(context.supportFragmentManager, "sharecodeHelper")
        }
    }

    /**
     * The rule for a key is read fresh from app storage on every call. One leading and one
     * trailing slash are stripped, so a stored "/ab\d+/" becomes "ab\d+". find() then matches
     * anywhere in the text, so "x ab12 y" passes. A missing rule, an empty rule or empty text logs
     * an error and returns false.
     */
    private fun matchesPattern(shareContent: String, key: String): Boolean {
        var pattern = KvStorage.getAppString(key, null)
        if (pattern == null || TextUtils.isEmpty(shareContent) || TextUtils.isEmpty(pattern)) {
            MDLog.e(TAG, "检测分享Code失败，没有正则规则")
            return false
        } else {
            if (pattern.startsWith("/")) {
                pattern = pattern.substring(1, pattern.length)
            }

            if (pattern.endsWith("/")) {
                pattern = pattern.substring(0, pattern.length - 1)
            }

            MDLog.d(TAG, "ShareCode Regex $pattern")
            val regex = Pattern.compile(pattern)
            val matcher = regex.matcher(shareContent)
            return matcher.find()
        }
    }

    @SuppressLint("CheckResult")
    private fun requestJoinCheck(activity: Activity, link: String) {
        // The request runs on the IO scheduler and the consumers run on the main thread, which the
        // sheet they show requires. A non-successful response is dropped silently by
        // JoinCheckConsumer, while a thrown error reaches ShareErrorConsumer and shows a toast.
        val disposable = ApiClient.createService(ShareApi::class.java)
            .checkJoin(link)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(JoinCheckConsumer(link, activity), ShareErrorConsumer)
        // The activity, as a Presenter, takes the disposable, so the request can be tied to its
        // lifetime. For any other activity the subscription is not tracked here.
        if (activity is Presenter) {
            activity.addDisposable(disposable)
        }
    }

    private fun requestVideoClip(activity: Activity, link: String) {
        // ApiClient.subscribeFlowable wires the call to the given subscriber. A null MvpCallback
        // is passed, so no presenter callback is involved.
        val disposable = ApiClient.createService(ShareApi::class.java)
                .getShareClip(link)
                .run { ApiClient.subscribeFlowable(this, VideoClipSubscriber(activity, null)) }
        if (activity is Presenter) {
            activity.addDisposable(disposable)
        }
    }

    private fun requestAlbumClip(activity: Activity, link: String) {
        val disposable = ApiClient.createService(ShareApi::class.java)
                .getShareAlbum(link)
                .run { ApiClient.subscribeFlowable(this, AlbumClipSubscriber(activity, null)) }
        if (activity is Presenter) {
            activity.addDisposable(disposable)
        }
    }

    private fun requestGifClip(activity: Activity, link: String) {
        val disposable = ApiClient.createService(ShareApi::class.java)
                .getSharePackage(link)
                .run { ApiClient.subscribeFlowable(this, GifClipSubscriber(activity, null)) }
        if (activity is Presenter) {
            activity.addDisposable(disposable)
        }
    }

    private fun requestInviteUser(activity: Context, preCallback: Presenter?, link: String) {
        // Disposal also runs on the IO scheduler. The subscriber is created with the raw clipboard
        // text as the invitation code.
        val disposable = ApiClient.createService(SocialApi::class.java)
                .getUserByCode(link)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(ShareInviteSubscriber(activity, link, null))
        if (preCallback != null) {
            preCallback.addDisposable(disposable)
        }
    }

    private object ShareErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            Toaster.show("分享码错误，请稍后再试")
            e.printStackTrace()
        }
    }

    // 校验分享码并弹出加入预览
    private class JoinCheckConsumer(private val link: String, private val activity: Activity) : Consumer<ApiResult<JoinCheckResult>> {
        /**
         * A null entity, a failed result, missing data or a result whose isValid() is false all
         * return without any UI.
         */
        override fun accept(entity: ApiResult<JoinCheckResult>?) {
            if (entity == null || !entity.isSuccess || entity.data == null) return
            val result = entity.data
            if (result == null || !result.isValid()) return

            // A previous sheet that is still visible is dismissed first, so at most one join
            // preview from this helper is on screen.
            sheetReference?.get()?.let {
                if (it.isVisible) {
                    it.dismiss()
                }
            }

            val sheet = JoinPreviewSheet.create(link, result)
            // The reference is replaced before the visibility check below. A sheet created for a
            // non-BaseActivity is remembered but never shown.
            sheetReference = WeakReference(sheet)
            if (activity is BaseActivity) {
                sheet.showSafely(activity.supportFragmentManager, "currentSheet")
            }
        }
    }

    // 分享视频素材
    class VideoClipSubscriber(private val activity: Activity, callback: MvpCallback?) : BaseSubscriber<ApiResult<ShareVideoClipResult>>(callback) {
        override fun onSuccess(entity: ApiResult<ShareVideoClipResult>?) {
            val result = entity?.data ?: return
            if (activity is BaseActivity) {
                // Inside apply, `this` is the dialog, so the label picks the subscriber's
                // activity, already smart-cast to BaseActivity, for its fragment manager.
                ClipVideoInviteCodeDialog(result.displayCode, result.clip).apply {
                    showSafely(this@VideoClipSubscriber.activity.supportFragmentManager, "clipDialog")
                }
            }
        }

        override fun onFailure(code: Int, message: String?, dialogInfo: DialogInfo?) {
            Toaster.show("分享码错误，请稍后再试")
            MDLog.d(TAG, "获取分享视频素材信息出错")
        }
    }

    // 分享表情包
    class GifClipSubscriber(private val activity: Activity, callback: MvpCallback?) : BaseSubscriber<ApiResult<ShareGifClipResult>>(callback) {
        override fun onSuccess(entity: ApiResult<ShareGifClipResult>?) {
            val result = entity?.data ?: return
            if (activity is BaseActivity) {
                ClipGifInviteCodeDialog(result.displayCode, result.gifPackage).apply {
                    showSafely(this@GifClipSubscriber.activity.supportFragmentManager, "clipGifDialog")
                }
            }
        }

        override fun onFailure(code: Int, message: String?, dialogInfo: DialogInfo?) {
            Toaster.show("分享码错误，请稍后再试")
            MDLog.d(TAG, "获取分享表情包素材信息出错")
        }
    }

    // 分享相册
    class AlbumClipSubscriber(private val activity: Activity, callback: MvpCallback?) : BaseSubscriber<ApiResult<ShareVideoClipResult>>(callback) {
        override fun onSuccess(entity: ApiResult<ShareVideoClipResult>?) {
            val result = entity?.data ?: return
            if (activity is BaseActivity) {
                // The album response is read as the same ShareVideoClipResult type, and its
                // displayCode and clip go to the album dialog.
                ClipAlbumCodeDialog(result.displayCode, result.clip).apply {
                    showSafely(this@AlbumClipSubscriber.activity.supportFragmentManager, "clipDialog")
                }
            }
        }

        override fun onFailure(code: Int, message: String?, dialogInfo: DialogInfo?) {
            Toaster.show("分享码错误，请稍后再试")
            MDLog.d(TAG, "获取分享图集信息出错")
        }
    }

    class ShareInviteSubscriber(private val context: Context, private val code: String, callback: MvpCallback?) : BaseSubscriber<ApiResult<User>>(callback) {
        override fun onSuccess(entity: ApiResult<User>?) {
            // The dialog gets the clipboard text as its code and the response data as the user,
            // which may be null.
            showInvitationDialog(context, code, entity!!.data)
        }

        override fun onFailure(code: Int, message: String?, dialogInfo: DialogInfo?) {
            // Failure code 1010 is passed over without a toast. Any other code shows the server's
            // message.
            if (code != 1010) {
                Toaster.show(message)
            }
        }
    }
}
