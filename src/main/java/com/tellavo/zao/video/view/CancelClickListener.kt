package com.tellavo.zao.video.view

import android.content.DialogInterface

/**
 * A stateless singleton, so one instance serves every cancel button.
 */
object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The dialog closes itself; nothing else to do.
    }
}
