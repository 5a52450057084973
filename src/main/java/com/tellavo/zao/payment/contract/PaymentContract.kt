/*
 * Declares the contract between the payment screen and its presenter: the view supplies an
 * Activity and shows success, failure or a pending-verification state.
 */
package com.tellavo.zao.payment.contract

import android.app.Activity
import com.tellavo.zao.mvp.LifecycleMvpView
import com.tellavo.zao.mvp.MvpCallback

class PaymentContract {
    interface PaymentView : MvpCallback {

        fun getActivity(): Activity?

        fun showPaySuccess(payChannel: String, payProductId: String)

        fun showPayFailure(errCode: Int?, errMsg: String, payProductId: String)

        fun showPendingCheck()
    }

    interface PaymentPresenter : LifecycleMvpView {
    }
}
