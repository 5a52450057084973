/*
 * Bottom sheet that previews a join clip before making starts. create packs the join code and
 * check result into arguments, and initViews reads them back, wires the cancel and make buttons,
 * then fills the code, title, optional action text and cover from the result's clip. Make launches
 * MakeVideoActivityV2 with the join code, or toasts a failure when the context or code is missing.
 * Both buttons dismiss the sheet.
 */
package com.tellavo.zao.video.view

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.models.JoinCheckResult
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag
import com.tellavo.zao.util.CommonUtil
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.util.toast.Toaster

/**
 * @Description 合演视频预览界面，开始制作前展示视频内容。
 */
class JoinPreviewSheet : RoundBottomSheetDialogFrag() {
    companion object Factory {
        /**
         * These two argument keys must match the ones read in initViews exactly, including the
         * spaces.
         */
        fun create(joinCode: String, joinCheckResult: JoinCheckResult): JoinPreviewSheet {
            return JoinPreviewSheet().apply {
                this.arguments = Bundle().apply {
                    putString("join code", joinCode)
                    putParcelable("check result", joinCheckResult)
                }
            }
        }
    }

    override fun getPeekHeight(): Int {
        return ViewUtils.dpToPx(600f)
    }

    override fun getLayoutResId2(): Int {
        return R.layout.join_preview_sheet
    }

    override fun initViews() {
        val joinCode = arguments?.getString("join code")
        val checkResult = arguments?.getParcelable<JoinCheckResult>("check result")
        findView<View>(R.id.join_btn_cancel).setOnClickListener {
            dismiss()
        }
        findView<View>(R.id.join_btn_make).setOnClickListener {
            val joinContext = context
            if (joinContext != null && joinCode != null) {
                MakeVideoActivityV2.FACTORY.launch(joinContext, joinCode)
            } else {
                Toaster.show("合演失败，请稍后再试")
            }
            dismiss()
        }
        // The buttons are wired before this check, so a missing result or clip closes the sheet
        // without touching any of the text or image views.
        if (checkResult == null || checkResult.clip == null) {
            dismiss()
            return
        }
        val itemAction = findView(R.id.clip_item_action) as TextView
        val itemTitle = findView(R.id.clip_item_title) as TextView
        val itemCode = findView(R.id.join_preview_code) as TextView
        val video = findView(R.id.preview_video) as ImageView?
        val clip = checkResult.clip!!
        itemCode.text = checkResult.displayCode
        itemTitle.text = clip.title
        itemAction.visibility = if (TextUtils.isEmpty(clip.actionContent)) View.GONE else View.VISIBLE
        itemAction.text = clip.actionContent
        CommonUtil.loadImageWithPlaceholder(clip.preCover, clip.cover, video, -1, true)
    }
}
