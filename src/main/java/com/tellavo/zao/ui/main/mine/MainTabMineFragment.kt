/*
 * Builds the personal tab of the main screen: a header with the user's name and avatar, a settings
 * button, and a three-page pager tied to a TabLayout. initViews must run first, since it binds the
 * lateinit views, registers with EventBus (undone in onDestroy) and asks the presenter to load
 * personal data, whose result comes back as an event rendered by updateUserInfo. Child pages
 * report item selection through SelectionCallback, which enters an edit mode that locks swiping
 * and tab clicks and shows the host's delete panel. Cancelling, or the delete dialog, leaves that
 * mode and notifies the current page through Refreshable.
 */
package com.tellavo.zao.ui.main.mine

import android.app.AlertDialog
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.tellavo.zao.R
import com.tellavo.zao.account.AccountManager
import com.tellavo.zao.common.IScrollToTop
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.account.User
import com.tellavo.zao.setting.presenter.SettingPresenterImpl
import com.tellavo.zao.setting.view.SettingActivity
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.ui.base.BaseFragment
import com.tellavo.zao.ui.base.adapter.ReflectiveFragmentPagerAdapter
import com.tellavo.zao.ui.choosemedia.view.ChooseFeatureActivity
import com.tellavo.zao.ui.choosemedia.view.MyFeatureActivity
import com.tellavo.zao.ui.common.BaseRefreshListPage
import com.tellavo.zao.ui.custom.ViewPagerSlide
import com.tellavo.zao.ui.listener.SelectionCallback
import com.tellavo.zao.ui.main.MainActivity
import com.tellavo.zao.ui.main.mine.giflist.gifpackage.UserGifPackageListPage
import com.tellavo.zao.ui.main.mine.videolist.UserVideoListPage
import com.tellavo.zao.util.DrawableUtils
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.util.event.EventBus
import com.tellavo.zao.util.event.model.BaseEvent
import com.tellavo.zao.util.event.model.EventMessage
import com.tellavo.zao.util.text.FirstWordUtil
import com.tellavo.zao.video.view.MakeClassifyListFragment
import com.tellavo.zao.video.view.VideoClipSubPage
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainTabMineFragment : BaseFragment(), IScrollToTop, SelectionCallback {
    /**
     * Implemented by child pages that need notice when edit mode ends: onPageRefresh after a
     * cancelled selection, onPageReset after the delete dialog is confirmed.
     */
    interface Refreshable {
        fun onPageRefresh()
        fun onPageReset()
    }
    /**
     * Its loadPersonalData call in initViews leads to the update event handled in onMessageEvent.
     */
    private val settingPresenter = SettingPresenterImpl(lifecycle, null)
    private lateinit var ivAvatar: ImageView
    private lateinit var tvName: TextView
    private lateinit var ivSetting: ImageView
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPagerSlide
    private lateinit var tvCancel: TextView
    private lateinit var tvFirstName: TextView
    private lateinit var flAvatar: FrameLayout

    override fun initViews(contentView: View) {
        EventBus.register(this)
        tvFirstName = fview(R.id.tv_first_name)
        flAvatar = fview(R.id.fl_avatar)
        ivAvatar = contentView.findViewById(R.id.iv_avatar)
        tvName = contentView.findViewById(R.id.tv_name)
        ivSetting = contentView.findViewById(R.id.iv_setting)
        tvCancel = fview(R.id.tv_cancel)
        // Shows the stored name at once; with no current user the text stays empty until the
        // update event arrives.
        tvName.text = AccountManager.getInstance().getCurrentUser<User>()?.name
        tvCancel.setOnClickListener {
            onSelectionReset()
        }
        // The stored avatar value picks the target: empty or missing opens ChooseFeatureActivity,
        // otherwise MyFeatureActivity gets that avatar and the current user's featureInfo.
        flAvatar.setOnClickListener {
            val avatar = KvStorage.getAppString("avatar", "")
            if (TextUtils.isEmpty(avatar)) {
                val intent = Intent(context, ChooseFeatureActivity::class.java)
                startActivity(intent)
            } else {
                MyFeatureActivity.start(context, avatar, (AccountManager.getInstance().getCurrentUser<User>() as User).featureInfo)
            }
        }
        ivSetting.setOnClickListener {
            startActivity(Intent(activity, SettingActivity::class.java))
        }
        tabLayout = fview(R.id.tab_layout)
        viewPager = fview(R.id.viewpager)
        // With three pages and a limit of 2, every page stays alive, so getCachedFragment can
        // return any of them.
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = TabPagerAdapter(childFragmentManager)
        // Tab labels come from TabPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager)
        settingPresenter.loadPersonalData()
    }

    override fun getLayoutId(): Int {
        return R.layout.main_tab_page_mine
    }

    private fun updateUserInfo(name: String, avatar: String) {
        // The header background is replaced on every update with a white rounded drawable of 40dp
        // radius.
        flAvatar.background = DrawableUtils
                .createRoundedDrawable(ViewUtils.dpToPx(40f), ViewUtils.getColorById(R.color.white))
        // With an empty avatar the image is hidden and the first word from FirstWordUtil stands in
        // its place; otherwise ImageLoader loads the avatar into the image view.
        if (TextUtils.isEmpty(avatar)) {
            ivAvatar.visibility = View.GONE
            tvFirstName.visibility = View.VISIBLE
            tvFirstName.text = FirstWordUtil.getFirstWord(name)
        } else {
            tvFirstName.visibility = View.GONE
            ivAvatar.visibility = View.VISIBLE
            ImageLoader.display(avatar, ivAvatar)
        }
        tvName.text = name
    }

    /**
     * The base adapter is given a count of 3, so only positions 0 to 2 are requested; the else
     * branches cover any other position.
     */
    class TabPagerAdapter(fm: FragmentManager) : ReflectiveFragmentPagerAdapter(fm, 3) {
        override fun createFragment(pos: Int): Fragment {
            return when (pos) {
                0 -> MakeClassifyListFragment()
                1-> VideoClipSubPage.newInstance("custom_category_collect_id", "收藏", "favorite")
                2 -> UserGifPackageListPage()
                else -> UserVideoListPage()
            }
        }

        override fun getPageTitle(position: Int): CharSequence {
            return when(position){
                0 -> "制作"
                1 -> "收藏"
                2 -> "GIF"
                else -> ""
            }
        }
    }

    override fun scrollToTop() {
        // scrollToTop can be called before initViews has bound viewPager; reading the lateinit
        // property early would throw.
        if (!this::viewPager.isInitialized) {
            return
        }
        // Nothing to look up until the adapter is set in initViews.
        if (viewPager.adapter == null) {
            return
        }
        // Only pages derived from BaseRefreshListPage can scroll; other page types are ignored.
        val frag = (viewPager.adapter as ReflectiveFragmentPagerAdapter)
            .getCachedFragment(viewPager.currentItem)

        if (frag is BaseRefreshListPage<*, *, *>) {
            frag.scrollToTop()
        }
    }

    /**
     * Entering edit mode: the pager and tabs are locked so the selection stays on one page, and
     * the count goes to MainActivity's delete panel.
     */
    override fun onItemSelectionChanged(selected: Int) {
        viewPager.setSlide(false)
        setTabsClickable(false)
        tvCancel.visibility = View.VISIBLE
        val atyMain = activity
        if (atyMain is MainActivity) {
            atyMain.showDeletePanel(selected)
        }
    }

    /**
     * Unlocks swiping and tabs, then lets the visible page refresh if it implements Refreshable.
     */
    private fun exitEditMode() {
        viewPager.setSlide(true)
        setTabsClickable(true)
        val frag = (viewPager.adapter as ReflectiveFragmentPagerAdapter)
            .getCachedFragment(viewPager.currentItem)
        if (frag is Refreshable) {
            (frag as Refreshable).onPageRefresh()
        }
    }

    private fun resetActionBar() {
        ivSetting.visibility = View.VISIBLE
        tvCancel.visibility = View.GONE
        val atyMain = activity
        if (atyMain is MainActivity) {
            atyMain.hideDeletePanel()
        }
    }

    /**
     * Restores the header and hides the delete panel first, then unlocks the pager and refreshes
     * the page.
     */
    override fun onSelectionReset() {
        resetActionBar()
        exitEditMode()
    }

    fun showDeleteDialog() {
        AlertDialog.Builder(context).run {
            setMessage(R.string.delete_video_confirm)
            // Confirming re-enables swiping and calls onPageReset on the visible page, while
            // cancelling runs the full onSelectionReset.
            setPositiveButton(R.string.delete_confirm) { dialog, which ->
                refreshOnResume()
            }
            setNegativeButton(R.string.cancel) { dialog, which ->
                onSelectionReset()
            }
            show()
        }
    }

    private fun refreshOnResume() {
        viewPager.setSlide(true)
        val frag = (viewPager.adapter as ReflectiveFragmentPagerAdapter)
                .getCachedFragment(viewPager.currentItem)
        if (frag is Refreshable) {
            (frag as Refreshable).onPageReset()
        }
    }

    /**
     * Pairs with the EventBus.register call in initViews.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.unregister(this)
    }

    /**
     * Delivered on the main thread because the handler touches views; type 5 only updates the
     * header when the event is an EventMessage, and type 14 switches the pager to its first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(baseEvent: BaseEvent) {
        //个人资料更新
        if (baseEvent.type == 5) {
            if (baseEvent is EventMessage) {
                updateUserInfo(baseEvent.personalData.name,
                        baseEvent.personalData.avatar)
            }
        } else if (baseEvent.type == 14) {
            viewPager.currentItem = 0
        }
    }

    /**
     * Tabs for which getTabAt returns null are skipped.
     */
    private fun setTabsClickable(clickable: Boolean) {
        for (i in 0..tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            if (tab != null) {
                tab.view.isClickable = clickable
            }
        }
    }

}
