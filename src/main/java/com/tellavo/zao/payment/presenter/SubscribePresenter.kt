/*
 * Runs a subscription purchase for a logged-in user and reports the outcome to PaymentView.
 * startPurchase asks PaymentManager for an order and a PaymentChannel, and handlePayment opens
 * that channel. A successful channel result is then either verified at once with pollServerResult
 * or, when the channel reports the pending string, saved under pay_wx_* keys in KvStorage.
 * onResume reads those keys back and verifies the saved order if it is under five minutes old.
 * View calls after a server check run on the activity's UI thread.
 */
package com.tellavo.zao.payment.presenter

import android.app.Activity
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import com.galravan.mdlog.MDLog
import com.tellavo.zao.account.AccountManager
import com.tellavo.zao.mvp.BasePresenter
import com.tellavo.zao.payment.ChannelResultCallback
import com.tellavo.zao.payment.PaymentCallback
import com.tellavo.zao.payment.PaymentChannel
import com.tellavo.zao.payment.PaymentManager
import com.tellavo.zao.payment.ServerCheckCallback
import com.tellavo.zao.payment.contract.PaymentContract
import com.tellavo.zao.payment.model.PurchaseParams
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.util.toast.Toaster
import com.mm.common.ui.ToastUtils
import kotlin.math.abs

class SubscribePresenter(
    val view: PaymentContract.PaymentView,
    lifecycle: Lifecycle
) : BasePresenter(
    lifecycle
), PaymentContract.PaymentPresenter {

    override fun render() {
        super.render()
    }

    /**
     * 开始发起购买。
     *
     * @param purchaseParams 购买需要的参数。
     */
    fun startPurchase(purchaseParams: PurchaseParams) {
        val am = AccountManager.getInstance()
        // A user who is not logged in gets AccountManager init with the current activity instead
        // of a purchase.
        if (am.isLogin) {
            view.hideLoading()
            // Without an activity the purchase stops here silently; the loading view is already
            // hidden.
            val activity = view.getActivity() ?: return
            // 1. 发起购买，获取支付信息。
            PaymentManager.startPayment(
                activity,
                purchaseParams.channel,
                purchaseParams.productId,
                object : PaymentCallback {
                    override fun onResult(
                        success: Boolean,
                        errorCode: Int,
                        payOrderId: String?,
                        payInfo: String?,
                        channel: PaymentChannel?
                    ) {
                        // On success the order id and channel from PaymentManager go on to
                        // handlePayment with the original channel name and product id.
                        if (success) {
                            // 2. 跳转到支付渠道，收银台。
                            handlePayment(
                                activity,
                                purchaseParams.channel,
                                purchaseParams.productId,
                                payOrderId!!,
                                channel!!
                            )
                        } else {
                            // 购买失败。
                            view.reset()
                            // Error code 6008 gets its own toast; every other failure shows the
                            // generic one.
                            if (errorCode == 6008) {
                                Toaster.show("您已订阅优先服务")
                            } else {
                                Toaster.show("获取支付信息失败")
                            }
                        }
                    }
                })
        } else {
            // 需要登录
            view.getActivity()?.let { AccountManager.getInstance().init(it) }
        }
    }

    private fun handlePayment(
        activity: Activity,
        payChannel: String,
        payProductId: String,
        payOrderId: String,
        channel: PaymentChannel
    ) {
        // The view is reset before the channel's payment UI opens.
        view.reset()
        channel.pay(activity, object : ChannelResultCallback {
            override fun onResult(
                success: Boolean,
                message: String?
            ) {
                if (success) {
                    // 3. 支付结果回调。
                    if (TextUtils.equals(message, "moxie_wxpay_pending")){
                        // 微信签约支付尚未确认，记录订单信息，回到页面时再向服务端校验。
                        KvStorage.putUserValue("pay_wx_last_contract_pay_time",System.currentTimeMillis())
                        KvStorage.putUserValue("pay_wx_need_check",true)
                        KvStorage.putUserValue("pay_wx_pending_product_id",payProductId)
                        KvStorage.putUserValue("pay_wx_pending_order_id",payOrderId)
                        KvStorage.putUserValue("pay_wx_pending_product_channel",payChannel)
                    } else {
                        // For any other success message the order is verified now, and the result
                        // is moved onto the UI thread before it touches the view.
                        PaymentManager.pollServerResult(
                            activity,
                            payOrderId,
                            object : ServerCheckCallback {
                                override fun onResult(success: Boolean, message: String?) {
                                    activity.runOnUiThread(Runnable {
                                        if (success) {
                                            Toaster.show("订阅成功")
                                            view.showPaySuccess(payChannel, payProductId)
                                        } else {
                                            // A failure message that mentions success is replaced
                                            // by a fixed text; any other message is passed
                                            // through. Both cases use code -2.
                                            if (message!!.contains("成功") or message.contains("success")) {
                                                view.showPayFailure(-2, "服务端校验失败", payProductId)
                                            } else {
                                                view.showPayFailure(-2, message, payProductId)
                                            }
                                        }
                                    })
                                }
                            })
                    }

                } else {
                    // 拉取支付渠道失败
                    view.reset()
                    // A failed channel result shows the channel's own message.
                    ToastUtils.show(message)
                }
            }
        })
    }

    override fun onResume() {
        MDLog.e("Payment","SubscribePresenter---onResume")
        view.getActivity()?.runOnUiThread(Runnable {
            MDLog.e("Payment","SubscribePresenter---onResume---check")
            // 只校验五分钟内发起的待确认支付。
            if (KvStorage.getUserBoolean("pay_wx_need_check",false) && (abs(KvStorage.getUserLong("pay_wx_last_contract_pay_time",0) - System.currentTimeMillis()) < 5 * 60 * 1000) && !TextUtils.isEmpty(KvStorage.getUserString("pay_wx_pending_order_id",null))){
                view.showPendingCheck()
                PaymentManager.pollServerResult(
                    view.getActivity(),
                    KvStorage.getUserString("pay_wx_pending_order_id",null),
                    object : ServerCheckCallback {
                        override fun onResult(success: Boolean, message: String?) {
                            MDLog.e("Payment","SubscribePresenter---serverCheck---$success")
                            // The flag is cleared on any server result, before the UI work, so
                            // later resumes do not check the same order again.
                            KvStorage.putUserValue("pay_wx_need_check",false)
                            view.getActivity()?.runOnUiThread(Runnable {
                                val payChannel = KvStorage.getUserString("pay_wx_pending_product_channel","")!!
                                val payProductId = KvStorage.getUserString("pay_wx_pending_product_id","")!!
                                MDLog.e("Payment","SubscribePresenter---callback to view---$success")
                                if (success) {
                                    ToastUtils.show("订阅成功")
                                    view.showPaySuccess(payChannel, payProductId)
                                } else  {
                                    // A failed check always shows the same fixed message, whatever
                                    // the server sent.
                                    view.showPayFailure(-2, "未支付成功", payProductId)
                                }
                            })
                        }
                    })
            } else {
                // A stale or incomplete pending record only has its flag cleared; the other stored
                // keys stay.
                KvStorage.putUserValue("pay_wx_need_check",false)
            }
        })
    }

}
