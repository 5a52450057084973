package com.tellavo.zao.payment.presenter

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.tellavo.zao.payment.model.UserVipInfo

/** VIP status for pages that only ask "is the user VIP": the status shared through [Pay4VipViewModel]. */
class VipPresenter : ViewModel() {
    private val payViewModel = Pay4VipViewModel()

    /** Loads the VIP status from the server into the shared status. */
    suspend fun initSubscribe() {
        payViewModel.refreshPayStatus()
    }

    companion object {
        val vipInfo: UserVipInfo?
            get() = Pay4VipViewModel.payStatusLiveData.value

        fun observe(owner: LifecycleOwner, block: (UserVipInfo?) -> Unit) {
            Pay4VipViewModel.payStatusLiveData.observe(owner, Observer { block(it) })
        }

        fun observeVip(owner: LifecycleOwner, observer: Observer<UserVipInfo>) {
            Pay4VipViewModel.payStatusLiveData.observe(owner, observer)
        }
    }
}
