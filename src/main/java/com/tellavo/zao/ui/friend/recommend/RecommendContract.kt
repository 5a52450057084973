package com.tellavo.zao.ui.friend.recommend

import com.tellavo.zao.models.account.User

interface RecommendContract {

    /**
     * Callbacks that let presenters refresh, drop or replace the displayed users.
     */
    interface View {
        fun updateUser(user: User?)
        fun removeUser(user: User?)
        fun showUsers(userList: List<User>)
    }
}
