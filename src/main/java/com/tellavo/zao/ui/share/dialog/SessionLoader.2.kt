package com.tellavo.zao.ui.share.dialog

import com.tellavo.zao.database.repository.SessionRepository
import com.tellavo.zao.models.db.Session
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Emits the repository's new-friend sessions as a single list. It runs on the subscribing thread,
 * which is io in the dialog.
 */
internal object SessionLoader : ObservableOnSubscribe<List<Session>> {
    override fun subscribe(emitter: ObservableEmitter<List<Session>>) {
        emitter.onNext(SessionRepository().findNewFriendSessions())
    }

}
