package com.tellavo.zao.mvp

import androidx.lifecycle.LifecycleEventObserver
import io.reactivex.disposables.Disposable

/**
 * One view type that observes the lifecycle, holds disposables and adds render.
 */
interface LifecycleMvpView: LifecycleEventObserver {
    fun render()

    fun addDisposable(disposable: Disposable): Boolean

    fun removeDisposable(disposable: Disposable): Boolean

    fun containsDisposable(disposable: Disposable): Boolean
}
