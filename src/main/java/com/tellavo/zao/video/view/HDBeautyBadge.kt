/*
 * Drives the HD beauty badge inside the container an HDBeautyHost supplies. The constructor
 * attaches a 200 ms debounced click handler. bind stores the latest status and refreshes the
 * labels, enabled state and visibility, and hide collapses the container. The click handler acts
 * on the status from the most recent bind, so taps before the first bind do nothing.
 */
package com.tellavo.zao.video.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.core.AppDirs
import com.tellavo.zao.hdmake.bean.HDStatusInfo
import com.tellavo.zao.util.DebouncedClickListener

/**
 * HD状态角标控制器
 *
 * - HD 状态显示(是否已经美颜/是否VIP/是否可体验)、bind()
 * - 点击 HD 角标
 */
class HDBeautyBadge(val provider: HDBeautyHost) {

    /**
     * Set only by bind and read by the click handler, so it stays null and clicks are ignored
     * until bind runs.
     */
    private var hdStatusInfo: HDStatusInfo? = null

    init {
        // The container is looked up once here; if the host returns null at construction, no click
        // handler is ever attached.
        provider.getContainer()?.setOnClickListener(object : DebouncedClickListener(200) {
            override fun onDebouncedClick(view: View) {
                hdStatusInfo?.apply {
                    // If beauty is already applied, the tap reverts the preview to the original;
                    // otherwise it applies the result, and a missing fragment makes the tap a
                    // no-op.
                    if (isBeauty) {
                        // 显示原图
                        provider.getPreviewFragment()?.revertToOriginal()
                    } else {
                        val fragment = provider.getPreviewFragment()
                        if (fragment != null) {
                            fragment.applyResult()
                        }
                    }
                }
            }
        })
    }

    /**
     * HD 状态显示(是否已经美颜/是否VIP/是否可体验)
     */
    fun bind(statusInfo: HDStatusInfo, enabled : Boolean) {
        this.hdStatusInfo = statusInfo
        setControlsEnabled(enabled)
        provider.getContainer()?.apply {
            visibility = View.VISIBLE
            val tvHDLabel = findViewById<TextView>(R.id.tvHDLabel)
            val tvHD = findViewById<TextView>(R.id.tvHD)
            // tvHDLabel(是否试用角标)
            if (!statusInfo.isBeauty && !statusInfo.isVip) {
                // The trial/VIP tag shows only when the status is neither beautified nor VIP; for
                // example, canExperience true picks the can-experience text.
                tvHDLabel.visibility = View.VISIBLE
                tvHDLabel.text = AppDirs.getApplication().getString(
                    if (statusInfo.canExperience)
                        R.string.hd_beauty_mode_can_experience
                    else
                        R.string.hd_beauty_mode_vip)
            } else {
                tvHDLabel.visibility = View.GONE
            }
            // tvHD
            tvHD.text = AppDirs.getApplication().getString(
                    if (statusInfo.isBeauty)
                        R.string.hd_beauty_mode_is_used
                    else
                        R.string.hd_beauty_mode)
        }
    }

    private fun setControlsEnabled(enabled: Boolean) {
        provider.getContainer()?.apply {
            setEnabled(enabled)
            findViewById<ImageView>(R.id.ivHD)?.isEnabled = enabled
        }
    }

    fun hide() {
        provider.getContainer()?.visibility = View.GONE
    }
}
