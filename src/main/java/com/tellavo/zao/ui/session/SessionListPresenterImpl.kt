/*
 * Loads two lists for the session screen: pending friend requests and conversation sessions.
 * Friend requests are cached, used to sync the friend badge and shown; offline they come from
 * local storage. For sessions, the friend list is merged into the locally stored sessions and
 * saved. Friends with no name then get their profiles fetched, and the list is sorted newest first
 * and delivered on the main thread. Both loads touch shared stores (UserCache, SessionManager,
 * FriendBadge), and every result reaches the screen through the nullable view, so a null view
 * drops it.
 */
package com.tellavo.zao.ui.session

import android.text.TextUtils
import com.tellavo.message.MessageKeys
import com.tellavo.zao.api.ApiResult
import com.tellavo.zao.api.PagedResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.SocialApi
import com.tellavo.zao.api2.UserApi
import com.tellavo.zao.database.repository.FriendRequestSender
import com.tellavo.zao.im.MessageTextFormatter
import com.tellavo.zao.models.account.User
import com.tellavo.zao.models.db.MomMessage
import com.tellavo.zao.models.db.Session
import com.tellavo.zao.ui.friend.recommend.BaseRecommendPresenter
import com.tellavo.zao.util.ZaoLog
import com.tellavo.zao.util.cache.UserCache
import com.tellavo.zao.util.friend.FriendBadge
import com.tellavo.zao.util.message.MessageManager
import com.tellavo.zao.util.message.SessionManager
import com.mm.util.thread.MainThreadExecutor
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.net.UnknownHostException

/**
 * Every callback goes through view?., so once view is null, results that arrive later are
 * discarded.
 */
class SessionListPresenterImpl(private var view: SessionListContract.View2?) : BaseRecommendPresenter(view) {

    fun loadFriends() {
        // UserCacheMapper runs before onNext, so UserCache already holds these users when the
        // badge and view are updated.
        ApiClient.createService(SocialApi::class.java)
            .getWaitingFriends()
            .flatMap(UserCacheMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<com.tellavo.zao.api.ApiResult<PagedResult<User>>> {
                override fun onSubscribe(disposable: Disposable) {}
                override fun onNext(pageListBeanAPIResult: com.tellavo.zao.api.ApiResult<PagedResult<User>>) {
                    FriendBadge.syncFriendRequests(pageListBeanAPIResult.data.getLists())
                    view?.showUsers(pageListBeanAPIResult.data.getLists() as List<User>)
                }

                override fun onError(throwable: Throwable) {
                    // Only an UnknownHostException falls back to locally stored requests from
                    // FriendRequestSender; any other error goes to showUserError.
                    if (throwable is UnknownHostException) {
                        val userList = FriendRequestSender().queryAllUsers()
                        view?.showUsers(userList)
                    } else {
                        view?.showUserError(throwable)
                    }
                }

                override fun onComplete() {}
            })
    }

