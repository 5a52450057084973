/*
 * Runs the guest entry screen: it copies the bundled welcome video to storage and plays it in a
 * VideoView, requests guest credentials, and offers a retry button that either repeats the guest
 * request or opens MainActivity once the account is logged in. Playback state is shared between
 * lifecycle callbacks: videoUrl stays null until the copy finishes, videoInitialized stops a
 * second play call, and videoPosition carries the pause point to the next start. A static
 * inForeground flag reports whether an instance is between onResume and onStop.
 */
package com.tellavo.zao.ui.splash

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.tellavo.zao.R
import com.tellavo.zao.account.AccountManager
import com.tellavo.zao.api2.AccountApi
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ApiResultCallback
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.ui.base.BaseActivity
import com.tellavo.zao.ui.base.widget.dialog.LoadingDialog
import com.tellavo.zao.ui.main.MainActivity
import com.tellavo.zao.util.AppInfoHelper
import com.tellavo.zao.util.DebouncedClickListener
import com.tellavo.zao.util.FilePathUtil
import com.tellavo.zao.util.FileUtils
import com.tellavo.zao.util.NetworkUtils
import com.tellavo.zao.util.SchemeRouter
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.util.ZaoLog
import com.tellavo.zao.util.event.EventBus
import com.tellavo.zao.util.event.model.BaseEvent
import com.tellavo.zao.util.toast.Toaster
import com.google.gson.JsonObject
import com.mm.player.VideoPlayer
import com.mm.player.VideoView
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GuestSplashActivity : BaseActivity() {
    private var videoView: VideoView? = null
    private lateinit var btnRetry: View
    private var loadingDialog3: LoadingDialog? = null
    private var disposable: DisposableObserver<Any>? = null
    private var videoUrl: String? = null
    private var videoInitialized = false
    private var launchPending = true
    /**
     * -1 means no saved position; pauseVideo stores the current one, and the listener set in
     * playVideo seeks to it once and resets it.
     */
    private var videoPosition: Long = -1
    private var tipContent = ""
    private val tag = "GuestSplashActivity"

    override fun getLayoutId(): Int {
        return R.layout.guest_splash_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        videoView = findViewById(R.id.splash_video_view)
        EventBus.register(this)
        // The try yields Unit if reading the extras throws, which is why the next line checks for
        // String rather than for null.
        val tipContent: Any? = try {
            intent?.extras?.getString("tip_content")
        } catch (ignored: Throwable) {
        }
        if (tipContent is String && !TextUtils.isEmpty(tipContent)) {
            this.tipContent = tipContent
            val builder = AlertDialog.Builder(this)
            builder.setPositiveButton(R.string.text_sure_dialog, null)
            builder.setMessage(this.tipContent)
            builder.show()
        }

        btnRetry = fview(R.id.splash_btn_retry)
        btnRetry.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toaster.show(getString(R.string.splash_network_tip))
                    return
                }
                // Re-checked at click time, so a retry after the account state has changed takes
                // the other branch.
                if (needsGuestLogin()) {
                    initGuestUser()
                } else {
                    openMainIfLoggedIn()
                }
            }
        })
        val needsLogin = needsGuestLogin()
        // needsLogin implies isNotLoggedIn, so there are three cases: logged out and not vip plays
        // the video and requests a guest login; logged out but vip plays the video and shows retry
        // at once; logged in goes straight to MainActivity.
        if (isNotLoggedIn() || needsLogin) {
            prepareWelcomeVideo()
            if (needsLogin) {
                initGuestUser()
            } else {
                ViewUtils.fadeIn(btnRetry)
            }
            KvStorage.putAppValue("app_splash_video_play", false)
        } else {
            openMainIfLoggedIn()
        }
    }

    override fun onResume() {
        super.onResume()
        inForeground = true
        // The first resume usually comes before the video copy has finished, so videoUrl is still
        // null and prepareWelcomeVideo starts playback itself; later resumes restart playback
        // after pauseVideo has cleared videoInitialized.
        if (!TextUtils.isEmpty(videoUrl)) {
            playVideo(videoUrl)
        }
    }

    override fun onStop() {
        super.onStop()
        inForeground = false
    }

    override fun onPause() {
        super.onPause()
        pauseVideo()
    }

    override fun onRestart() {
        super.onRestart()
        // The flag is consumed once: a guest login runs and the flag is cleared, so the next
        // restart does not repeat it.
        if (SchemeRouter.registered) {
            initGuestUser()
            SchemeRouter.registered = false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(baseEvent: BaseEvent) {
        // Only events with code 4 close this screen; all others are ignored.
        if (baseEvent.code == 4) {
            ZaoLog.logErrorTag(tag, "---->>onMessageEvent: $baseEvent")
            finish()
        }
    }

    private fun openMainIfLoggedIn() {
        // isNotLoggedIn is true when not logged in. In that case AccountManager is initialised and
        // this screen stays open.
        if (isNotLoggedIn()) {
            AccountManager.getInstance().init(this)
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    private fun isNotLoggedIn(): Boolean {
        return !AccountManager.getInstance().isLogin
    }

    private fun needsGuestLogin(): Boolean {
        return !AccountManager.getInstance().isLogin && !AccountManager.getInstance().isVip
    }

    private fun prepareWelcomeVideo() {
        val deferred: Observable<File> = Observable.create(object : ObservableOnSubscribe<File> {
            override fun subscribe(emitter: ObservableEmitter<File>) {
                val dest = File(FilePathUtil.getZaoDir(), "splash_welcome_video")
                // A non-empty file from an earlier launch is reused, so the raw resource is copied
                // only when the file is missing or empty.
                if (dest.exists() && dest.length() > 0) {
                    emitter.onNext(dest)
                    emitter.onComplete()
                    return
                }

                val success = FileUtils.copyStreamToFile(resources.openRawResource(R.raw.welcome), dest)
                if (success) {
                    emitter.onNext(dest)
                } else {
                    emitter.onError(Throwable("copy raw video failed"))
                }
                emitter.onComplete()
            }
        })
        // The copy runs on the io scheduler and the file arrives on the main thread, where
        // videoUrl is set and playback starts; errors only print a stack trace.
        val disposable = deferred.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<File> { file ->
            videoUrl = Uri.fromFile(file).toString()
            playVideo(videoUrl)
        }, PrintStackTraceConsumer)
        addDisposable(disposable)
    }

    private fun playVideo(videoUrl: String?) {
        // Does nothing for an empty url or while a player is already started; pauseVideo resets
        // videoInitialized, so the next call starts a fresh play.
        if (!TextUtils.isEmpty(videoUrl) && !videoInitialized) {
            videoView?.setScaleType(25)
            videoView?.play(videoUrl)
            // State 5 resumes from the saved position, state 6 shows the retry button
            videoView?.setOnStateChangedListener(VideoPlayer.OnStateChangedListener { state ->
                when (state) {
                    5 -> {
                        // isResumed keeps the seek from running while the activity is not in
                        // front, and clearing videoPosition afterwards makes the seek happen once
                        // per pause.
                        if (videoPosition > 0 && isResumed) {
                            videoView!!.seekTo(videoPosition)
                            videoPosition = -1
                        }
                    }
                    6 -> ViewUtils.fadeIn(btnRetry)
                    else -> {
                    }
                }
            })
            videoInitialized = true
        }
    }

    private fun pauseVideo() {
        val view = videoView
        if (view != null) {
            // Saves the position before stopping so the next play can return to it, e.g. a pause
            // at 4200 ms leads to a seek to 4200 once state 5 is reported.
            videoPosition = view.currentPosition
            view.stop()
        }
        videoInitialized = false
    }

    private fun initGuestUser() {
        // Asks for a guest account using the app install time. Success stores guestid and session
        // in AccountManager but does not navigate; it only reveals the retry button, whose click
        // then picks between another guest request and MainActivity. Failure shows a toast and
        // reveals the same button.
        val observable = ApiClient.createService(AccountApi::class.java).loginIndex(AppInfoHelper.getInstallTime())
        val subscriber = object : ApiResultCallback<JsonObject>() {
            override fun onSuccess(result: JsonObject) {
                ZaoLog.logError("---->>initGuestUser成功")
                val manager = AccountManager.getInstance()
                val guestId = result.get("guestid").asString
                val session = result.get("session").asString
                manager.updateCredentials(guestId, session)
                dismissLoadingDialog()
                ViewUtils.fadeIn(btnRetry)
            }

            override fun onFailure(code: Int, errorMsg: String?, e: Throwable?) {
                showToastRes(R.string.error_request_failed)
                ViewUtils.fadeIn(btnRetry)
            }
        }
        addDisposable(subscriber)
        ApiClient.subscribe(observable, subscriber)
    }

    private fun dismissLoadingDialog() {
        loadingDialog3?.dismiss()
    }

    override fun onDestroy() {
        ZaoLog.logError("---->>onDestroy:")
        // Errors from unregistering are swallowed so the rest of the cleanup and super.onDestroy
        // still run.
        try {
            EventBus.unregister(this)
        } catch (ignored: Throwable) {
        }
        dismissLoadingDialog()
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        super.onDestroy()
    }

    override fun onBackPressed() {
        ZaoLog.logError("---->>onBackPressed:")
        super.onBackPressed()
    }

    companion object {
        /**
         * Static, so all instances share it; it is set in onResume and cleared in onStop.
         */
        private var inForeground: Boolean = false
        fun isInForeground(): Boolean {
            return Companion.inForeground
        }

        /** While the guest splash is in front, the scheme router leaves registering to it. */
        @JvmStatic
        fun isLaunchPending(): Boolean {
            return Companion.inForeground
        }
    }
}
