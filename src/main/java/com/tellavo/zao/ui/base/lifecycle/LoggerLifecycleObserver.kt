/*
 * Writes one debug log line, tagged "Lifecycle", for every lifecycle event of the owner it is
 * added to, such as "MainActivity ON_RESUME".
 */
package com.tellavo.zao.ui.base.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.galravan.mdlog.MDLog

/**
 * Logs the lifecycle events of the screen it observes.
 */
class LoggerLifecycleObserver : LifecycleObserver {

    /**
     * ON_ANY delivers every event here, with the owner and the event as arguments.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    fun onEvent(owner: LifecycleOwner, event: Lifecycle.Event) {
        MDLog.d("Lifecycle", owner.javaClass.simpleName + " " + event.name)
    }
}