    fun loadSessions() {
        // The three flatMap stages run in order: the API result becomes a user list, the user list
        // becomes merged sessions, and those become sorted sessions; each stage runs on the io
        // scheduler.
        ApiClient.createService(SocialApi::class.java)
            .getFriendList()
            .flatMap(object : Function<com.tellavo.zao.api.ApiResult<PagedResult<User>>, Observable<List<User>>> {
                override fun apply(result: com.tellavo.zao.api.ApiResult<PagedResult<User>>): Observable<List<User>> {
                    // A failed result or null data becomes an empty user list rather than an
                    // error, so buildSessions still runs and stored sessions are still shown.
                    return if (result.isSuccess && result.data != null) {
                        Observable.just(result.data.getLists())
                    } else {
                        emptyUserList()
                    }
                }
            })
            .flatMap(object : Function<List<User>, Observable<List<Session>>> {
                override fun apply(result: List<User>): Observable<List<Session>> {
                    return buildSessions(result)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                }
            })
            .flatMap(object : Function<List<Session>, Observable<List<Session>>> {
                override fun apply(it: List<Session>): Observable<List<Session>> {
                    return sortSessions(it)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : Consumer<List<Session>> {
                    override fun accept(list: List<Session>) {
                        view?.showSessions(list)
                    }
                },
                object : Consumer<Throwable> {
                    // Errors from any stage end here, including a blocking profile call in
                    // SessionSortSource. An UnknownHostException from there also shows the stored
                    // sessions.
                    override fun accept(throwable: Throwable) {
                        if (throwable is UnknownHostException) { //显示本地
                            val sessions = SessionManager.getSessions()
                            view?.showSessions(sessions)
                        } else {
                            view?.showSessionError(throwable)
                        }
                    }
                })
    }

    /**
     * Emits one empty list and completes; it holds no state, so a single shared object serves
     * every subscription.
     */
    private object EmptyUsersSource : ObservableOnSubscribe<List<User>> {

        override fun subscribe(it: ObservableEmitter<List<User>>) {
            it.onNext(ArrayList())
            it.onComplete()
        }
    }

    private fun emptyUserList(): Observable<List<User>> {
        return Observable.create(EmptyUsersSource)
    }

    /**
     * Merges fetched friends into stored sessions, stored ones first in their saved order and new
     * ones appended. For example, stored A,B and friends with keys B,C give A(101), B(100, user
     * refreshed) and a new C(100).
     */
    private fun buildSessions(users: List<User>): Observable<List<Session>> {
        return Observable.create(object : ObservableOnSubscribe<List<Session>> {
            override fun subscribe(it: ObservableEmitter<List<Session>>) {
                val localSessions = SessionManager.getSessions()
                val localSessionMap = HashMap<String, Session>()
                for (session in localSessions) {
                    // Every stored session starts at 101; only those matched by a fetched friend
                    // are set back to 100.
                    session.status = 101
                    localSessionMap[session.session_id] = session
                }
                // Posted to the main thread because this runs on io. The count is users.size,
                // which includes users skipped below for an empty id.
                MainThreadExecutor.post(Runnable { view?.showSessionCount(users.size) })

                for (user in users) {
                    if (TextUtils.isEmpty(user.userId)) {
                        ZaoLog.logError("loadMessageObs user 为 NULL !")
                        continue
                    }
                    // The same key built from the user id is used for the map lookup and as the
                    // new session's id.
                    val sessionId = MessageKeys.toMsgKey(user.userId)
                    // The map is not updated when a session is added, so a user id listed twice
                    // appends two sessions.
                    if (localSessionMap[sessionId] == null) {
                        val session = Session()
                        session.status = 100
                        session.user = user
                        session.session_id = sessionId
                        val lastMsg = queryLastMessage(session.session_id)
                        session.lastMsg = lastMsg
                        session.unreadCount = 0
                        session.lastMsgText = MessageTextFormatter.getDisplayText(lastMsg)
                        // With no stored message, the session's time falls back to the user's
                        // time.
                        if (lastMsg == null) {
                            session.lastMsgTime = user.time
                        } else {
                            session.lastMsgTime = lastMsg.time
                        }
                        localSessions.add(session)
                    } else {
                        // The map holds the same objects as localSessions, so this updates the
                        // first session with that id in place.
                        for (session in localSessions) {
                            if (TextUtils.equals(session.session_id, sessionId)) {
                                session.status = 100
                                session.user = user
                                break
                            }
                        }
                    }
                }

                // The whole merged list is saved, including sessions still at 101, before it is
                // emitted.
                SessionManager.saveSessions(localSessions)
                it.onNext(localSessions)
                it.onComplete()
            }
        })
    }

    private fun queryLastMessage(sessionId: String): MomMessage? {
        return MessageManager.findMessage(sessionId)
    }

    private fun sortSessions(list: List<Session>): Observable<List<Session>> {
        return Observable.create(SessionSortSource(list))
    }

    private object UserCacheMapper :
        Function<com.tellavo.zao.api.ApiResult<PagedResult<User>>, Observable<com.tellavo.zao.api.ApiResult<PagedResult<User>>>> {
        override fun apply(pageListBeanAPIResult: com.tellavo.zao.api.ApiResult<PagedResult<User>>):
                Observable<com.tellavo.zao.api.ApiResult<PagedResult<User>>> {
            UserCache.cacheUsers(pageListBeanAPIResult.data.getLists())
            UserCache.refresh()
            return Observable.just(pageListBeanAPIResult)
        }
    }

    /**
     * Fills in missing user profiles with a blocking network call, then emits the sessions sorted
     * by last message time.
     */
    private class SessionSortSource(private val list: List<Session>) : ObservableOnSubscribe<List<Session>> {
        @Throws(IOException::class)
        override fun subscribe(emitter: ObservableEmitter<List<Session>>) {
            // An empty list is emitted unchanged, and no request is made.
            if (list == null || list.isEmpty()) {
                emitter.onNext(list)
            } else {
                val sb = StringBuilder()
                val indexMap = HashMap<String, Int>()
                var index = 0
                for (session in list) {
                    val user = session.user
                    // Only sessions whose user is present but has an empty name are looked up. If
                    // two sessions share a user id, indexMap keeps the later position.
                    if (user != null && TextUtils.isEmpty(user.name)) {
                        indexMap[user.userId] = index
                        sb.append(user.userId).append(",")
                    }
                    index++
                }
                if (sb.isNotEmpty()) {
                    // Drops the trailing comma, so ids a and b become "a,b".
                    val userIds = sb.substring(0, sb.length - 1)
                    val call = ApiClient.createService(UserApi::class.java).getUserProfiles(userIds)
                    // execute() blocks the io thread. An IOException it throws becomes onError for
                    // the whole chain.
                    val result = call.execute().body()
                    if (result != null && result.isSuccess) {
                        val page = result.data
                        if (page != null && page.getLists() != null) {
                            for (friend in page.getLists()!!) {
                                // A returned userId that was not requested makes the !! throw,
                                // which also ends the chain with onError.
                                val position = indexMap[friend.userId]!!
                                val session = list[position]
                                // Replaces the user on the shared session object and also persists
                                // it through SessionManager.
                                session.user = friend
                                SessionManager.saveUser(session.session_id, friend)
                            }
                        }
                    }
                }
                // sortedWith returns a new list that shadows the field; the input list's order is
                // left as it was.
                val list = list.sortedWith(LastMsgTimeComparator())
                emitter.onNext(list)
            }
            // Reached on both paths, so the stream always completes after its single emission.
            emitter.onComplete()
        }

        class LastMsgTimeComparator : Comparator<Session> {
            override fun compare(o1: Session, o2: Session): Int {
                // Negating both times sorts in descending order: times 5 and 9 become -5 and -9,
                // so the session at 9 comes first.
                return compareValues(-o1.lastMsgTime, -o2.lastMsgTime)
            }
        }
    }
}
