/*
 * View contracts for subscribing; the result view is told the list position after a follow or
 * unfollow succeeds.
 */
package com.tellavo.zao.subscribe.contract

import com.tellavo.zao.mvp.LifecycleMvpView
import com.tellavo.zao.mvp.MvpCallback

class SubscribeContract {
  interface SubscribeView : LifecycleMvpView {

  }

  interface SubscribeResultView : MvpCallback {
    fun onSubscribed(position: Int)
    fun onUnsubscribed(position: Int)
  }
}
