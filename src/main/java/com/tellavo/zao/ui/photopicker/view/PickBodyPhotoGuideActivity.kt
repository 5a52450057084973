/*
 * Guide screen with a toolbar whose OK button leaves the screen the same way as the back key.
 */
package com.tellavo.zao.ui.photopicker.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.ui.base.BaseToolbarActivity
import com.tellavo.zao.util.DebouncedClickListener

class PickBodyPhotoGuideActivity : BaseToolbarActivity() {

    override fun getLayoutId() = R.layout.activity_pick_body_photo_guide

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initToolbar()
    }

    override fun initListeners() {
        super.initListeners()
        // If the layout has no tvOK, the lookup returns null and no listener is set.
        findViewById<TextView>(R.id.tvOK)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                onBackPressed()
            }
        })
    }
}
