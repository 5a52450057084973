/*
 * Converts each chat session into a ShareUserModel holding the user's avatar, name, remark name
 * and id, keeping session order; empty input gives an empty list.
 */
package com.tellavo.zao.ui.share.dialog

import com.tellavo.zao.models.db.Session
import com.tellavo.zao.models.im.ShareUserModel
import io.reactivex.functions.Function

internal object SessionMapper : Function<List<Session>, ArrayList<ShareUserModel>> {
    override fun apply(t: List<Session>): ArrayList<ShareUserModel> {
        val list: ArrayList<ShareUserModel> = arrayListOf()
        for (session in t) {
            val user = session.user
            list.add(ShareUserModel(user.avatar, user.name, user.remarkname, user.userId))
        }
        return list
    }

}
