/*
 * Runs the chat screen between the signed-in account and one contact. initViews loads the
 * session's stored messages into the messages list, which is handed to ChatAdapter. Sending,
 * resending, incoming MessageEvents, the send-state callback and the reload on resume all change
 * that list, and each change is followed by a matching adapter notification and usually a scroll
 * to the bottom. The static currentUserId holds the open chat's message key from initViews until
 * onDestroy.
 */
package com.tellavo.zao.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.message.MessageKeys;
import com.tellavo.message.SendStateCallback;
import com.tellavo.zao.R;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.im.MessageTextFormatter;
import com.tellavo.zao.im.client.ImMessageBuilder;
import com.tellavo.zao.im.client.ImSessionManager;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.ui.adapter2.ChatAdapter;
import com.tellavo.zao.ui.base.BaseFragment;
import com.tellavo.zao.util.ViewUtils;
import com.tellavo.zao.util.ZaoLog;
import com.tellavo.zao.util.message.MessageManager;
import com.tellavo.zao.util.message.SessionManager;
import com.tellavo.zao.util.event.EventBus;
import com.tellavo.zao.util.event.data.MessageEvent;
import com.tellavo.zao.util.friend.FriendBadge;
import com.tellavo.zao.util.toast.Toaster;
import com.talvetra.momomessage.message.IMomMessage;
import com.mm.util.thread.MainThreadExecutor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @描述 用户和用户之间的聊天
 */
public class UserChatFragment extends BaseFragment {
    /**
     * Static, so it is shared by every instance. It serves as the key for unread counts and
     * message loads and is reset to "" in onDestroy.
     */
    public static String currentUserId = "";
    private RecyclerView recyclerView;
    private ChatAdapter adapter;
    private LinearLayoutManager layoutManager;
    private Context activity;
    private User user;
    private OnChatTouchListener listener;

    /**
     * Replaced in initViews by the stored session messages before the adapter is built; after
     * that, every change is made on this list and then reported to the adapter.
     */
    private List<MomMessage> messages = new ArrayList<>();
    /**
     * Set in onPause and cleared in onResume only after loadHistory has checked it.
     */
    private boolean paused = false;

