/*
 * Receives add and ignore taps for a user row, together with its adapter position.
 */
package com.tellavo.zao.ui.friend.recommend

import com.tellavo.zao.models.account.User

interface RecommendItemListener {
    fun onAdd(user: User, position: Int)
    fun onIgnore(user: User, position: Int)
}
