/*
 * Declares the callbacks a session list screen receives on top of the recommend view: a session
 * count, friend-request users, sessions, and a separate error callback for each list.
 */
package com.tellavo.zao.ui.session

import com.tellavo.zao.models.account.User
import com.tellavo.zao.models.db.Session
import com.tellavo.zao.ui.friend.recommend.RecommendContract

interface SessionListContract {
    interface View2 : RecommendContract.View {
        fun showSessionCount(count: Int)

        fun showUserError(throwable: Throwable)
        fun showUsers(list: List<User>)

        fun showSessions(list: List<Session>)
        fun showSessionError(throwable: Throwable)
    }
}
