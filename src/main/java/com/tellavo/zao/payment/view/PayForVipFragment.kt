/*
 * Shows a bottom-sheet paywall where the user picks a VIP product and pays for it. An
 * activity-scoped Pay4VipViewModel holds the product list and the current selection; the fragment
 * draws them in grids and sends product taps back through selectProduct. The pay button passes the
 * selected productId to SubscribePresenter, which reports the outcome through the PaymentView
 * callbacks below. Both the success and the failure callback refresh the pay status and then close
 * the sheet. Opening the sheet logs a tracking event, tagged SETTING or MAKE by the host activity,
 * and starts a pay-status refresh.
 */
package com.tellavo.zao.payment.view

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.common.EventTracker
import com.tellavo.zao.common.ItemAdapter
import com.tellavo.zao.common.statistic.MotuMakeInfo
import com.tellavo.zao.common.statistic.StatisticEvent
import com.tellavo.zao.mvp.MvpCallback
import com.tellavo.zao.payment.contract.PaymentContract
import com.tellavo.zao.payment.adapter.ProductItem
import com.tellavo.zao.payment.adapter.ProductViewHolder
import com.tellavo.zao.payment.adapter.VipFunctionItem
import com.tellavo.zao.payment.model.PurchaseParams
import com.tellavo.zao.payment.model.VipFunction
import com.tellavo.zao.payment.presenter.Pay4VipViewModel
import com.tellavo.zao.payment.presenter.SubscribePresenter
import com.tellavo.zao.setting.view.SettingActivity
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag
import com.tellavo.zao.ui.base.widget.dialog.LoadingDialog
import com.tellavo.zao.ui.web.WebActivity
import com.tellavo.zao.util.DebouncedClickListener
import com.tellavo.zao.util.bus.RxBus
import com.tellavo.zao.util.toast.Toaster
import com.talvetra.framework.cement.CementModel
import com.talvetra.framework.cement.eventhook.OnClickEventHook
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PayForVipFragment : RoundBottomSheetDialogFrag(), PaymentContract.PaymentView {

    companion object {

        /**
         * Creates a new instance and stores motuInfo, which may be null, under "arg_motu_info";
         * the open and pay-click tracking calls read it back from the arguments under the same
         * key.
         */
        fun show(motuInfo: MotuMakeInfo?, fragmentManager: FragmentManager, tag: String?) {
            PayForVipFragment().apply {
                arguments = Bundle().also {
                    it.putParcelable("arg_motu_info", motuInfo)
                }
            }.showSafely(fragmentManager, tag)
        }
    }

    private var titleView: TextView? = null
    private var functionsView: RecyclerView? = null
    private var productsView: RecyclerView? = null
    private var payButton: TextView? = null
    private var protocolView: TextView? = null
    private var closeButton: ImageView? = null

    private var expireDateView: TextView? = null

    /**
     * Scoped to the host activity, so other fragments of that activity share the same product list
     * and selection.
     */
    private val viewModel: Pay4VipViewModel by activityViewModels()

    /**
     * Built when the field is initialised, with this fragment as the view and its lifecycle.
     */
    private val subscribePresenter: SubscribePresenter = SubscribePresenter(this, this.lifecycle)

    private val productsAdapter = ItemAdapter()
    private val functionsAdapter = ItemAdapter()

    private var loadingDialog: LoadingDialog? = null

    override fun getLayoutResId(): Int = R.layout.fragment_pay_for_vip

    override fun initViews() {
        titleView = rootView.findViewById(R.id.tvTitle)
        expireDateView = rootView.findViewById(R.id.tvExpireDate)
        functionsView = rootView.findViewById(R.id.rvVipFunctions)
        productsView = rootView.findViewById(R.id.rvProducts)
        payButton = rootView.findViewById(R.id.tvPay)
        protocolView = rootView.findViewById(R.id.tvProtocol)
        closeButton = rootView.findViewById(R.id.ivClose)

        // The span ranges below are fixed character offsets into this string resource, so each
        // link covers only the intended words while the text keeps its current wording; editing or
        // translating the string means updating 6–10, 31–35 and 36–40.
        val ss = SpannableString(getString(R.string.pay_brief_protocol))
        ss.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.text_color_3C)
                ds.typeface = Typeface.DEFAULT_BOLD
            }

            override fun onClick(widget: View) {
                // The link address is read from KvStorage under this key; if nothing is stored,
                // the tap does nothing.
                KvStorage.getAppString("106_vip", null)
                    ?.let { WebActivity.open(widget.context, it) }
            }
        }, 6, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        ss.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.text_color_3C)
                ds.typeface = Typeface.DEFAULT_BOLD
            }

            override fun onClick(widget: View) {
                KvStorage.getAppString("106_privacy", null)
                    ?.let { WebActivity.open(widget.context, it) }
            }
        }, 31, 35, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        ss.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.text_color_3C)
                ds.typeface = Typeface.DEFAULT_BOLD
            }

            override fun onClick(widget: View) {
                KvStorage.getAppString("106_eula", null)
                    ?.let { WebActivity.open(widget.context, it) }
            }
        }, 36, 40, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is what makes the ClickableSpans respond to taps, and the transparent
        // highlight stops the pressed link from being tinted.
        protocolView?.run {
            movementMethod = LinkMovementMethod.getInstance()
            text = ss
            setHighlightColor(resources.getColor(android.R.color.transparent))
        }

        // Four fixed feature entries in a 4-column grid, so they fill one row.
        functionsView?.run {
            functionsAdapter.updateDataList(
                listOf(
                    VipFunctionItem(VipFunction(R.drawable.ic_vip_func_1, "优先制作")),
                    VipFunctionItem(VipFunction(R.drawable.ic_vip_func_2, "专业模式")),
                    VipFunctionItem(VipFunction(R.drawable.ic_vip_func_3, "无限制作")),
                    VipFunctionItem(VipFunction(R.drawable.ic_vip_func_4, "多人魔图"))
                ))
            layoutManager = GridLayoutManager(requireContext(), 4, GridLayoutManager.VERTICAL, false)
            adapter = functionsAdapter
        }

        productsView?.run {
            layoutManager = GridLayoutManager(requireContext(), 2, GridLayoutManager.VERTICAL, false)
            adapter = productsAdapter
        }

        closeButton?.setOnClickListener(object : DebouncedClickListener(200) {
            override fun onDebouncedClick(view: View) {
                dismissDialog()
            }
        })

        // 选择vip方案
        productsAdapter.addEventHook(object : OnClickEventHook<ProductViewHolder>(ProductViewHolder::class.java) {
            override fun onClick(
                view: View, viewHolder: ProductViewHolder,
                position: Int, rawModel: CementModel<*>
            ) {
                val model = rawModel
                // Tapping the product that is already selected returns early, so selectProduct
                // runs only when the choice actually changes.
                if (model is ProductItem) {
                    if (model.selected) return
                    viewModel.selectProduct(model.product)
                }
            }

            override fun onBindMany(viewHolder: ProductViewHolder): List<View> {
                return listOf(viewHolder.itemView)
            }
        })

        // This LiveData is reached through the class rather than this viewModel instance. The
        // expiry line appears only when the status says VIP and has a non-empty expiry value; in
        // every other case, including a null status, it is hidden.
        Pay4VipViewModel.payStatusLiveData.observe(this) {
            if (it?.isVip == true && !it.expireData.isNullOrEmpty()) {
                expireDateView?.visibility = View.VISIBLE
                expireDateView?.text = getString(R.string.vip_expired_time, it.expireData)
            } else {
                expireDateView?.visibility = View.GONE
            }
        }

        viewModel.products.observe(this) { products ->
            val selectedProduct = viewModel.selectedProduct.value
            // Items are rebuilt with their selected flag taken from the current selection, so a
            // refreshed list keeps the highlight on the product whose productId matches.
            productsAdapter.updateDataList(products.map { ProductItem(it, it.productId == selectedProduct?.productId) })
        }
        // The pay button is enabled only while some product is selected.
        viewModel.selectedProduct.observe(this) { newSelected ->
            payButton?.isEnabled = newSelected != null
            val items = productsAdapter.dataModels
            // Only items whose flag differs from the new selection are changed. For example, with
            // products A and B and A selected, choosing B sets A to false (index 0) and B to true
            // (index 1), and both rows are redrawn. The payload 1 asks the adapter for a partial
            // rebind rather than a full one.
            items.forEachIndexed { index, any ->
                if (any is ProductItem && any.selected != (newSelected?.productId == any.product.productId)) {
                    any.selected = newSelected?.productId == any.product.productId
                    productsAdapter.notifyItemChanged(index, 1)
                }
            }
        }

        payButton?.setOnClickListener(object : DebouncedClickListener(200L) {
            override fun onDebouncedClick(view: View) {
                // Guards on a non-null productId as well, so a click arriving with no selection
                // does nothing.
                viewModel.selectedProduct.value?.productId?.also { productId ->
                    val ctx = activity
                    // Tracking runs only while the fragment is attached to an activity, but the
                    // purchase starts either way.
                    if (ctx != null) {
                        val fromEvent = when (ctx) {
                            is SettingActivity -> StatisticEvent.SETTING
                            else -> StatisticEvent.MAKE
                        }
                        val motu: MotuMakeInfo? = arguments?.getParcelable("arg_motu_info")
                        EventTracker.trackPaymentPayClick(
                            fromEvent, motu?.motuId, motu?.motuName, motu?.avatarCount, productId
                        )
                    }

                    // The channel is always "weixin"; the presenter reports the result back
                    // through showPaySuccess or showPayFailure.
                    subscribePresenter.startPurchase(PurchaseParams(channel = "weixin", productId = productId))
                }
            }
        })
        activity?.let {
            val fromEvent = when (it) {
                is SettingActivity -> StatisticEvent.SETTING
                else -> StatisticEvent.MAKE
            }
            val motu: MotuMakeInfo? = arguments?.getParcelable("arg_motu_info")
            // Logged once each time the views are set up, with the same source rule and arguments
            // as the pay-click event.
            EventTracker.trackPaymentOpen(fromEvent, motu?.motuId, motu?.motuName, motu?.avatarCount)
        }

        // refreshPayStatus is called inside a coroutine, and its result reaches the screen through
        // the pay-status observer above.
        lifecycleScope.launch {
            viewModel.refreshPayStatus()
        }
    }

    /**
     * 购买成功
     */
    override fun showPaySuccess(channel: String, productId: String) {
        lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                hideLoading()
            }
            // Runs between the two main-thread blocks, so the events are posted and the sheet
            // closes only after the refresh returns.
            viewModel.refreshPayStatus()

            withContext(Dispatchers.Main) {
                reset()
                // Only the success path posts PaymentChannelItem and PaySuccessEvent on RxBus.
                RxBus.post(PaymentChannelItem(channel, productId))
                RxBus.post(PaySuccessEvent(channel, productId))
                dismissDialog()
            }
        }
    }

    override fun showPayFailure(errCode: Int?, errMsg: String, failedProduct: String) {
        lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                hideLoading()
            }
            // The failure path also refreshes pay status before it shows the error text and closes
            // the sheet.
            viewModel.refreshPayStatus()
            withContext(Dispatchers.Main) {
                reset()
                Toaster.show(errMsg)
                dismissDialog()
            }
        }
    }

    override fun showPendingCheck() {
        Toaster.show("签约模式下等待dialog TODO")
    }

    override fun showMessage(content: String) {
        hideLoading()
    }

    override fun hideLoading() {
        context?.let {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog(it, false)
            }
            loadingDialog?.show()
        }
    }

    override fun reset() {
        loadingDialog?.dismiss()
    }

    override fun openUrl(url: String) {
        url?.let { Toaster.show(it) }
    }

    override fun share(imagePath: String?, content: String, releaseId: String?, label: String?) {
        // Sharing is passed to the host activity only when that activity implements MvpCallback;
        // otherwise the call does nothing.
        val ctx = activity as? MvpCallback
        ctx?.share(imagePath, content, releaseId, label)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismisses any loading dialog when the view is torn down, so it does not outlive the
        // sheet.
        reset()
    }

    override fun getDefaultThemeResId(): Int {
        // Bottom-sheet theme used in place of the default one.
        return R.style.TransparentBottomSheetDialogTheme
    }

}
