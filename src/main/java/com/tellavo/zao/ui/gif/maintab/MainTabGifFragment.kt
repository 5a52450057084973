/*
 * Gif tab page that lists gif packages in a three-column refreshable list. MainTabGifPresenter
 * loads the data and GifPackageAdapter displays it. The settings button shows the stored avatar
 * and is updated when an avatar change arrives over EventBus. Registration happens in initView and
 * is undone in onDestroy. Tapping a package opens MakeGifActivity for that package.
 */
package com.tellavo.zao.ui.gif.maintab

import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import com.tellavo.zao.R
import com.tellavo.zao.models.GifPackage
import com.tellavo.zao.ui.common.BaseRefreshListPage
import com.tellavo.zao.ui.gif.make.MakeGifActivity

import shared.core.app.tab.TabPage
import shared.core.app.storage.prefs.StatsTracker
import shared.core.app.ui.gif.maintab.GifPackageAdapter
import shared.core.app.ui.gif.maintab.ListScrollListener
import shared.core.app.ui.gif.maintab.SearchClickListener
import shared.core.app.ui.gif.maintab.SettingsClickListener
import shared.core.app.util.event.EventBusHelper
import shared.core.app.util.event.model.AvatarChangedEvent
import shared.core.app.util.event.model.BaseEvent
import shared.core.app.util.image.ImageLoader

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainTabGifFragment : BaseRefreshListPage<GifPackage, GifPackageAdapter, MainTabGifPresenter>(), TabPage {

    private lateinit var ivSetting: ImageView
    lateinit var ivSearchGif: ImageView

    override fun getLayoutResId() = R.layout.tab_menu_gif

    override fun getColumnCount() = 3

    override fun createPresenter() = MainTabGifPresenter(this)

    override fun initView(contentView: View) {
        super.initView(contentView)
        // Stays registered until onDestroy, so avatar events are received from here on.
        EventBusHelper.register(this)
        ivSetting = fview(R.id.iv_settings)
        ivSearchGif = fview(R.id.iv_search_gif)
        ivSearchGif.setOnClickListener(SearchClickListener(this))
        // An unset avatar falls back to the bundled default_avatar inside loadAvatar.
        val avatar = StatsTracker.getString("avatar", "")
        loadAvatar(avatar!!)
        ivSetting.setOnClickListener(SettingsClickListener(this))
        // recyclerView is nullable, so no scroll listener is added when it is absent.
        recyclerView?.addOnScrollListener(ListScrollListener(this))
    }

    private fun loadAvatar(avatar: String) {
        if (TextUtils.isEmpty(avatar)) {
            ivSetting.setImageResource(R.mipmap.default_avatar)
            return
        }
        ImageLoader.load(ivSetting, avatar)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    override fun onItemClick(view: View, data: GifPackage, position: Int) {
        // activity!! throws if the fragment is no longer attached when the click arrives.
        MakeGifActivity.start(activity!!, data.packageId, data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(baseEvent: BaseEvent) {
        // Both the numeric type and the class must match before the event's avatar is trusted as a
        // string.
        if (baseEvent.type == 5 && baseEvent is AvatarChangedEvent) {
            val avatar = baseEvent.avatar
            loadAvatar(avatar)
        }
    }

    override fun createAdapter(dataList: ArrayList<GifPackage>): GifPackageAdapter {
        return GifPackageAdapter(dataList)
    }

    companion object {

    }
}
