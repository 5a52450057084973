/*
 * Turns each session into a ShareUserModel built from its user's avatar, name, remark name and id,
 * keeping the input order; an empty input gives an empty list.
 */
package com.tellavo.zao.ui.share.dialog

import com.tellavo.zao.models.db.Session
import com.tellavo.zao.models.im.ShareUserModel
import io.reactivex.functions.Function

/**
 * session列表转化为ShareUserModel列表
 */
object SessionToShareUserMapper : Function<List<Session>, ArrayList<ShareUserModel>> {
    override fun apply(t: List<Session>): ArrayList<ShareUserModel> {
        val shareUsers = ArrayList<ShareUserModel>()
        t.forEach {
            shareUsers.add(ShareUserModel(it.user.avatar, it.user.name, it.user.remarkname, it.user.userId))
        }
        return shareUsers
    }

}
