/*
 * Screen that makes a 3D dance video from a clip and the chosen role images. The companion start
 * method puts the clip, an optional task, the roles and a placeholder size into the Intent.
 * onCreate collects the role guids before the base class sets itself up. The BaseMakeActivity
 * hooks are forwarded to the Dance3DPresenter view model, whose LiveData supplies the task, check
 * and queue results.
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
import com.tellavo.zao.myyh.presenter.Dance3DPresenter
import com.tellavo.zao.myyh.presenter.MakePresenter

class Dance3DMakeActivity : BaseMakeActivity() {
    /**
     * Lazily created by viewModels() and scoped to this activity.
     */
    private val viewModel: Dance3DPresenter by viewModels()
    private val roleGuids = mutableListOf<String>()

    companion object {
        fun start(
            context: Context,
            task: TaskInfo?,
            clip: VideoClip,
            roleList: ArrayList<MagicMakeSrcImg>,
            placeholder: Int
        ) {
            // An empty role list means no screen is opened.
            if (roleList.isEmpty()) return
            // Unlike the 2D screen, no background flag is sent here, and startGenerate takes no
            // such argument.
            val intent = Intent(context, Dance3DMakeActivity::class.java).apply {
                putExtra("extra_clip_profile", clip)
                putExtra("extra_task_info", task)
                putParcelableArrayListExtra("extra_role_list", ArrayList(roleList))
                putExtra("extra_placeholder_size", placeholder)
            }
            context.startActivity(intent)
        }

    }

    override val magicType: MagicImgType
        get() = MagicImgType.DANCE_3D

    override fun onCreate(savedInstanceState: Bundle?) {
        if (intent == null) {
            finish()
            return
        }
        intent?.let {
            // Only the guid of each role is kept. If the extra is absent, roleGuids stays empty.
            it.getParcelableArrayListExtra<MagicMakeSrcImg>("extra_role_list")?.let { l ->
                roleGuids.addAll(l.map { it.guid })
            }
        }
        // Runs after roleGuids is filled, so the base setup sees the roles.
        super.onCreate(savedInstanceState)
    }

    override fun startMake(force: Boolean) {
        // Generation is started for the base profile's id with the stored guids, and is then
        // tracked as DANCE_3D.
        viewModel.startGenerate(profile.id, roleGuids, force)
        MakePresenter.track(MagicImgType.DANCE_3D, profile.id)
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
