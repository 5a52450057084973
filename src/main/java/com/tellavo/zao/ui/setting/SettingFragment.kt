/*
 * Drives the settings list screen as a SettingView: onViewCreated creates SettingPresenterImpl and
 * fires the load requests, and the presenter's callbacks fill items, otherList and personalData,
 * then ask the adapter to refresh. taskFinish keeps the latest task count so the count and the
 * personal data can arrive in either order. Event bus registration happens in onViewCreated and is
 * undone in oa().
 */
package com.tellavo.zao.ui.setting

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tellavo.zao.R
import com.tellavo.zao.models.account.PersonalData
import com.tellavo.zao.models.account.User
import com.tellavo.zao.models.setting.CustomItemModel
import com.tellavo.zao.models.setting.SettingItem
import com.tellavo.zao.ui.base.BaseFragment
import com.tellavo.zao.ui.base.widget.LoadingView

import app.common.core.account.AccountManager
import app.common.core.net.ListResult
import app.common.core.stats.tracker.StatsTracker
import app.common.core.ui.feature.FeatureInfoManager
import app.common.core.ui.setting.SettingAdapter
import app.common.core.ui.setting.SettingCallback
import app.common.core.ui.setting.SettingCallbackImpl
import app.common.core.ui.setting.SettingView
import app.common.core.util.toast.ToastUtil
import app.common.core.util.event.EventBusHelper
import app.common.core.util.event.entity.AvatarChangedEvent
import app.common.core.util.event.entity.BaseEvent

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingFragment : BaseFragment(), SettingView {
    lateinit var loadingView: LoadingView
        private set
    private val tag = "SettingFragment"
    /**
     * Starts at 0, so the personalData built during construction carries a count of 0 until a
     * task-count callback arrives.
     */
    private var taskFinish = 0
    var presenter: SettingPresenterImpl? = null
        private set
    private var cacheMap: HashMap<Any, Any>? = null
    private val items: ArrayList<SettingItem> = arrayListOf()
    private var personalData: PersonalData? = createPersonalData()
    private val otherList: ArrayList<CustomItemModel> = arrayListOf()
    /**
     * Built after personalData because property initializers run in declaration order; with nobody
     * logged in the adapter gets null personal data.
     */
    private val adapter = SettingAdapter(items, personalData, otherList, createCallback())
    private var currentPage = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_settings
    }

    fun requestUserInfo() {
        presenter?.loadSettingItems()
    }


    fun requestSettings() {
        presenter?.loadUserInfo()
    }

    fun createPersonalData(): PersonalData? {
        val account = AccountManager.getInstance().getAccountInfo()
        if (account != null) {
            val personal = PersonalData()
            personal.name = account.name
            personal.avatar = account.avatar
            personal.task_finish = taskFinish
            return personal
        }
        return null
    }

    fun createCallback(): SettingCallback {
        return SettingCallbackImpl(this)
    }

    fun loadAccountItems() {
        val accountMgr = AccountManager.getInstance()
        // Returns without asking the presenter when nobody is logged in; this check also runs
        // again after each ta() call.
        if (!accountMgr.isLoggedIn()) {
            return
        }
        this.presenter?.loadSettingOptions()
    }


    fun loadCommonItems() {
        presenter?.loadSettingList()
    }

    /**
     * The first item added becomes otherList[0], which onUserListLoaded later labels with a user
     * count; with no login neither item is added.
     */
    fun addCustomItems() {
        if (AccountManager.getInstance().isLoggedIn()) {
            otherList.add(CustomItemModel(e(R.string.black_list), R.drawable.bg_list_top))
        }
        if (AccountManager.getInstance().isLoggedIn()) {
            otherList.add(CustomItemModel(e(R.string.question_setting), R.drawable.bg_list_both))
        }
    }

    override fun onUserListLoaded(result: ListResult<User>?) {
        // The first custom entry shows how many users the list holds
        val item = otherList[0]
        if (result != null && result.lists != null) {
            val lists = result.lists!!
            val num = lists.size
            // An empty or null result leaves the previous label; for example, three users set
            // showText to "3" and only that row is refreshed.
            if (num > 0) {
                item.showText = "$num"
                otherList[0] = item
                adapter.refreshItem(adapter.getOtherListPosition())
            }
        }

    }

    override fun onLoadFailed(code: Int, message: String?, throwable: Throwable?) {
        loadingView.showLoading(false)
        showToast(message)
    }

    override fun onMessageError(code: Int, message: String?, throwable: Throwable?) {
        ToastUtil.show(message)
    }

    override fun onShowError(code: Int, message: String?, throwable: Throwable?) {
        showToast(message)
    }

    override fun oa() {
        super.oa()
        EventBusHelper.unregister(this)
    }

    override fun ta() {
        super.ta()
        loadAccountItems()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent) {

    }


    /**
     * Stores the count even when personalData is null so onPersonalDataLoaded can copy it in
     * later; unlike onTaskFinishLoaded it leaves the loading view alone.
     */
    override fun onTaskFinishChanged(count: Int) {
        taskFinish = count
        val data = personalData
        if (data != null) {
            data.task_finish = taskFinish
            adapter.updatePersonalData(data)
        }
    }

    override fun onTaskFinishLoaded(count: Int) {
        loadingView.showLoading(false)
        taskFinish = count
        val data = personalData
        if (data != null) {
            data.task_finish = taskFinish
            adapter.updatePersonalData(data)
        }
    }

    override fun onPersonalDataLoaded(result: PersonalData) {
        // Set before storing so a count received earlier, say 4, is kept when the loaded object
        // replaces the current one.
        result.task_finish = taskFinish
        personalData = result
        val user = AccountManager.getInstance()
        // The new avatar and name go to AccountManager, are broadcast as an AvatarChangedEvent and
        // tracked before the adapter redraws.
        user.updateUserInfo(personalData?.avatar, personalData?.name)
        EventBusHelper.post(AvatarChangedEvent(5, result.avatar))
        StatsTracker.track("avatar", result.avatar as Any?)
        adapter.updatePersonalData(result)
        FeatureInfoManager.instance.updateFeatureInfo(result.featureInfo)
    }

    override fun onViewCreated(contentView: View) {

        // Registered here and unregistered in oa(); onMessageEvent is the subscriber method and
        // ignores every event.
        EventBusHelper.register(this)
        val recycle = fview<RecyclerView>(R.id.recycle_list)
        // loadingView must be set before any presenter callback hides it, since reading a lateinit
        // property early throws.
        loadingView = fview<LoadingView>(R.id.loadding_setting_fragment)
        recycle.layoutManager = LinearLayoutManager(I())
        recycle.adapter = adapter
        // The presenter must exist before the load calls below, because each goes through
        // presenter?. and would otherwise do nothing.
        presenter = SettingPresenterImpl(this)
        // Custom items are added before the requests start, so otherList[0] is present when a user
        // list result arrives.
        addCustomItems()
        loadAccountItems()
        loadCommonItems()
        requestUserInfo()
        requestSettings()
    }

    override fun onFailure(e: Throwable?) {
        showToast(e?.message)

    }

    override fun onError(code: Int, message: String?, throwable: Throwable?) {
        showToast(message)
    }

    /**
     * A null list empties the settings items rather than keeping the old ones.
     */
    override fun onItemsLoaded(list: List<SettingItem>?) {
        items.clear()
        if (list != null) {
            items.addAll(list)
        }
        adapter.refresh()
    }

    fun clearCache() {
        if (cacheMap != null) {
            cacheMap!!.clear()
        }
    }

    override fun onDone() {

    }

    override fun onMessage(content: String) {
    }

    override fun onComplete() {

    }

    /**
     * Clears cacheMap after the base qa() runs; a null map is skipped.
     */
    override fun qa() {
        super.qa()
        clearCache()
    }
}
