/*
 * Shows one subscription channel, chosen by the channel_id intent extra, as a collapsing header
 * above a two-column grid of its themes and clips. onCreate binds the views, then asks
 * SubscribeDetailPresenter for the channel details and the first theme page. The presenter answers
 * through showSubscription, showThemes, showReportConfs and onReportSuccess. Subscribing and
 * unsubscribing go through SubscribePresenter, whose onSubscribed and onUnsubscribed callbacks
 * change the cached Subscription, redraw the button and counts, and post a BaseEvent. The
 * subscribe button and the bottom menu both read the cached subscription, so they do nothing until
 * showSubscription has run.
 */
package com.tellavo.zao.subscribe.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Pair
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.tellavo.zao.R
import com.tellavo.zao.album.view.MakeAlbumActivity
import com.tellavo.zao.common.HeaderModel
import com.tellavo.zao.common.ItemAdapter
import com.tellavo.zao.framework.util.StatusBarUtil
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.subscribe.bean.Subscription
import com.tellavo.zao.subscribe.bean.SubscriptionReportConf
import com.tellavo.zao.subscribe.contract.SubscribeContract
import com.tellavo.zao.subscribe.contract.SubscribeDetailContract
import com.tellavo.zao.subscribe.presenter.SubscribeDetailPresenter
import com.tellavo.zao.subscribe.presenter.SubscribePresenter
import com.tellavo.zao.ui.adapter.BaseListAdapter
import com.tellavo.zao.ui.base.BaseActivity
import com.tellavo.zao.ui.base.recyclerview.LoadMoreRecyclerView2
import com.tellavo.zao.ui.dialog.ZaoBtmListDialog
import com.tellavo.zao.ui.web.WebActivity
import com.tellavo.zao.util.DrawableUtils
import com.tellavo.zao.util.SchemeRouter
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.util.event.EventBus
import com.tellavo.zao.util.event.bean.BaseEvent
import com.tellavo.zao.util.toast.Toaster
import com.tellavo.zao.video.adapter.ThemeAdapter
import com.tellavo.zao.video.adapter.VideoClipAdapter
import com.tellavo.zao.video.presenter.BaseVideoClipPresenter
import com.tellavo.zao.video.view.MakeVideoActivityV2
import com.google.android.material.appbar.AppBarLayout
import com.talvetra.framework.cement.CementModel
import com.talvetra.framework.cement.CementViewHolder
import com.talvetra.framework.cement.eventhook.OnClickEventHook
import kotlin.math.abs

class SubscribeDetailActivity : BaseActivity(), SubscribeDetailContract.DetailResultView {

    /**
     * Sends subscribe and unsubscribe requests, and its results come back as onSubscribed and
     * onUnsubscribed. Both presenters receive the activity lifecycle.
     */
    private val subscribePresenter =
        SubscribePresenter(lifecycle, this as SubscribeContract.SubscribeResultView)

    /**
     * Loads the channel details, the theme pages and the report reasons, and submits reports. Its
     * results come back through the DetailResultView methods below.
     */
    private val subscribeDetailPresenter =
        SubscribeDetailPresenter(
            this as SubscribeDetailContract.DetailResultView,
            lifecycle
        )

