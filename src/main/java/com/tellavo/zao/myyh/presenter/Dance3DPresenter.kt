package com.tellavo.zao.myyh.presenter

import com.tellavo.zao.myyh.bean.MagicImgType

/** Makes a 3D dance: as [Dance2DPresenter], with no own-background choice. */
class Dance3DPresenter : Dance2DPresenter() {

    override val type: MagicImgType = MagicImgType.DANCE_3D

    fun startGenerate(clipId: String, roleGuids: List<String>, force: Boolean) {
        startGenerate(clipId, false, roleGuids, force)
    }
}
