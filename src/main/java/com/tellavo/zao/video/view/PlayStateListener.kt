/*
 * Callback contract with a single no-argument method, onSelected.
 */
package com.tellavo.zao.video.view

interface PlayStateListener {
    fun onSelected()
}