    /**
     * Holds a HeaderModel at position 0, followed by the presenter's theme models. The span lookup
     * reads this adapter to size each grid cell.
     */
    private val adapter = ItemAdapter()
    private lateinit var recyclerView: LoadMoreRecyclerView2
    /**
     * Set once in onCreate from the intent. Later code unwraps it with !!, which holds only if
     * onCreate did not finish the activity early.
     */
    private var channelId: String? = null
    /**
     * Null until showSubscription runs. After that, onSubscribed and onUnsubscribed change its
     * followed flag and fansCount in place.
     */
    private var subscription: Subscription? = null
    private lateinit var llSubscribe: LinearLayout
    private lateinit var ivSubscribe: ImageView
    private lateinit var tvSubscribeStatus: TextView
    private lateinit var tvName: TextView
    private lateinit var tvClipCount: TextView
    private lateinit var tvSubscribeCount: TextView
    private lateinit var ivLogo: ImageView
    private lateinit var ivBack: ImageView
    private lateinit var ivMoreAction: ImageView
    private lateinit var llTitleInfo: LinearLayout
    private lateinit var ivHeaderIcon: ImageView
    private lateinit var ivHeaderName: TextView
    private lateinit var ivHeaderDes: TextView
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var flCollapsing: FrameLayout
    /**
     * Kept so MoreActionListener can dismiss the menu after an item is tapped.
     */
    private var moreActionDialog: ZaoBtmListDialog? = null
    /**
     * Kept so onReportSuccess can dismiss the reason list, which stays open until a report
     * succeeds.
     */
    private var reportDialog: ZaoBtmListDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setTranslucentStatusBar(this, R.id.activity_view_appbar)
        intent?.let {
            channelId = it.getStringExtra("channel_id")
            // An empty channel id finishes the activity before any view is bound or any request is
            // sent.
            if (TextUtils.isEmpty(channelId)) {
                finish()
                return
            }
        }
        // Views must be bound before loadDetail, because the presenter callbacks write into them.
        setupViews()
        loadDetail()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_subscribe_detail
    }

    private fun setupViews() {
        ivBack = findViewById(R.id.iv_back)
        ivBack.setOnClickListener {
            onBackPressed()
        }

        ivMoreAction = findViewById(R.id.iv_more_action)
        ivMoreAction.setOnClickListener {
            // Passing true marks the toolbar as the entry point, which adds the report item to the
            // menu.
            showMoreAction(true)
        }

        llTitleInfo = findViewById(R.id.ll_title_info)
        ivHeaderIcon = findViewById(R.id.iv_header_icon)
        ivHeaderName = findViewById(R.id.iv_header_name)
        ivHeaderDes = findViewById(R.id.iv_header_des)
        flCollapsing = findViewById(R.id.fl_collapsing)
        llSubscribe = findViewById(R.id.ll_subscribe)
        ivSubscribe = llSubscribe.findViewById(R.id.iv_subscribe)
        tvSubscribeStatus = llSubscribe.findViewById(R.id.subscribe_status)
        tvName = fview(R.id.tv_name)
        tvClipCount = fview(R.id.tv_clip_count)
        tvSubscribeCount = fview(R.id.tv_subscribe_count)
        ivLogo = fview(R.id.iv_logo)
        recyclerView = fview(R.id.recyclerview)

        // A followed channel opens the menu without the report item, so unsubscribing takes a
        // second tap. An unfollowed channel subscribes at once. Before showSubscription runs, the
        // tap is ignored.
        llSubscribe.setOnClickListener {
            subscription?.let {
                if (it.isFollowed) {
                    showMoreAction(false)
                } else {
                    subscribePresenter.subscribe(0, channelId!!)
                }
            }
        }

        // The header takes the first adapter position and spans both grid columns.
        adapter.addModel(HeaderModel())
        adapter.addListener(object :
            OnClickEventHook<CementViewHolder>(CementViewHolder::class.java) {
            override fun onClick(view: View, viewHolder: CementViewHolder, position: Int, rawModel: CementModel<*>) {
                when (rawModel) {
                    is VideoClipAdapter<*> -> {
                        val clip = rawModel.clip

                        // themeType 100 opens MakeVideoActivityV2 and 103 opens MakeAlbumActivity.
                        // Any other value does nothing on tap.
                        if (clip.themeType == 100) {
                            // For list-backed clips, the presenter records the chosen id and is
                            // put into MakeVideoActivityV2's static videoClipPresenter field
                            // before that screen starts.
                            if (rawModel.clip.isUseListData) {
                                subscribeDetailPresenter.selectClip(rawModel.clip.id!!)
                                MakeVideoActivityV2.videoClipPresenter =
                                    subscribeDetailPresenter as BaseVideoClipPresenter<*>
                            }
                            MakeVideoActivityV2.startWithSource(
                                this@SubscribeDetailActivity, rawModel.clip.id!!, "subscription", null
                            )
                        } else if (clip.themeType == 103) {
                            MakeAlbumActivity.start(
                                this@SubscribeDetailActivity,
                                rawModel.clip.id, rawModel.clip.gotoIndex, rawModel.clip.logMap, "subscription", null
                            )
                        }
                    }
                    is ThemeAdapter -> {
                        SchemeRouter.goToWithParams(
                            this@SubscribeDetailActivity, rawModel.theme.gotoX, hashMapOf(
                                "title" to rawModel.theme.title
                            )
                        )
                    }
                }
            }

            // Attaches the click hook to the whole item view of every holder.
            override fun onBindMany(viewHolder: CementViewHolder): List<View> {
                return listOf(viewHolder.itemView)
            }

        })
        // With 2 spans, the header returns 2 and fills its own row, and every other model returns
        // 1. Items therefore pair up two per row.
        val layoutManager = GridLayoutManager(this, 2).apply {
            setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (adapter.getModelAt(position)) {
                        is HeaderModel -> 2
                        else -> 1
                    }
                }
            })
        }
        // Each load-more requests the next page with isClear false. showThemes then appends that
        // page and calls finishLoadMore.
        recyclerView.setOnLoadMoreListener(object : LoadMoreRecyclerView2.OnLoadMoreListener {
            override fun onLoadMore() {
                subscribeDetailPresenter.loadThemes(channelId!!, false)
            }
        })
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setAdapter(adapter)

        appBarLayout = findViewById(R.id.activity_view_appbar)
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(layout: AppBarLayout?, verticalOffset: Int) {
                val total = layout?.totalScrollRange!!
                // alpha is the fraction of the header that has collapsed. With totalScrollRange
                // 300 and offset -150 it is 0.5, so the title row fades in as the header
                // collapses.
                val alpha = abs(verticalOffset) * 1.0f / total
                llTitleInfo.alpha = alpha
                // The expanded header fades with 1 - alpha but drops to 0 below 0.7. An offset of
                // -60 out of 300 gives 0.8, which stays visible; -120 gives 0.6, which hides it.
                val collapseAlpha = (1 - alpha).run {
                    when {
                        this < 0.7 -> 0f
                        else -> this
                    }
                }
                flCollapsing.alpha = collapseAlpha
            }
        })
    }

    private fun loadDetail() {
        // The details and the first theme page are requested separately. isClear true makes
        // showThemes replace the list.
        subscribeDetailPresenter.loadSubscription(channelId!!)
        subscribeDetailPresenter.loadThemes(channelId!!, true)
    }

    override fun showSubscription(subscription: Subscription) {
        this.subscription = subscription
        ImageLoader.display(subscription.avatar, ivLogo)
        updateSubscribeState(subscription.isFollowed)
        tvName.text = subscription.name
        // Only the count's digits are recoloured. For clipsCount 25 the span covers indices 0 to
        // 2, the length of "25".
        val clipStr = "${subscription.clipsCount} 条素材"
        tvClipCount.text = SpannableStringBuilder(clipStr).apply {
            setSpan(
                ForegroundColorSpan(ViewUtils.getColorById(R.color.bg_black)), 0,
                subscription.clipsCount.toString().length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        // Same digit colouring as above, applied to fansCount.
        val subscribeStr = "${subscription.fansCount} 位订阅者"
        tvSubscribeCount.text = SpannableStringBuilder(subscribeStr).apply {
            setSpan(
                ForegroundColorSpan(ViewUtils.getColorById(R.color.bg_black)), 0,
                subscription.fansCount.toString().length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }

        // The collapsed title row repeats the avatar and name, and puts both counts on one line.
        ImageLoader.display(subscription.avatar, ivHeaderIcon)
        ivHeaderName.text = subscription.name
        ivHeaderDes.text = "${subscription.clipsCount} 条素材 ${subscription.fansCount} 位订阅者"
    }

    /**
     * A first load (isClear) replaces the list. A load-more call appends with addModels and ends the
     * load-more indicator, so the next scroll can trigger another page.
     */
    override fun showThemes(themes: List<CementModel<*>>, isClear: Boolean, hasMore: Boolean) {
        if (isClear) {
            adapter.clearModels()
            // An empty first page leaves the adapter empty and skips addModels.
            if (themes.isNotEmpty()) {
                adapter.addModels(themes, hasMore)
            }
        } else {
            adapter.addModels(themes, hasMore)
            recyclerView.finishLoadMore()
        }
    }

    /**
     * Updates the cached subscription locally instead of reloading it. followed is set to 1 and
     * fansCount rises by one before the button is redrawn.
     */
    override fun onSubscribed(position: Int) {
        subscription!!.setFollowed(1)
        subscription!!.fansCount = subscription!!.fansCount + 1
        updateSubscribeState(true)
        // Posts event code 13 carrying the channel id and the new followed state to EventBus
        // subscribers.
        EventBus.post(
            BaseEvent(
                13,
                Pair(subscription!!.id, true)
            )
        )
    }

    /**
     * Mirrors onSubscribed: followed becomes 0, fansCount drops by one, and the same event is
     * posted with false.
     */
    override fun onUnsubscribed(position: Int) {
        subscription!!.setFollowed(0)
        subscription!!.fansCount = subscription!!.fansCount - 1
        updateSubscribeState(false)
        EventBus.post(
            BaseEvent(
                13,
                Pair(subscription!!.id, false)
            )
        )
    }

    /**
     * Restyles the button for the given state and rewrites both count texts from subscription.
     * Callers must update fansCount first, and subscription must be non-null.
     */
    private fun updateSubscribeState(subscribed: Boolean) {
        if (subscribed) {
            ivSubscribe.visibility = View.GONE
            tvSubscribeStatus.setTextColor(Color.parseColor("#aaaaaa"))
            tvSubscribeStatus.text = "已订阅"
            llSubscribe.background =
                DrawableUtils.createRoundedDrawable(
                    ViewUtils.dpToPx(18f),
                    Color.parseColor("#f6f6f6")
                )
        } else {
            ivSubscribe.visibility = View.VISIBLE
            tvSubscribeStatus.setTextColor(ViewUtils.getColorById(R.color.white))
            tvSubscribeStatus.text = "订阅"
            llSubscribe.background =
                DrawableUtils.createRoundedDrawable(
                    ViewUtils.dpToPx(18f),
                    Color.parseColor("#ffc800")
                )
        }
        // The counts are rebuilt here because subscribing and unsubscribing change fansCount after
        // showSubscription drew it.
        val subscribeStr = "${subscription!!.fansCount} 位订阅者"
        tvSubscribeCount.text = SpannableStringBuilder(subscribeStr).apply {
            setSpan(
                ForegroundColorSpan(
                    ViewUtils.getColorById(R.color.bg_black)
                ), 0, subscription!!.fansCount.toString().length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        ivHeaderDes.text = "${subscription!!.clipsCount} 条素材 ${subscription!!.fansCount} 位订阅者"
    }

    /**
     * When from is true (the toolbar), the report item is added; when false (the subscribe button
     * on a followed channel), it is left out. The edit item appears only when customize is
     * non-empty. For example, a followed channel with customize set, opened from the toolbar,
     * lists edit, unsubscribe and report.
     */
    private fun showMoreAction(from: Boolean) {
        when {
            subscription != null -> {
                val args = arrayListOf<String>()
                if (!TextUtils.isEmpty(subscription?.customize)) {
                    args.add(getString(R.string.edit_subscribe))
                }
                if (subscription!!.isFollowed) {
                    args.add(getString(R.string.unsubscribe))
                } else {
                    args.add(getString(R.string.subscribe))
                }
                if (from) {
                    args.add(getString(R.string.report_text))
                }
                moreActionDialog =
                    ZaoBtmListDialog(
                        this, args,
                        MoreActionListener<Any>(
                            subscription!!,
                            this, from
                        )
                    )
                moreActionDialog?.show(supportFragmentManager, "MoreAction")
            }
            else -> {
            }
        }
    }

    /**
     * Chooses the action by comparing the tapped label's text with the same string resources used
     * to build the menu, so the labels must stay distinct. It calls directly into the activity's
     * presenters and reads its channelId.
     */
    private class MoreActionListener<T>(
        private val subscription: Subscription,
        private val context: SubscribeDetailActivity, val from: Boolean
    ) : BaseListAdapter.ItemClickListener<Any> {
        override fun onItemClick(item: Any) {
            val txt = item.toString()
            when {
                txt == context.getString(R.string.edit_subscribe) -> {
                    WebActivity.open(context, subscription.customize)
                }
                txt == context.getString(R.string.unsubscribe) -> {
                    context.subscribePresenter.unsubscribe(0, context.channelId!!)
                }
                txt == context.getString(R.string.subscribe) -> {
                    context.subscribePresenter.subscribe(0, context.channelId!!)
                }
                txt == context.getString(R.string.report_text) -> {
                    // Only requests the reasons here. The reason list opens later, in
                    // showReportConfs.
                    context.subscribeDetailPresenter.loadReportConfs()
                }
            }

            // Runs after every tap, whether or not a label matched.
            context.moreActionDialog?.dismiss()
        }
    }

    override fun showReportConfs(confs: List<SubscriptionReportConf>) {
        // Reasons are listed by their text, and a tap is mapped back to its conf by comparing that
        // text.
        val args = confs.map { it.text } as java.util.ArrayList<String>
        reportDialog =
            ZaoBtmListDialog(this, args, object :
                BaseListAdapter.ItemClickListener<Any> {
                override fun onItemClick(item: Any) {
                    val txt = item.toString()
                    // The first conf with matching text wins, so duplicate texts always report the
                    // earlier type. A tap with no match does nothing.
                    confs.forEach {
                        if (TextUtils.equals(it.text, txt)) {
                            subscribeDetailPresenter.submitReport(channelId!!, it.type, it.text)
                            return
                        }
                    }
                }
            })
        reportDialog?.show(supportFragmentManager, "MoreAction")
    }

    /**
     * Shows a toast and closes the reason list opened by showReportConfs.
     */
    override fun onReportSuccess() {
        Toaster.show("举报成功")
        reportDialog?.dismiss()
    }

    companion object {
        @JvmStatic
        fun start(context: Context, channelId: String) {
            val intent = Intent(context, SubscribeDetailActivity::class.java)
            intent.putExtra("channel_id", channelId)
            context.startActivity(intent)
        }
    }
}
