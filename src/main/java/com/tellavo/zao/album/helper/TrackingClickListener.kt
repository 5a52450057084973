/*
 * A single shared listener whose onClick does nothing when tapped.
 */
package com.tellavo.zao.album.helper

import android.view.View

internal object TrackingClickListener : View.OnClickListener {

    override fun onClick(v: View) {

    }
}