    public static UserChatFragment newInstance(User user) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        UserChatFragment userChatFragment = new UserChatFragment();
        userChatFragment.setArguments(bundle);
        return userChatFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_chat;
    }

    @Override
    protected void initViews(View view) {
        user = (User) getArguments().getSerializable("user");

        // Registered here and unregistered in onDestroy, so onMessageEvent is delivered only
        // between those two calls.
        EventBus.register(this);
        currentUserId = MessageKeys.toMsgKey(user.getUserId());
        // Lowers the friend badge by this session's unread count each time initViews runs.
        FriendBadge.decreasePendingCount(SessionManager.getUnreadCount(currentUserId));

        messages = MessageManager.getSessionMessages(currentUserId);
        activity = getActivity();
        recyclerView = (RecyclerView) findView(R.id.rv_photos);
        layoutManager = new LinearLayoutManager(activity);
        // Stacking from the end keeps a short conversation against the bottom, next to the input.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int count = parent.getAdapter().getItemCount();
                int itemPosition = parent.getChildAdapterPosition(view);
                // Only the last item gets an extra 18dp bottom gap.
                if (itemPosition == (count - 1)) {
                    outRect.bottom = ViewUtils.dpToPx(18.0F);
                }
            }
        });
        adapter = new ChatAdapter(getLifecycle(), messages);
        adapter.setMessageListener(new ChatAdapter.MessageClickListener() {
            @Override
            public void onMessageClick(MomMessage mm) {
                // Resends a tapped message. It is removed from its current position and updated in
                // storage, its send state is reset to 1 with code 0, and sendMessage appends it
                // again. For example, a message at index 3 of 10 is removed and then reinserted at
                // index 9.
                int index = messages.indexOf(mm);
                messages.remove(index);
                MessageManager.update(mm);
                adapter.notifyItemRemovedAt(index);
                mm.setSendState(1);
                mm.setSendStateCode(0);
                sendMessage(mm);
            }
        });
        recyclerView.setAdapter(adapter);
        bindUsers(user, (User) AccountManager.getInstance().getCurrentUser());
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (listener != null) {
                            listener.onTouched();
                        }
                        break;
                }
                // Returning false lets the RecyclerView still handle the touch, so scrolling keeps
                // working.
                return false;
            }
        });
        // The scroll is delayed by 200 ms and posted under this class's simple name.
        MainThreadExecutor.postDelayed(getClass().getSimpleName(), new Runnable() {
            @Override
            public void run() {
                scrollToBottom();
            }
        }, 200L);
    }

    private void bindUsers(User contact, User userSelf) {
        adapter.setUsers(contact, userSelf);
    }

    /**
     * Rebinds the users when the contact's avatar or name has changed.
     */
    public void onUserChanged(User postUser, User self) {
        // Rebinding and a full refresh happen only when the incoming contact differs from the
        // stored user in avatar or name.
        if (user != null && postUser != null) {
            if (!TextUtils.equals(user.getAvatar(), postUser.getAvatar())
                    || !TextUtils.equals(user.getName(), postUser.getName())) {
                bindUsers(postUser, self);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void sendText(String content) {
        if (TextUtils.isEmpty(content)) {
            Toaster.show("请输入内容");
            return;
        }
        // Trimming after the first check catches whitespace-only input, so "  " becomes "" and
        // shows the same toast.
        content = content.trim();
        if (TextUtils.isEmpty(content)) {
            Toaster.show("请输入内容");
            return;
        }
        ZaoLog.logErrorTag("UserChatFragment", "---->>content：" + content);
        MomMessage message = ImMessageBuilder.createTextMessage(user.getUserId(),
                content);
        sendMessage(message);
    }

    public void sendMessage(MomMessage msg) {
        // The message is handed to the send call first and appended to the list afterwards.
        ImSessionManager.sendMessage(msg, new MessageCallback(messages, adapter));
        messages.add(msg);
        // With two or fewer messages the whole list refreshes. Otherwise the previous last item is
        // refreshed and the new one inserted; at a size of 5, for example, item 3 changes and item
        // 4 is inserted.
        if (messages.size() <= 2) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemChanged(messages.size() - 2);
            adapter.notifyItemInserted(messages.size() - 1);
        }

        scrollToBottom();
    }

    /**
     * As a static nested class it holds no reference to the fragment, and the weak references keep
     * a pending send from keeping the list and adapter alive.
     */
    static class MessageCallback extends SendStateCallback {
        private WeakReference<List<MomMessage>> messagesRef;
        private WeakReference<ChatAdapter> adapterRef;

        public MessageCallback(List<MomMessage> messages, ChatAdapter adapter) {
            messagesRef = new WeakReference<>(messages);
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void onFailed(IMomMessage message, String reason, int error, int status, String raw) {
            notifyItemChanged(message);
        }

        @Override
        public void onRetry(IMomMessage message, String reason, int error, int status, String raw) {
            notifyItemChanged(message);
        }

        private void notifyItemChanged(IMomMessage message) {
            List<MomMessage> messages = messagesRef.get();
            ChatAdapter adapter = adapterRef.get();
            if (messages != null && adapter != null) {
                adapter.notifyItemChanged(messages.indexOf(message));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        MomMessage message = event.getMessage();
        if (message == null) {
            return;
        }
        // Filters on the contact's raw user id in either direction, not on the message key held in
        // currentUserId.
        if (TextUtils.equals(message.getFrom(), user.getUserId()) || TextUtils.equals(message.getTo(), user.getUserId())) {
            ZaoLog.logErrorTag("UserChatFragment", "---->>onMessageEvent: " + message);
            // Unsupported types are dropped. Reload types replace the whole list from storage,
            // while all other types are appended.
            if (!MessageTextFormatter.isSupportedType(message.getType())) {
                return;
            }
            if (MessageTextFormatter.isReloadType(message.getType())) {
                messages.clear();
                List<MomMessage> sessionMessages = MessageManager.getSessionMessages(currentUserId);
                messages.addAll(sessionMessages);
            } else {
                messages.add(message);
            }
            adapter.notifyDataSetChanged();
            scrollToBottom();
        }
    }

    public void scrollToBottom() {
        layoutManager.scrollToPositionWithOffset(messages.size() - 1, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called before paused is cleared, so it sees the value set by onPause. On the first
        // resume paused is false and nothing loads.
        loadHistory();
        paused = false;
    }

    /**
     * Appends messages that arrived while the fragment was paused.
     */
    @SuppressLint("CheckResult")
    private void loadHistory() {
        if (!paused) {
            return;
        }

        // The stored session is read on the io scheduler, and the list is merged on the main
        // thread.
        Observable.create(new ObservableOnSubscribe<List<MomMessage>>() {
            @Override
            public void subscribe(ObservableEmitter<List<MomMessage>> emitter) throws Exception {
                List<MomMessage> sessionMessages = MessageManager.getSessionMessages(currentUserId);
                emitter.onNext(sessionMessages);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<MomMessage>>() {
            @Override
            public void accept(List<MomMessage> momMessages) throws Exception {
                List<MomMessage> oldMessages = messages;
                final int oldCount = oldMessages.size();
                // Drops every message already shown, using MomMessage equality. For example, with
                // 10 shown and 12 loaded, of which 10 match, count is 2 and the insert covers
                // positions 10 and 11.
                momMessages.removeAll(oldMessages);
                final int count = momMessages.size();
                if (count == 0) {
                    return;
                }
                messages.addAll(momMessages);
                adapter.notifyItemRangeInserted(oldCount, count);
                scrollToBottom();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
        currentUserId = "";
    }

    public void setListener(OnChatTouchListener l) {
        listener = l;
    }

    public interface OnChatTouchListener {
        void onTouched();
    }
}
