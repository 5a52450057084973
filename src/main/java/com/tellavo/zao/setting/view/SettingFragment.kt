/*
 * Shows a settings screen as a RecyclerView list and implements the view side of SettingContract,
 * so each load result or error arrives through one of the on...Loaded / on...Error callbacks
 * below. initViews registers for bus events, builds the login-dependent custom menu items, creates
 * the presenter and then starts every load. Each callback writes into settingItems, customItems or
 * personalData and then notifies the adapter; the adapter is given those same list instances at
 * construction. VIP status reaches the adapter through a LiveData observer. Bus events trigger a
 * background cache clear or payment tracking.
 */
package com.tellavo.zao.setting.view

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galravan.mdlog.MDLog
import com.tellavo.zao.R
import com.tellavo.zao.account.AccountManager
import com.tellavo.zao.api.PagedResult
import com.tellavo.zao.common.EventTracker
import com.tellavo.zao.common.statistic.StatisticEvent
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.models.account.PersonalData
import com.tellavo.zao.models.account.User
import com.tellavo.zao.models.setting.CustomItemModel
import com.tellavo.zao.models.setting.SettingItem
import com.tellavo.zao.payment.model.UserVipInfo
import com.tellavo.zao.payment.presenter.Pay4VipViewModel
import com.tellavo.zao.payment.view.PayForVipFragment
import com.tellavo.zao.payment.view.PaymentChannelItem
import com.tellavo.zao.setting.SettingSwitchListener
import com.tellavo.zao.setting.adapter.SettingAdapter
import com.tellavo.zao.setting.adapter.VipClickHandler
import com.tellavo.zao.setting.contract.SettingContract
import com.tellavo.zao.setting.presenter.SettingPresenterImpl
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.ui.base.BaseFragment
import com.tellavo.zao.ui.base.widget.LoadingView
import com.tellavo.zao.util.event.EventBus
import com.tellavo.zao.util.event.base.BaseEvent
import com.tellavo.zao.util.toast.Toaster
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingFragment : BaseFragment(), VipClickHandler, SettingContract.SettingView {
    companion object {}

    /**
     * Last task_finish value received; it is copied into personalData whenever either of them
     * changes.
     */
    private var taskFinish = 0
    lateinit var loaddingView: LoadingView
    var presenter: SettingPresenterImpl? = null
    /**
     * Scoped to the host activity, so the pay-status refresh is shared with other fragments of
     * that activity.
     */
    private val viewModel by activityViewModels<Pay4VipViewModel>()
    private val fragmentTag = "SettingFragment"
    private val settingItems = ArrayList<SettingItem>()
    /**
     * Built while the fragment is constructed, when taskFinish is still 0; it is null if no user
     * is signed in at that moment.
     */
    private var personalData: PersonalData? = buildPersonalData()
    private val customItems = ArrayList<CustomItemModel>()
    /**
     * Built at construction with the current pay status, which may still be null.
     * createItemClickListener runs here, but its listener reads loaddingView only when a switch
     * changes, after initViews has set it.
     */
    val adapter = SettingAdapter(
        settingItems, personalData,
        Pay4VipViewModel.payStatusLiveData.value, customItems, createItemClickListener(), this
    )
    /**
     * A stored debug switch must equal this value for the Laboratory item to appear.
     */
    private var laboratoryFlag = 1
    override fun initViews(contentView: View) {
        // Paired with unregister in onDestroy, not onDestroyView.
        EventBus.register(this)
        val recyclerView = fview<RecyclerView>(R.id.setting_recyclerview)
        loaddingView = fview<LoadingView>(R.id.loadding_setting_fragment)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
            // Must be created before the load calls below; they use presenter?. and would do
            // nothing while it is null.
            presenter = SettingPresenterImpl(this.lifecycle,this)

        // Must run before the user count arrives, because onUserLoaded reads customItems[0].
        buildMenuItems()
        refreshIfLoggedIn()
        loadInitialData()
        loadPersonalData()
        loadUserCount()
    }

    private fun createItemClickListener(): SettingSwitchListener {
        return object: SettingSwitchListener {
            override fun onSwitchChanged(value: Int) {
               // Stays visible until onTaskFinishSet or onSetTaskFinishError hides it.
               loaddingView.toggleLoading(true)
                presenter?.setTaskFinish(value)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observes a LiveData held on the Pay4VipViewModel companion rather than the
        // activity-scoped instance. The observer is tied to the view lifecycle, so it stops when
        // the view is destroyed.
        Pay4VipViewModel.payStatusLiveData.observe(viewLifecycleOwner, Observer<UserVipInfo> { vipInfo ->
            adapter.setVipInfo(vipInfo)
        })
    }

    private fun loadUserCount() {
        presenter?.loadUser()
    }

    /**
     * 加载个人数据
     */
    private fun loadPersonalData() {
        presenter?.loadTaskFinish()
    }
    /**
     * Order is blacklist, check update, Laboratory, clear cache, logout. Example: logged out with
     * the switch at 1 gives only Laboratory, with neither the first nor the last flag set. Logged
     * in with the switch at 0 gives four items, blacklist first and logout last. This runs only
     * from initViews, so a later login or logout does not rebuild the list.
     */
    private fun buildMenuItems() {
        if (AccountManager.getInstance().isLogin) {
            val itemModel = CustomItemModel(getString(R.string.text_item_blacklist), R.mipmap.ic_setting_black)
            itemModel.isFirstItem = true
            customItems.add(itemModel)
        }
        if (AccountManager.getInstance().isLogin) {
            val itemModel = CustomItemModel(getString(R.string.text_item_check_update), R.drawable.ic_update)
            customItems.add(itemModel)
        }
        // The default 0 means a missing key never matches laboratoryFlag (1).
        if(KvStorage.getAppInt("104_debug_switch", 0)==laboratoryFlag){
            val itemModel = CustomItemModel(getString(R.string.text_Laboratory), R.mipmap.ic_aboratory)
            customItems.add(itemModel)
        }
        if (AccountManager.getInstance().isLogin) {
            val itemModel = CustomItemModel(getString(R.string.text_item_clear_cache), R.mipmap.ic_clear_cache)
            customItems.add(itemModel)
        }

        if (AccountManager.getInstance().isLogin) {
            val itemModel = CustomItemModel(getString(R.string.text_login_out), R.mipmap.ic_setting_logout)
            itemModel.isLastItem = true
            customItems.add(itemModel)
        }
    }

    private fun loadInitialData() {
        presenter?.loadSettings()
        // Runs in the fragment's lifecycleScope, so the refresh is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch {
            viewModel.refreshPayStatus()
        }
    }

    private fun refreshIfLoggedIn() {
        if (!AccountManager.getInstance().isLogin){
            return
        }
        // Also called from every onResume, so personal data is requested again each time the
        // screen returns.
        presenter?.loadPersonalData()
    }

    override fun getLayoutId(): Int {
        return R.layout.setting_fragment
    }

    override fun onVipRequired() {
        showPayDialog()
    }

    private fun showPayDialog() {
        PayForVipFragment.show(null, childFragmentManager, "tag_pay")
    }

    override fun onResume() {
        super.onResume()
        refreshIfLoggedIn()
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(baseEvent: BaseEvent) {
        when (baseEvent.type) {
            // Only type 1 (clear cache) is handled; any other type is ignored.
            1 -> {
                // clear cache
                showMessage("处理中...")
                MDLog.i("ZAO","clear cache")
                // The cache is deleted on the io scheduler, and the result is handled on the main
                // thread so the UI calls are allowed.
                val clearObservable: Observable<Boolean> = Observable.create(ClearCacheObservable)
                clearObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { _ ->
                        reset()
                        openUrl("清除成功")
                    }, Consumer { error ->
                        reset()
                        openUrl("发生错误，请稍后再试")
                        MDLog.printErrStackTrace("ZAO", error)
                    })
            }

        }
    }
    /**
     * Emits a single true after AppDirs.clearCache returns and never calls onComplete. An
     * exception thrown by clearCache is routed by Observable.create to the error consumer above.
     */
    private object ClearCacheObservable : ObservableOnSubscribe<Boolean> {
        override fun subscribe(emitter: ObservableEmitter<Boolean>) {
            AppDirs.clearCache()
            emitter.onNext(true)
        }
    }

    /**
     * Snapshots the current user's name and avatar together with the cached taskFinish.
     */
    private fun buildPersonalData(): PersonalData? {
        val cu = AccountManager.getInstance().getCurrentUser<User>()
        if(cu != null) {
            val ret = PersonalData()
            ret.name = cu.name
            ret.avatar = cu.avatar
            ret.task_finish = taskFinish
            return ret
        }
        return null
    }
    /**
     * A null list clears the settings and leaves them empty.
     */
    override fun onSettingsLoaded(lists: List<SettingItem>?) {
        settingItems.clear()

        if (lists != null) {
            settingItems.addAll(lists)
        }
        adapter.notifyDataSetChanged()
    }

    override fun onSettingsError(error: Throwable?) {
        openUrl(error?.message.orEmpty())
    }

    /**
     * Shows the size of the returned list on the first custom item. Example: 3 users gives "3". A
     * null or empty list leaves the text unchanged. The adapter is told to redraw only the row at
     * customItemStartPosition().
     */
    override fun onUserLoaded(result: PagedResult<User?>?) {
        val item = customItems[0]
        if(result?.lists != null) {
            val len = result.lists!!.size
            if(len > 0) {
                item.setShowText("" + len)
                customItems.set(0, item)
                adapter.notifyItemChanged(adapter.customItemStartPosition())
            }
        }
    }

    override fun onUserError(code: Int, msg: String?, error: Throwable?) {
        openUrl(msg.orEmpty())
    }

    /**
     * If personalData is still null, the value is kept only in taskFinish and applied later in
     * onPersonalDataLoaded.
     */
    override fun onTaskFinishLoaded(task: Int) {
        taskFinish = task
        val pd = personalData
        if(pd != null) {
            pd.apply {
                task_finish = taskFinish
            }
            adapter.setPersonalData(pd)
        }
    }

    override fun onTaskFinishError(code: Int, msg: String?, error: Throwable?) {
        openUrl(msg.orEmpty())
    }

    /**
     * Same update as onTaskFinishLoaded, plus hiding the loading view that the switch listener
     * showed.
     */
    override fun onTaskFinishSet(task: Int) {
        loaddingView.toggleLoading(false)
        taskFinish = task
        val pd = personalData
        if(pd != null) {
            pd.apply {
                task_finish = taskFinish
            }
            adapter.setPersonalData(pd)
        }
    }

    override fun onSetTaskFinishError(code: Int, msg: String?, error: Throwable?) {
        loaddingView.toggleLoading(false)
        openUrl(msg.orEmpty())
    }

    /**
     * The loaded object's own task_finish is overwritten with the cached value. This keeps a task
     * result that arrived earlier, and the loaded object then replaces personalData.
     */
    override fun onPersonalDataLoaded(result: PersonalData) {
        result.apply {
            task_finish = taskFinish
        }
        personalData = result
        adapter.setPersonalData(result)
    }

    override fun onPersonalDataError(code: Int, msg: String?, error: Throwable?) {
        // Uses a toast here, whereas the other error callbacks go through openUrl.
        Toaster.show(msg)
    }

    /**
     * Records a payment success with the SETTING source and the paid product id for each
     * PaymentChannelItem posted on the bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccess(event: PaymentChannelItem) {
        // Track
        EventTracker.trackPaymentSuccess(
            StatisticEvent.SETTING, null, null,
            null, event.productId
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
