/*
 * Hosts the five-tab home screen: a bottom bar of tab views, one lazily created fragment per tab,
 * and a status bar whose color follows the selected tab. Launch and new intents go through
 * handleIntent, which picks a tab from the extras, or else the restored or default tab, and hands
 * it to switchTab. switchTab hides the old fragment, reuses, shows or adds the new one, animates
 * the colors, and then updates currentTab and the selected state. Fragments are cached by index
 * and also found by class-name tag, so ones restored after recreation are reused; memory pressure
 * can drop them, and onResume rebuilds the visible one. Task callbacks and EventBus events drive
 * the make bar, the mine-tab icon and the friend badge.
 */
package com.tellavo.zao.ui.main

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat

import com.galravan.mdlog.MDLog
import com.tellavo.zao.R
import com.tellavo.zao.common.IScrollToTop
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.gif.view.MainTabGifFragment
import com.tellavo.zao.im.client.ImSessionManager
import com.tellavo.zao.models.db.Gif
import com.tellavo.zao.models.db.Task
import com.tellavo.zao.models.db.Video
import com.tellavo.zao.setting.presenter.SettingPresenterImpl
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.task.TaskManager
import com.tellavo.zao.task.UiTaskListener
import com.tellavo.zao.ui.base.BaseFragment
import com.tellavo.zao.ui.base.BaseToolbarActivity
import com.tellavo.zao.ui.base.MakeBar
import com.tellavo.zao.ui.choosemedia.FeatureConfigs
import com.tellavo.zao.ui.choosemedia.presenter.ShareFacePresenter
import com.tellavo.zao.ui.choosemedia.recorder.filter.RecorderConfig
import com.tellavo.zao.ui.choosemedia.recorder.filter.RecorderModelManager
import com.tellavo.zao.ui.choosemedia.tag.TagHolder
import com.tellavo.zao.ui.main.mine.MainTabMineFragment
import com.tellavo.zao.ui.main.mine.videolist.UserVideoListPresenterImpl
import com.tellavo.zao.ui.photopicker.facescan.FaceScanManager
import com.tellavo.zao.ui.session.MainTabSessionFragment
import com.tellavo.zao.ui.share.contract.ShareDialogContract
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.util.ZaoLog
import com.tellavo.zao.util.event.EventBus
import com.tellavo.zao.util.event.model.BaseEvent
import com.tellavo.zao.util.friend.FriendBadge
import com.tellavo.zao.video.view.MainTabVideoFragment
import com.tellavo.zao.video.view.MyVideoMakingActivity
import com.tellavo.zao.video.view.magicimage.MagicImagePage
import com.tellavo.zao.videoplayer.PlayerConfig
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented

