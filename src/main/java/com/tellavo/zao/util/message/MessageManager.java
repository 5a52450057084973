/*
 * Stores chat messages and routes pushed ones. A repository kept in a static field backs every
 * read and write, and reset drops it so the next call builds a new one. onMessageReceived is the
 * entry point for incoming messages. Depending on the type, it restarts the IM session, stores the
 * message and refreshes its session through SessionManager, or loads the sender's profile on a
 * background thread. For every type except one, it then posts a MessageEvent.
 */
package com.tellavo.zao.util.message;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.DialogInfo;
import com.tellavo.zao.api.PagedResult;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.UserApi;
import com.tellavo.zao.database.repository.MomMessageRepository;
import com.tellavo.zao.im.MessageTextFormatter;
import com.tellavo.zao.im.client.ImSessionManager;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.util.event.EventBus;
import com.tellavo.zao.util.event.model.MessageEvent;
import com.talvetra.momomessage.message.IMomMessage;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MessageManager {

  private static MomMessageRepository store;

  public static void reset() {
    store = null;
  }

  /**
   * Creates the repository on first use and again after each reset.
   */
  private static MomMessageRepository getStore() {
    if (store == null) {
      store = new MomMessageRepository();
    }
    return store;
  }

  public static void save(MomMessage message) {
    getStore().save(message);
  }

  public static void update(MomMessage message) {
    getStore().save(message);
  }

  public static void onMessageReceived(MomMessage msg, String sessionId) {
    int type = msg.getType();
    // Both codes are compared against msg.getType(): 1213 restarts the IM session and 1212 starts
    // a profile fetch for the sender.
    final int imFeaturePkt = 1213;
    final int imFeatureCrmPkt = 1212;
    if (type == imFeaturePkt) {
      // Logout runs before login, and the early return means a 1213 packet is neither stored nor
      // posted as an event.
      ImSessionManager.logout();
      ImSessionManager.login();
      return;
    }
    if (MessageTextFormatter.isKnownCategory(type)) {
      // For rich-text types, deleteByFromToType runs with the same sender, receiver and type
      // before the new message is saved.
      if (MessageTextFormatter.isRichTextType(type)) {
        getStore().deleteByFromToType(msg.getFrom(), msg.getTo(), type);
      }
      getStore().save(msg);
      // The session row is updated after the message row, and it uses the caller's sessionId
      // rather than the message's own.
      SessionManager.saveMessage(sessionId, msg);
    } else if (imFeatureCrmPkt == type) {
      fetchSessionUser(sessionId, msg.getFrom());
    }
    // Reached for known categories, for 1212 and for any other type, so an unknown type is posted
    // without being stored.
    EventBus.post(new MessageEvent(msg, msg.getType()));
  }

  public static void saveIMessage(IMomMessage message) {
    // Other IMomMessage implementations are ignored.
    if (message instanceof MomMessage) {
      MomMessage momMessage = (MomMessage) message;
      getStore().save(momMessage);
      // Unlike onMessageReceived, this takes the session id from the message itself.
      SessionManager.saveMessage(momMessage.getSession_id(), momMessage);
    }
  }

  public static List<MomMessage> getSessionMessages(String sessionId) {
    return getStore().findBySessionId(sessionId);
  }

  /**
   * Takes a session id and returns that session's latest message, whereas findLatestMessage below
   * looks up by message id.
   */
  public static MomMessage findMessage(String sessionId) {
    return getStore().findLatestBySession(sessionId);
  }

  public static MomMessage findLatestMessage(String messageId) {
    return getStore().findById(messageId);
  }

  public static void delete(String sessionId) {
    getStore().deleteBySession(sessionId);
  }

  private static void fetchSessionUser(String sessionId, String userId) {
    // The profile request runs synchronously inside the emitter on an io thread, and results are
    // also observed on io, so SessionManager.saveUser runs off the main thread.
    Flowable.create(new FlowableOnSubscribe<ApiResult<PagedResult<User>>>() {
      @Override
      public void subscribe(FlowableEmitter<ApiResult<PagedResult<User>>> emitter) throws Exception {
        ApiResult<PagedResult<User>> result =
            ApiClient.createService(UserApi.class).getUserProfiles(userId).execute().body();
        emitter.onNext(result);
        emitter.onComplete();
      }
    }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(Schedulers.io())
        .subscribeWith(new BaseSubscriber<ApiResult<PagedResult<User>>>(null) {
      @Override
      protected void onSuccess(ApiResult<PagedResult<User>> result) {
        PagedResult<User> data = result.getData();
        if (data != null) {
          List<User> lists = data.getLists();
          // Only the first user of the page is attached to the session, and a missing or empty
          // list leaves the session unchanged.
          if (lists != null && lists.size() > 0) {
            User user = lists.get(0);
            SessionManager.saveUser(sessionId, user);
          }
        }
      }

      // Failures are dropped, so the session keeps whatever user it already had.
      @Override protected void onFailure(int code, String message, DialogInfo info) {}
    });
  }
}
