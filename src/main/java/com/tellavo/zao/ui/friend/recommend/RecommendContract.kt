/*
 * Callbacks the recommendation presenter makes after a friend request, after a removed
 * recommendation, or with a loaded user list.
 */
package com.tellavo.zao.ui.friend.recommend

import com.tellavo.zao.models.account.User

interface RecommendContract {

    interface View {
        fun onUserFollowed(user: User)
        fun onUserUnfollowed(user: User)
        fun showRecommendUsers(userList: List<User>)
    }
}