import com.mm.util.thread.MainThreadExecutor
import com.mm.util.thread.Scheduler

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseToolbarActivity(), ShareDialogContract.ShareDialogView {
    /**
     * Color resource ids per tab, in the same index order as tabViews and getTabClass. switchTab
     * reads them for the status bar color.
     */
    private val tabColors = arrayOfNulls<Int?>(5)
    /**
     * Cached fragment per tab index. An entry is null until the tab is first shown, and again
     * after releaseFragment. switchTab refills an empty entry from the FragmentManager by tag
     * before it creates a new fragment.
     */
    private val fragments = arrayOfNulls<BaseFragment?>(5)

    /**
     * 单排, 5个tab, 分别是magic image, video, gif, session, mine
     */
    private val tabViews: Array<View?> = arrayOfNulls<View?>(5)

    private lateinit var tabLayout: View
    /**
     * Separate mine-tab icon view. It also selects tab 4 when tapped, gets its own selected state
     * in updateTabSelection, and spins while video tasks are running.
     */
    private lateinit var mineTabIcon: ImageView

    /**
     * 当前哪个展示中
     */
    private var currentTab = 0

    /**
     * 制作栏: 进度信息
     */
    private var makeBar: MakeBar? = null

    /**
     * 删除栏: 选中之后才出现
     */
    private var deletePanel: View? = null
    /**
     * Friend-request count badge, updated only by event code 6 in onMessageEvent.
     */
    private var unreadBadge: TextView? = null
    /**
     * Registered with TaskManager in onCreate and removed in onDestroy, so task events stop once
     * the activity is destroyed.
     */
    private val taskCallback = TaskCallback(this)
    private val shareFacePresenter = ShareFacePresenter(lifecycle, null)
    private val settingPresenter = SettingPresenterImpl(lifecycle, null)
    private val userVideoListPresenter = UserVideoListPresenterImpl(null, lifecycle)
    /**
     * Guards initSdk so that player setup runs once per activity instance, not on every onResume.
     */
    private var sdkInitialized = false

    /**
     * 收到 "trimMemory" 动作时按给定级别执行 onTrimMemory
     */
    private var trimMemoryReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent)
            val action = intent.getStringExtra("action")
            when (action) {
                "trimMemory" -> {
                    // A missing level defaults to 5, which is
                    // ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE, so onTrimMemory only logs
                    // it.
                    val level = intent.getIntExtra("level", 5)
                    this@MainActivity.onTrimMemory(level)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Restoring the tab here lets handleIntent's fallback reopen the tab that was showing
            // before recreation.
            currentTab = savedInstanceState.getInt(KEY_STORED_CURRENT_TAB, 0)
        }
        //注册eventBus
        EventBus.register(this)
        setContentView(R.layout.main_activity)
        // Must run before handleIntent, because handleIntent, switchTab and updateTabSelection
        // index tabViews and read mineTabIcon.
        initViews()
        val decorView = window.decorView
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_VISIBLE
        TaskManager.getInstance().addListener(taskCallback)

        AppConfigManager.fetchAppConfigs(false)
        AppConfigManager.fetchOfficialAccounts()
        // Shows the first tab; switchTab creates that tab's fragment here.
        handleIntent()
        val config = RecorderConfig.getInstance()
        config.load()
        RecorderModelManager.preloadModels()

        FaceScanManager.resetAutoFind()
        shareFacePresenter.loadShareFeatures("default_head")
        userVideoListPresenter.refresh()
        // Only on a fresh launch, so a recreated activity does not repeat the shortcut navigation.
        if (savedInstanceState == null) {
            handleGotoIntent()
        }
        // The observer is bound to this activity's lifecycle, so LiveData stops delivering config
        // updates once the activity is destroyed.
        AppConfigManager.getConfigLiveData().observe(this, TaskStatusObserver)
    }

    /**
     * 如何处理intent呢?
     * - 设置当前选中的tab项
     * - 处理需要额外处理的事宜, 比如是否打开tab下某个子页面等
     */
    @Instrumented
    override fun onNewIntent(intent: Intent?) {
        VdsAgent.onNewIntent(this, intent)
        super.onNewIntent(intent)
        // Must come before handleIntent, which reads the activity's intent rather than the
        // parameter.
        setIntent(intent)
        handleIntent()
    }

    private fun handleIntent() {
        val intent = intent
        // 检查一下开关
        val zaoSeclected = KvStorage.getAppInt("switch", 1)
        var defaultTab = currentTab
        // A stored "switch" value of 0 hides the magic-image tab and makes tab 1 the fallback. For
        // example, switch 0 with no tab_type extra shows tab 1. Otherwise the fallback is the tab
        // already showing.
        if (zaoSeclected == 0) {
            //需要关闭zao
            defaultTab = 1
            val magicTab = tabViews[0]
            if (magicTab != null) {
                magicTab.visibility = View.GONE
                VdsAgent.onSetViewVisibility(magicTab, View.GONE)
            }
        }
        if (intent != null) {
            val type = intent.getStringExtra("tab_type")
            if (type != null) {
                // For "id", a known name switches to its tab. An empty or unknown name returns
                // without calling switchTab.
                when (type) {
                    "id" -> {
                        val tabName = intent.getStringExtra("id")
                        if (!TextUtils.isEmpty(tabName)) {
                            if (TextUtils.equals(tabName, "video")) {
                                switchTab(tabViews[1], 1)
                                return
                            } else if (TextUtils.equals(tabName, "gif")) {
                                switchTab(tabViews[2], 2)
                                return
                            } else if (TextUtils.equals(tabName, "friends")) {
                                switchTab(tabViews[3], 3)
                                return
                            } else if (TextUtils.equals(tabName, "mine")) {
                                switchTab(tabViews[4], 4)
                                return
                            }
                        }
                        return
                    }
                    "my_video_list" -> {
                        // Switches to the mine tab only when taskid is non-empty; in every case it
                        // returns without reaching the fallback.
                        val taskId = intent.getStringExtra("taskid")
                        intent.getStringExtra("myVideoList")
                        if (!TextUtils.isEmpty(taskId)) {
                            switchTab(tabViews[4], 4)
                        }
                        return
                    }
                    "video_recommend" -> {
                        switchTab(tabViews[1], 1)
                        // After switchTab, currentTab is 1, so this entry is the video fragment,
                        // which is scrolled back to its first page.
                        val fragment = fragments[currentTab]
                        if (fragment != null && fragment is MainTabVideoFragment) {
                            fragment.scrollToFirstPage()
                        }
                        return
                    }
                }
            }
            // Reached when tab_type is missing or unrecognized.
            switchTab(tabViews[defaultTab], defaultTab)
        } else {
            switchTab(tabViews[defaultTab], defaultTab)
        }
    }

    /**
     * 处理快捷导航
     */
    private fun handleGotoIntent() {
        val intent = intent
        if (intent != null) {
            val goAction = intent.getStringExtra("KEY_TRANSMIT_GOTO")
            if (!TextUtils.isEmpty(goAction)) {
                // Posted rather than run inline, so the navigation starts after the current
                // main-thread work, here onCreate, has finished.
                MainThreadExecutor.post(GotoRunnable(goAction, this))
            }
        }
    }

    override fun initViews() {
        unreadBadge = findViewById<View?>(R.id.tv_unread) as TextView?
        tabLayout = fview(R.id.main_bottom_tabs)
        makeBar = fview(R.id.main_viewstub_make_bar) as MakeBar?

        tabColors[0] = R.color.colorAccent
        tabColors[1] = R.color.video_color
        tabColors[2] = R.color.golden
        tabColors[3] = R.color.session_blue_normal
        tabColors[4] = R.color.barbiePink

        // Each listener passes its own index to switchTab. Tapping the tab that is already
        // selected scrolls it to the top instead.
        tabViews[0] = fview(R.id.main_tab_magic_image, object : View.OnClickListener {
            @Instrumented
            override fun onClick(view: View?) {
                VdsAgent.onClick(this, view)
                switchTab(view, 0)
            }
        })

        tabViews[1] = fview(R.id.main_tab_video, object : View.OnClickListener {
            @Instrumented
            override fun onClick(view: View?) {
                VdsAgent.onClick(this, view)
                switchTab(view, 1)
            }
        })

        tabViews[2] = fview(R.id.main_tab_gif, object : View.OnClickListener {
            @Instrumented
            override fun onClick(view: View?) {
                VdsAgent.onClick(this, view)
                switchTab(view, 2)
            }
        })

        tabViews[3] = fview(R.id.main_tab_session, object : View.OnClickListener {
            @Instrumented
            override fun onClick(view: View?) {
                VdsAgent.onClick(this, view)
                switchTab(view, 3)
            }
        })

        tabViews[4] = fview(R.id.main_tab_mine, object : View.OnClickListener {
            @Instrumented
            override fun onClick(view: View?) {
                VdsAgent.onClick(this, view)
                switchTab(view, 4)
            }
        })

        // Repeats tab 4's listener, so taps that land on the icon itself also select the mine tab.
        mineTabIcon = fview(R.id.main_tab_mine_icon, object : View.OnClickListener {
            @Instrumented
            override fun onClick(view: View?) {
                VdsAgent.onClick(this, view)
                switchTab(view, 4)
            }
        }) as ImageView

        // Task badge related
        FriendBadge.refreshCounts()
        makeBar!!.setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View?) {
                VdsAgent.onClick(this, v)
                MyVideoMakingActivity.launch(this@MainActivity)
                // After the making screen is launched, the bar is reset 500 ms later, posted under
                // the "clearTaskUnread" token.
                MainThreadExecutor.postDelayed("clearTaskUnread", Runnable {
                    makeBar!!.reset()
                }, 500L)
            }
        })
    }

    /**
     * Selects a tab by index; newTabView may be null, in which case the spring-scale animation is
     * skipped.
     */
    private fun switchTab(newTabView: View?, toTab: Int) {
        // Re-selecting a tab whose fragment exists only scrolls it to the top, if it implements
        // IScrollToTop, and returns. If the cached fragment is null, the switch goes ahead;
        // ensureFragmentShown relies on this to rebuild the current tab.
        if (currentTab == toTab) {
            //再次点击, 当前tab被选中
            val fragment = fragments[currentTab]
            if (fragment != null) {
                if (fragment is IScrollToTop) {
                    fragment.scrollToTop()
                }
                return
            }
        }

        //清除通知
        if (currentTab == 4 || toTab == 4) {
            // Entering or leaving the mine tab cancels the notification with tag "0" and id 0. The
            // session tab does the same for tag "1".
            NotificationManagerCompat.from(AppDirs.getApplication())
                .cancel("0", 0)
        }
        if (currentTab == 3 || toTab == 3) {
            NotificationManagerCompat.from(AppDirs.getApplication())
                .cancel("1", 0)
        }
        // On API 21+, the window draws its own status bar background so statusBarColor takes
        // effect. The target color is set at once here and animated below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            if (toTab <= tabColors.size) {
                val colorRes = tabColors[toTab]
                if (colorRes != null) {
                    val color = resources.getColor(colorRes)
                    getWindow().statusBarColor = color
                }
            }
        }
        if (newTabView != null) {
            ViewUtils.springScale(newTabView)
        }
        // A single transaction carries the slide animation, the hide and the add or show, and is
        // committed at the end.
        val transaction = supportFragmentManager.beginTransaction()

        //状态栏换颜色
        if (currentTab != -1) {
            // Animates the status bar from the old tab's color to the new one over 300 ms. Frames
            // are ignored once the activity is finishing.
            val argbEvaluator = ArgbEvaluator()
            val fromColor = tabColors[currentTab]
            val fromColorVal = if ((fromColor != null)) resources.getColor(fromColor) else null
            val toColor = tabColors[toTab]
            val toColorVal = if ((toColor != null)) resources.getColor(toColor) else null
            val bgColorAnimator = ValueAnimator.ofObject(argbEvaluator, fromColorVal, toColorVal)
            bgColorAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    if (!this@MainActivity.isFinishing) {
                        val color = animation.animatedValue as Int
                        this@MainActivity.getWindow().statusBarColor = color
                    }
                }
            })
            bgColorAnimator.setDuration(300)
            bgColorAnimator.start()

            // tab切换动画
            if (currentTab < toTab) {
                transaction
                    .setCustomAnimations(R.anim.anim_page_slide_left_in, R.anim.anim_page_slide_left_out)
            } else if (currentTab > toTab) {
                transaction
                    .setCustomAnimations(R.anim.anim_page_slide_right_in, R.anim.anim_page_slide_right_out)
            }
        }
        if (currentTab >= 0) {
            //隐藏当前
            val currentClass = getTabClass(currentTab)
            val currentTag = currentClass.simpleName
            val currentFrag = findFragmentByTag(currentTag)
            if (currentFrag != null) {
                transaction.hide(currentFrag)
            }
        }

        //显示
        if (fragments[toTab] == null) {
            // The tag is the class's simple name. Looking it up first reuses a fragment restored
            // after recreation, so only a missing one is instantiated and added to
            // main_frag_container.
            val class2show = getTabClass(toTab)
            val tag = class2show.simpleName
            //兜底创建, 避免空白
            fragments[toTab] = findFragmentByTag(tag)
            if (fragments[toTab] == null) {
                // Reflection needs a public no-argument constructor on each tab fragment class.
                fragments[toTab] = class2show.newInstance() as BaseFragment
                val frag2show = fragments[toTab]!!
                VdsAgent.onFragmentTransactionAdd(
                    transaction, R.id.main_frag_container, frag2show, tag,
                    transaction.add(R.id.main_frag_container, frag2show, tag)
                )
            } else {
                val frag2show = fragments[toTab]!!
                VdsAgent.onFragmentShow(transaction, frag2show, transaction.show(frag2show))
            }
        } else {
            val frag2show = fragments[toTab]!!
            VdsAgent.onFragmentShow(transaction, frag2show, transaction.show(frag2show))
        }
        // The commit runs asynchronously, but currentTab is updated at once so later calls see the
        // new tab.
        transaction.commit()
        currentTab = toTab
        updateTabSelection()
    }

    /**
     * Removes a cached fragment that is added, then clears its slot so switchTab creates it again.
     * Null or unattached entries are left alone. commitAllowingStateLoss keeps the removal from
     * throwing when it runs after the state was saved, as it can from onTrimMemory.
     */
    private fun releaseFragment(which: Int) {
        val fragment = fragments[which]
        if (fragment == null || !fragment.isAdded()) return
        val transaction = supportFragmentManager.beginTransaction()
        transaction.remove(fragment)
        transaction.commitAllowingStateLoss()
        fragments[which] = null
    }

    /**
     * Called from onResume. It rebuilds the current tab when onTrimMemory released it or it was
     * never added.
     */
    private fun ensureFragmentShown() {
        val fragment = fragments[currentTab]
        if (fragment == null || !fragment.isAdded()) {
            switchTab(null, currentTab)
            return
        }
    }

    private fun updateTabSelection() {
        if (currentTab < 0) return
        for (i in tabViews.indices) {
            val tab = tabViews[i]
            tab?.setSelected(currentTab == i)
        }
        // The icon is a separate view, so it needs its own selected state next to tab 4's view.
        mineTabIcon.setSelected(currentTab == 4)
    }

    /**
     * Maps a tab index to its fragment class. which must be 0 to 4; any other value fails on the
     * !!.
     */
    fun getTabClass(which: Int): Class<*> {
        var tabClass: Class<*>? = null
        when (which) {
            0 -> tabClass = MagicImagePage::class.java
            1 -> tabClass = MainTabVideoFragment::class.java
            2 -> tabClass = MainTabGifFragment::class.java
            3 -> tabClass = MainTabSessionFragment::class.java
            4 -> tabClass = MainTabMineFragment::class.java
        }
        return tabClass!!
    }

    /**
     * Read back in onCreate to restore the tab after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState.apply {
            putInt(KEY_STORED_CURRENT_TAB, currentTab)
        })
    }

    /**
     * Any fragment found under one of these tags must be a BaseFragment for the cast to hold.
     */
    private fun findFragmentByTag(fragTag: String): BaseFragment? {
        return supportFragmentManager.findFragmentByTag(fragTag) as BaseFragment?
    }

    override fun onBackPressed() {
        // While the delete panel is visible, back clears the mine tab's selection. On other tabs
        // it is simply consumed.
        if (deletePanel != null && deletePanel!!.getVisibility() == View.VISIBLE) {
            //删除状态下, back键转化成全不选逻辑
            if (currentTab == 4) {
                val fragment = fragments[4]
                if (fragment != null) {
                    (fragment as MainTabMineFragment).onSelectionReset()
                }
            }
            return
        }
        // Otherwise the whole task moves to the background instead of finishing, so the activity
        // and its fragments stay alive.
        setIntent(null)
        moveTaskToBack(true)
    }

    /**
     * 把各个sdk初始化一下
     */
    override fun onResume() {
        super.onResume()
        if (!sdkInitialized) {
            initSdk()
        }

        // Recreates the visible tab's fragment if it was released while the activity was in the
        // background.
        ensureFragmentShown()

        // Requests IM login through Scheduler on every resume, not only the first one.
        Scheduler.execute(2, object : Runnable {
            override fun run() {
                ImSessionManager.login()
            }
        })
    }

    private fun initSdk() {
        if (sdkInitialized) {
            MDLog.d("ZAO", "initSDK has called")
            return
        }
        sdkInitialized = true
        MDLog.d("ZAO", "initSDK")

        PlayerConfig.initPlayer()
    }

    /**
     * Runs on the main thread for video-task progress. It refreshes the bar and starts the mine
     * icon spin, which is a no-op if the icon is already spinning.
     */
    private fun onTaskAdded(task: Task) {
        makeBar!!.refreshForTask(task)
        startMineIconAnimation()
    }

    /**
     * Reached from onFinished2. The bar shows the success, and the icon stops once the bar reports
     * no active tasks.
     */
    private fun onTaskUpdated(task: Task) {
        makeBar!!.onTaskSuccess(task)
        if (makeBar!!.hasActiveTasks() == false) {
            resetMineIcon()
        }
    }

    /**
     * Reached from onFailed2; same icon rule as a finished task.
     */
    private fun onTaskFinished(task: Task) {
        makeBar!!.onTaskFailed(task)
        if (makeBar!!.hasActiveTasks() == false) {
            resetMineIcon()
        }
    }

    /**
     * Reached from onTimeout. The task goes to makeBar.onTaskUpdated, and the icon resets when no
     * tasks remain active.
     */
    private fun onTaskRemoved(task: Task) {
        makeBar!!.onTaskUpdated(task)
        if (makeBar!!.hasActiveTasks() == false) {
            resetMineIcon()
        }
    }

    private fun resetMineIcon() {
        mineTabIcon.setImageResource(R.drawable.tab_icon_mine)
        mineTabIcon.clearAnimation()
    }

    private fun startMineIconAnimation() {
        // Returns early while an animation is set, so repeated progress events do not restart the
        // rotation.
        if (mineTabIcon.animation != null) return
        mineTabIcon.setImageResource(R.drawable.tab_icon_mine_make_video)
        mineTabIcon.startAnimation(ViewUtils.createRotateAnimation())
    }

    /**
     * Inflates the stub on the first call only; later calls reuse the panel. The panel slides in
     * and the tab bar slides out. The panel is enabled only when count is above 0, so a count of 0
     * shows it disabled.
     */
    fun showDeletePanel(count: Int) {
        if (deletePanel == null) {
            val stub = fview(R.id.main_viewstub_delete_panel) as ViewStub
            deletePanel = stub.inflate()
            deletePanel!!.setOnClickListener(object : View.OnClickListener {
                @Instrumented
                override fun onClick(view: View?) {
                    VdsAgent.onClick(this, view)
                    // A tap opens the delete dialog only when the mine tab is current and its
                    // fragment exists.
                    if (currentTab == 4 && fragments[4] != null) {
                        (fragments[4] as MainTabMineFragment).showDeleteDialog()
                    }
                }
            })
        }
        ViewUtils.slideInFromBottom(deletePanel)
        ViewUtils.slideOutToBottom(tabLayout)
        deletePanel!!.setEnabled(count > 0)
    }

    fun hideDeletePanel() {
        ViewUtils.slideOutToBottom(deletePanel)
        ViewUtils.slideInFromBottom(tabLayout)
    }

    override fun onDestroy() {
        super.onDestroy()
        TaskManager.getInstance().removeListener(taskCallback)
        EventBus.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent) {
        // Code 6 shows the pending friend-request count, for example 3 shows "3". A count of 0 or
        // less hides the badge.
        if (event.code == 6) {
            val pendingCount = FriendBadge.getPendingRequestCount()
            if (pendingCount > 0) {
                unreadBadge!!.visibility = View.VISIBLE
                VdsAgent.onSetViewVisibility(unreadBadge, View.VISIBLE)
                unreadBadge!!.text = pendingCount.toString()
            } else {
                unreadBadge!!.visibility = View.GONE
                VdsAgent.onSetViewVisibility(unreadBadge, View.GONE)
            }
        } else if (event.code == 9) {
            if (makeBar != null) {
                makeBar!!.dismissSuccess()
            }
        } else if (event.code == 12) {
            // Code 12 carries a list: element 1 is cast to String and element 0 to Int, then both
            // are passed to setFailure.
            val `object` = event.data
            val error = `object` as MutableList<*>
            if (makeBar != null) {
                makeBar!!.setFailure(error.get(1) as String, error.get(0) as Int)
            }
        }
    }

    /**
     * Does nothing in this activity.
     */
    override fun showShareDialog(shareWayType: String, title: String?, cover: String?) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveFeatureEvent(holder: TagHolder?) {
        // Keys 2 and 3 take the same path: reload personal data, and reload the default share
        // features only when no media is selected.
        if (holder != null) {
            if (holder.key == 2) {
                settingPresenter.loadPersonalData()
                if (FeatureConfigs.getSelectedMedia() == null) {
                    shareFacePresenter.loadShareFeatures("default_head")
                }
            } else if (holder.key == 3) {
                settingPresenter.loadPersonalData()
                if (FeatureConfigs.getSelectedMedia() == null) {
                    shareFacePresenter.loadShareFeatures("default_head")
                }
            }
        }
    }

    override fun onTrimMemory(level: Int) {
        // Every level is logged. Only TRIM_MEMORY_MODERATE frees fragments.
        when (level) {
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE -> ZaoLog.logDebug(
                "MaintabActivity -> onTrimMemory : TRIM_MEMORY_RUNNING_MODERATE"
            )
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW -> ZaoLog.logDebug(
                "MaintabActivity -> onTrimMemory : TRIM_MEMORY_RUNNING_LOW"
            )
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL -> ZaoLog.logDebug(
                "MaintabActivity -> onTrimMemory : TRIM_MEMORY_RUNNING_CRITICAL"
            )
            ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN -> ZaoLog.logDebug(
                "MaintabActivity -> onTrimMemory : TRIM_MEMORY_UI_HIDDEN"
            )
            ComponentCallbacks2.TRIM_MEMORY_BACKGROUND -> ZaoLog.logDebug(
                "MaintabActivity -> onTrimMemory : TRIM_MEMORY_BACKGROUND"
            )
            ComponentCallbacks2.TRIM_MEMORY_MODERATE -> {
                ZaoLog.logDebug("MaintabActivity -> onTrimMemory : TRIM_MEMORY_MODERATE")

                /**
                 * release unused fragments
                 */
                var gcNow = false
                val count = fragments.size
                // Example: with tab 1 in the foreground, indexes 0, 3 and 4 are released. In the
                // background, tab 1 goes too. gcNow is set for every index that qualifies, even if
                // releaseFragment finds nothing to remove.
                for (i in 0 until count) {
                    if (i != 2) {
                        //skip the gif tab; keep the current tab while the page is in the foreground
                        if (i != currentTab || !isForeground()) {
                            releaseFragment(i)
                            gcNow = true
                        }
                    }
                }
                if (gcNow) {
                    System.gc()
                }
            }
            ComponentCallbacks2.TRIM_MEMORY_COMPLETE -> ZaoLog.logDebug(
                "MaintabActivity -> onTrimMemory : TRIM_MEMORY_COMPLETE"
            )
        }

        super.onTrimMemory(level)
    }

    /**
     * Supplies this activity as the host for the share-dialog contract; the share getters below
     * return null.
     */
    override fun getHostActivity(): Activity? {
        return this
    }

    override fun getShareGif(): Gif? {
        return null
    }

    override fun getShareVideo(): Video? {
        return null
    }

    /**
     * Forwards TaskManager events for video tasks to the activity on the UI thread, and only while
     * getTarget returns a page that reports isAlive.
     */
    class TaskCallback(page: MainActivity) : UiTaskListener<MainActivity>(page) {
        override fun onProgress2(task: Task) {
            val page = getTarget()
            if (page != null && page.isAlive()) {
                if (task.isVideoTask()) {
                    page.runOnUiThread(object : Runnable {
                        override fun run() {
                            page.onTaskAdded(task)
                        }
                    })
                }
            }
        }

        override fun onFailed2(task: Task) {
            val page = getTarget()
            if ((page != null) && page.isAlive()) {
                if (task.isVideoTask()) {
                    page.runOnUiThread(object : Runnable {
                        override fun run() {
                            page.onTaskFinished(task)
                        }
                    })
                }
            }
        }

        override fun onFinished2(task: Task) {
            val page = getTarget()
            if ((page != null) && page.isAlive()) {
                // Event code 11 is posted for every finished task, video or not, before the video
                // check.
                EventBus.post(BaseEvent(11, null))
                if (task.isVideoTask()) {
                    page.runOnUiThread(object : Runnable {
                        override fun run() {
                            page.onTaskUpdated(task)
                        }
                    })
                }
            }
        }

        override fun onTimeout(task: Task) {
            val page = getTarget()
            if ((page != null) && page.isAlive()) {
                if (task.isVideoTask()) {
                    page.runOnUiThread(object : Runnable {
                        override fun run() {
                            page.onTaskRemoved(task)
                        }
                    })
                }
            }
        }
    }

    companion object {
        private const val KEY_STORED_CURRENT_TAB: String = "stored_current_tab"

        fun start(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }

        /**
         * 直接跳转到视频推荐页面
         */
        fun startVideoRecommend(context: Context) {
            // handleIntent's video_recommend branch does not read "id"; it switches to tab 1
            // itself.
            val intent = Intent(context, MainActivity::class.java)
                .putExtra("id", 1)
                .putExtra("tab_type", "video_recommend")
            context.startActivity(intent)
        }

        /**
         * 按名称设置当前tab: video, gif, friends, mine
         */
        fun startWithTab(context: Context, tabId: String?) {
            // Any name other than the four listed, or null, makes handleIntent return without
            // changing the tab.
            val intent = Intent(context, MainActivity::class.java)
                .putExtra("id", tabId)
                .putExtra("tab_type", "id")
            context.startActivity(intent)
        }

        /**
         * 打开我的视频列表
         */
        fun startWithTaskId(context: Context, taskId: String?, isFromTrend: Int) {
            // handleIntent switches to the mine tab only when taskId is non-empty.
            val intent = Intent(context, MainActivity::class.java)
                .putExtra("taskid", taskId)
                .putExtra("myVideoList", isFromTrend)
                .putExtra("tab_type", "my_video_list")
            context.startActivity(intent)
        }
    }
}
