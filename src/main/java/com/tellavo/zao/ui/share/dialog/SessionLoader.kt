/*
 * Runs on whatever scheduler subscribes (io in the GIF dialog) and reads new-friend sessions once
 * per subscription. An exception thrown inside subscribe reaches the subscriber's error path.
 */
package com.tellavo.zao.ui.share.dialog

import com.tellavo.zao.database.repository.SessionRepository
import com.tellavo.zao.models.db.Session
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Emits the sessions read from the session repository.
 */
object SessionLoader : ObservableOnSubscribe<List<Session>> {

    override fun subscribe(emitter: ObservableEmitter<List<Session>>) {
        val sessions = SessionRepository().findNewFriendSessions()
        emitter.onNext(sessions)
    }
}
