/*
 * Base class with empty hooks for player events. publishProgress turns a 0..1 fraction into a
 * whole percent and sends it through a distinct-filtered subject, so onProgressChanged runs only
 * when the percent changes.
 */
package com.tellavo.zao.videoplayer

import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

open class PlaybackListener {

    private val progressSubject = PublishSubject.create<Int>()

    init {
        // No scheduler is set, so onProgressChanged runs synchronously on the thread that calls
        // publishProgress; 0.253 and then 0.257 both give 25, and the second is dropped.
        progressSubject.distinctUntilChanged().subscribe(object : Consumer<Int> {
            override fun accept(progress: Int) {
                onProgressChanged(progress)
            }
        })
    }

    open fun onCompleted() {

    }

    open fun onBuffering() {

    }

    open fun onPlaying() {

    }

    open fun onStop() {

    }

    open fun onRelease() {

    }

    open fun onResume() {

    }

    open fun onPause() {

    }

    open fun publishProgress(progress: Float) {
        progressSubject.onNext((progress * 100).toInt())
    }

    open fun onProgressChanged(progress: Int) {

    }

    open fun onReset() {

    }
}
