/*
 * Hosts a web page styled by a WebInfo extra and lets the page pick a face feature through bridge
 * callbacks. start() puts the WebInfo into the intent, and onCreate reads it back to color the
 * status bar and the title bar. The bridge calls getDefaultFace, reselectFace and
 * setFaceSelectionVisible, while "load" events go out through ShareFeaturePresenter. A face can be
 * picked in four ways: from the panel built in showShareFeatures, from a returned
 * ShareFeatureActivity result, by a TagHolder event, or by resetting to the add state. Each of
 * these writes the choice into ActivityMakeHelper and then reports it to webCallback if one is
 * set, otherwise to the JS bridge.
 */
package com.tellavo.zao.activity.view

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.activity.ActivityContract
import com.tellavo.zao.activity.bean.WebInfo
import com.tellavo.zao.activity.helper.ActivityMakeHelper
import com.tellavo.zao.activity.presenter.ShareFeaturePresenter
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.db.FeatureMedia
import com.tellavo.zao.models.feature.FeatureModel
import com.tellavo.zao.models.feature.ShareFeatureModel
import com.tellavo.zao.ui.ClickListener
import com.tellavo.zao.ui.choosemedia.ShareFeatureActivity
import com.tellavo.zao.ui.choosemedia.tag.TagHolder
import com.tellavo.zao.ui.web.WebActivity
import com.tellavo.zao.ui.web.WebBridge
import com.tellavo.zao.ui.web.WebFragment
import com.tellavo.zao.util.ColorParser
import com.tellavo.zao.util.MemoryCache
import com.tellavo.zao.video.view.StatusBarUtil
import com.mm.util.thread.MainThreadExecutor
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ActivityWebActivity : WebActivity(), ActivityContract.ShareFeatureView,
    WebFragment.OnTitleListener, WebBridge.FaceSelectionHost {
    /**
     * Bound in onCreate; the two bridge methods that touch views post to the main thread first.
     */
    private lateinit var featureLayout: FrameLayout
    private lateinit var featureImg: ImageView
    private lateinit var titleBarLayout: RelativeLayout
    private lateinit var backImg: ImageView
    private lateinit var titleTv: TextView
    /**
     * Replaced by a new panel on every showShareFeatures call and null before the first one;
     * receiveFeatureEvent searches its features for a replacement face.
     */
    var featurePanel: SelFeaturePanel? = null
        private set
    private var url = ""
    /**
     * Stays null when the intent lacks p_web_info, and then onCreate skips all styling and
     * title-bar setup.
     */
    private var webInfo: WebInfo? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent != null && intent.hasExtra("p_web_info")) {
            webInfo = intent.getParcelableExtra("p_web_info")
        }
        featureLayout = findViewById(R.id.featureLayout)
        featureImg = findViewById(R.id.featureImg)
        titleBarLayout = findViewById(R.id.titleBarLayout)
        backImg = findViewById(R.id.backImg)
        titleTv = findViewById(R.id.titleTv)
        backImg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // Style and title bar are applied only with a WebInfo; otherwise the layout's own defaults
        // remain.
        webInfo?.let {
            applyStyle(it)
            applyTitleBar(it)
        }

    }

    private fun applyStyle(webInfo: WebInfo) {
        // "drak" passes false and "light" passes true to setLightStatusBar; any other value leaves
        // that setting as it was.
        if ("drak" == webInfo.statusBarStyle) {
            StatusBarUtil.setLightStatusBar(this, window, false)
        } else if ("light" == webInfo.statusBarStyle) {
            StatusBarUtil.setLightStatusBar(this, window, true)
        }
        // Android applies window.statusBarColor only when the window draws system bar backgrounds
        // and the status bar is not translucent, so both flag changes must come before the color.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = ColorParser.parseColorOrDefault(webInfo.statusBarColor, R.color.bg_black)
    }

    private fun applyTitleBar(webInfo: WebInfo) {
        // Only the value 1 shows the bar; 0 or any other value hides it. The title and bar colors
        // are set only in the visible case.
        if (webInfo.titleBarVisible == 1) {
            titleBarLayout.visibility = View.VISIBLE
            titleTv.setTextColor(ColorParser.parseColorOrDefault(webInfo.titleColor, R.color.bg_black))
            titleBarLayout.setBackgroundColor(ColorParser.parseColorOrDefault(webInfo.titleBarColor, R.color.bg_black))
        } else {
            titleBarLayout.visibility = View.GONE
        }
        if (webInfo.backVisible == 1) {
            backImg.visibility = View.VISIBLE
            // SRC_ATOP keeps the icon's shape and replaces its color with the parsed one.
            backImg.drawable.setColorFilter(
                ColorParser.parseColorOrDefault(webInfo.backColor, R.color.bg_black),
                PorterDuff.Mode.SRC_ATOP
            )
        } else {
            backImg.visibility = View.GONE
        }
    }

    override fun getLayoutId2(): Int {
        return R.layout.activity_web_activity
    }

    /**
     * Answers at once on the calling thread with the current selection, writing the same id and
     * path back to the helper; with no selection it reports null for both. A null callback gets
     * nothing.
     */
    override fun getDefaultFace(callback: WebBridge.FaceSelectCallback?) {
        val featureMedia: FeatureMedia? = ActivityMakeHelper.getSelectedFeature()
        if (featureMedia != null) {
            ActivityMakeHelper.setSelectedFeature(featureMedia.featureId,
                featureMedia.imagePath)
            callback?.onFaceSelected(featureMedia.featureId, featureMedia.imagePath)
        } else {
            callback?.onFaceSelected(null, null)
        }
    }

    override fun reselectFace(callback: WebBridge.FaceSelectCallback?) {
        // Posted to the main thread, so the stored callback and the "load" event are handled
        // there.
        MainThreadExecutor.post(object : Runnable {
            override fun run() {
                // Once stored, every later selection is reported here instead of through
                // getJsBridge().
                webCallback = callback
                eventSender.sendEvent("load")
            }
        })
    }

    /**
     * The tap action follows the selection at the time of this call. With a face, its image is
     * shown and a tap sends "load". Without one, a tap opens ShareFeatureActivity and featureImg
     * is left unchanged.
     */
    override fun setFaceSelectionVisible(isVisible: Boolean) {
        MainThreadExecutor.post(object : Runnable {
            override fun run() {
                if (isVisible) {
                    featureLayout.visibility = View.VISIBLE
                } else {
                    featureLayout.visibility = View.GONE
                }
                val featureMedia: FeatureMedia? = ActivityMakeHelper.getSelectedFeature()
                if (featureMedia != null) {
                    ImageLoader.display(featureMedia.imagePath, featureImg)
                    featureLayout.setOnClickListener(object : ClickListener() {
                        override fun onViewClick(v: View?) {
                            eventSender.sendEvent("load")
                        }
                    })
                } else {
                    featureLayout.setOnClickListener(object : ClickListener() {
                        override fun onViewClick(v: View?) {
                            openShareFeatureActivity()
                        }
                    })
                }
            }
        })
    }

    /**
     * Stops polling and clears the selection held in ActivityMakeHelper, so the next screen that
     * reads it finds none.
     */
    override fun onDestroy() {
        super.onDestroy()
        ActivityMakeHelper.cancelPolling()
        ActivityMakeHelper.setSelectedFeature(null, null)
    }

    /**
     * Created with this activity when the instance is constructed; every "load" request goes
     * through it.
     */
    val eventSender: ActivityContract.EventSender = ShareFeaturePresenter(this)
    /**
     * Assigned only in reselectFace and never cleared afterwards.
     */
    var webCallback: WebBridge.FaceSelectCallback? = null

    /**
     * The panel list holds owned share features first, then verified local features, each group in
     * its source order. For example, shares [A owner, B] and locals [C verified, D] give [A, C].
     * Nothing is deduplicated, and empty inputs give an empty panel.
     */
    override fun showShareFeatures(shareFeatureModel: ShareFeatureModel) {
        val ownerList: MutableList<FeatureModel> = ArrayList()
        val allFeatures = shareFeatureModel.shareFeatures
        for (feat in allFeatures) {
            if (feat.isOwner) {
                ownerList.add(feat)
            }
        }
        val userFeatures = shareFeatureModel.localFeatures
        val verifyList: MutableList<FeatureModel> = ArrayList()
        for (feat in userFeatures) {
            if (feat.isVerify) {
                verifyList.add(feat)
            }
        }
        val features: MutableList<FeatureModel> = ArrayList()
        features.addAll(ownerList)
        features.addAll(verifyList)
        featurePanel = SelFeaturePanel()
        featurePanel?.setFeatures(features, object : FeatureAdapter.OnFeatureClickListener {
            override fun onFeatureClick(model: FeatureModel?) {
                model?.let {
                    // The panel path stores featureThumb as the image path, whereas the other
                    // paths store imagePath.
                    ActivityMakeHelper.setSelectedFeature(it.featureId, it.featureThumb)
                    if (webCallback != null) {
                        webCallback!!.onFaceSelected(it.featureId, it.featureThumb)
                    } else {
                        getJsBridge()?.notifyFaceChange(it.featureId, it.featureThumb)
                    }
                    // A hidden preview is not refreshed here; setFaceSelectionVisible reads the
                    // selection again when it shows the layout.
                    if (featureLayout.visibility == View.VISIBLE) {
                        ImageLoader.display(it.featureThumb, featureImg)
                    }
                }
                // Dismisses even when the model is null, in which case no selection changes.
                featurePanel?.dismiss()
            }

            override fun onAddClick() {
                openShareFeatureActivity()
                featurePanel?.dismiss()
            }
        })
        featurePanel?.showSafely(supportFragmentManager, "featurePanel")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 272 with RESULT_OK is handled. The chosen face comes from MemoryCache
        // under mem_key_choosed_face, not from the data intent.
        if (requestCode == 272 && resultCode == Activity.RESULT_OK) {
            val model = MemoryCache.get("mem_key_choosed_face") as FeatureMedia? // 当前选中的脸部
            if (model == null) {
                // With nothing cached, the current selection stays as it was.
                openUrl("选择失败")
                return
            }
            ActivityMakeHelper.setSelectedFeature(model.featureId, model.imagePath)
            if (webCallback != null) {
                webCallback!!.onFaceSelected(model.featureId, model.imagePath)
            } else {
                getJsBridge()?.notifyFaceChange(model.featureId, model.imagePath)
            }
            if (featureLayout.visibility == View.VISIBLE) {
                val featureThum = model.imagePath
                ImageLoader.display(featureThum, featureImg)
                // The tap may still open ShareFeatureActivity from the no-face state, so it is
                // rebound to send "load" now that a face exists.
                featureLayout.setOnClickListener(object : ClickListener() {
                    override fun onViewClick(v: View?) {
                        eventSender.sendEvent("load")
                    }
                })
            }
        }
    }

    /**
     * Copies the page title into the custom title bar after the base handling.
     */
    override fun onTitleChanged(title: String) {
        super.onTitleChanged(title)
        if (titleTv != null) {
            titleTv.text = title
        }
    }

    /**
     * After the base class shows the loading dialog, a key listener is attached to it.
     */
    override fun showLoadingInternal(text: String?) {
        super.showLoadingInternal(text)
        loadingDialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Acting only on ACTION_UP runs the reset once per back press instead of on
                    // both down and up.
                    if (event != null && event.action == KeyEvent.ACTION_UP) {
                        // During the helper's cooldown, back does not reset or cancel polling.
                        if (!ActivityMakeHelper.isInCooldown()) {
                            reset()
                            ActivityMakeHelper.cancelPolling()
                        }
                    }
                }
                // Returning false leaves the key unconsumed, so the dialog's default back handling
                // still runs.
                return false
            }
        })
    }

    /**
     * Delivered by EventBus on the main thread, so view updates here need no posting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveFeatureEvent(event: TagHolder?) {
        if (event == null) return
        // Acts only on key 3, and only when the tag equals the selected featureId. For example,
        // with "f1" selected and tag "f1", the first panel feature with adapterType 33 and an id
        // other than "f1" becomes the selection. With no such feature or no panel, the add state
        // is shown.
        if (event.key == 3) {
            val selectFeature: FeatureMedia? = ActivityMakeHelper.getSelectedFeature()
            if (selectFeature != null && selectFeature.featureId.equals(event.tag as String)) {
                // Switch to another feature of type 33 from the panel, or fall back to the add button
                var nextFeature: FeatureModel? = null
                val panel = featurePanel
                if (panel != null) {
                    if (!panel.features.isEmpty()) {
                        val temp = panel.features.filter {
                            it.adapterType == 33 && it.featureId != event.tag as String
                        }
                        if (!temp.isEmpty()) nextFeature = temp[0]
                    }
                }
                if (nextFeature != null) {
                    ActivityMakeHelper.setSelectedFeature(
                        nextFeature.featureId,
                        nextFeature.featureThumb)
                    if (webCallback != null) {
                        webCallback!!.onFaceSelected(nextFeature.featureId, nextFeature.featureThumb)
                    } else {
                        getJsBridge()?.notifyFaceChange(nextFeature.featureId, nextFeature.featureThumb)
                    }
                    if (featureLayout.visibility == View.VISIBLE) {
                        ImageLoader.display(nextFeature.featureThumb, featureImg)
                    }
                } else {
                    showAddFeature()
                }
            }
        }
    }

    /**
     * Resets to the add state whether or not featureLayout is visible: a tap opens
     * ShareFeatureActivity, the add icon is shown, null is reported for both values, and the
     * selection is cleared.
     */
    private fun showAddFeature() {
        featureLayout.setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View?) {
                openShareFeatureActivity()
            }
        })
        featureImg.setImageResource(R.mipmap.ic_activity_feature_add)
        if (webCallback != null) {
            webCallback!!.onFaceSelected(null, null)
        } else {
            getJsBridge()?.notifyFaceChange(null, null)
        }
        ActivityMakeHelper.setSelectedFeature(null, null)
    }

    /**
     * Reached from the featureLayout tap in the no-face state and from the panel's add button.
     */
    private fun openShareFeatureActivity() {
        ShareFeatureActivity.start(this, false, false, false, "此活动不能使用好友头像", "activity")
    }

    companion object {
        @JvmStatic
        fun start(context: Context, webInfo: WebInfo) {
            val intent = Intent(context, ActivityWebActivity::class.java)
            intent.putExtra("p_web_url", webInfo.url)
            intent.putExtra("check_session", true)
            intent.putExtra("p_web_info", webInfo)
            context.startActivity(intent)
        }
    }
}
