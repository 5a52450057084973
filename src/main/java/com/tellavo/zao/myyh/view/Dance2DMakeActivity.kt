/*
 * Screen that makes a 2D dance video from a clip and the chosen role images, with the option to
 * keep the clip's background. The companion start method packs the clip, an optional task, the
 * background flag, the roles and a placeholder size into the Intent. onCreate reads the flag and
 * the role guids back before the base class sets itself up. Each hook that BaseMakeActivity calls
 * is then forwarded to the Dance2DPresenter view model, including the LiveData sources it
 * observes.
 */
package com.tellavo.zao.myyh.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.LiveData
import com.tellavo.zao.api.Result as Resource
import com.tellavo.zao.models.MakeQueueInfo
import com.tellavo.zao.models.VideoClip
import com.tellavo.zao.myyh.bean.MagicImgType
import com.tellavo.zao.myyh.bean.MagicMakeSrcImg
import com.tellavo.zao.myyh.bean.TaskCheckInfo
import com.tellavo.zao.myyh.bean.TaskInfo
import com.tellavo.zao.myyh.presenter.Dance2DPresenter
import com.tellavo.zao.myyh.presenter.MakePresenter

class Dance2DMakeActivity : BaseMakeActivity() {

    companion object {
        fun start(
            context: Context,
            task: TaskInfo?,
            clip: VideoClip,
            useBg: Boolean,
            roleList: ArrayList<MagicMakeSrcImg>,
            placeholder: Int,
        ) {
            // With no roles nothing is launched, and the caller gets no signal.
            if (roleList.isEmpty()) return
            val intent = Intent(context, Dance2DMakeActivity::class.java)
            intent.putExtra("extra_clip_profile", clip)
            intent.putExtra("extra_task_info", task)
            intent.putExtra("extra_use_bg", useBg)
            // The roles travel as a fresh ArrayList, so later changes to the caller's list are not
            // carried in the Intent.
            intent.putParcelableArrayListExtra("extra_role_list", ArrayList(roleList))
            intent.putExtra("extra_placeholder_size", placeholder)
            context.startActivity(intent)
        }
    }

    override val magicType: MagicImgType
        get() = MagicImgType.DANCE_2D

    /**
     * Set from "extra_use_bg"; it defaults to false when the extra is absent.
     */
    private var useBackground: Boolean = false
    private val viewModel: Dance2DPresenter by viewModels()
    /**
     * Only each role's guid is kept. These guids are what startMake sends to generation.
     */
    private val roleGuids = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        if (intent == null) {
            finish()
            return
        }
        useBackground = intent?.getBooleanExtra("extra_use_bg", false) ?: false
        intent?.let {
            // A missing role extra leaves roleGuids empty rather than failing.
            it.getParcelableArrayListExtra<MagicMakeSrcImg>("extra_role_list")?.let { l ->
                roleGuids.addAll(l.map { it.guid })
            }
        }
        // Called last, so that useBackground and roleGuids are already filled when the base setup
        // runs.
        super.onCreate(savedInstanceState)
    }

    override fun startMake(force: Boolean) {
        // profile comes from the base activity. The force flag is passed through unchanged, and
        // the make is tracked as DANCE_2D after the request is issued.
        viewModel.startGenerate(profile.id, useBackground, roleGuids, force)
        MakePresenter.track(MagicImgType.DANCE_2D, profile.id)
    }

    override fun startTask(taskInfo: TaskInfo) {
        viewModel.submitTask(taskInfo)
    }

    override fun updateProgress(taskId: String, count: Long) {
        viewModel.updateProgress(taskId, count)
    }

    override fun cancelTask(taskId: String) {
        viewModel.cancelTask(taskId)
    }

    override fun removeClip(clipId: String) {
        viewModel.removeClip(clipId)
    }

    override fun isRunning(): Boolean {
        return viewModel.isRunning()
    }

    override fun clearState() {

    }

    /**
     * Task, check and queue results all come from the same view model instance, which viewModels()
     * keeps for this activity.
     */
    override fun taskLiveData(): LiveData<Resource<TaskInfo>> {
        return viewModel.taskResult()
    }

    override fun checkLiveData(): LiveData<Resource<TaskCheckInfo>> {
        return viewModel.checkResult()
    }

    override fun queueLiveData(): LiveData<Resource<MakeQueueInfo>> {
        return viewModel.queueResult()
    }

}
