/*
 * Lays out a chat conversation in a RecyclerView, one row per MomMessage. viewTypeAt asks
 * ChatItemLayout for a layout resource id per message, and newViewHolder both inflates that id and
 * chooses the holder class from it, falling back to UnKnownVH. bindItem gives each BaseChatVH its
 * message plus two flags that group neighbouring messages by time and, for the last flag, by
 * sender. Attach and detach are forwarded to holders as onResume and onStop. setUsers and
 * setMessageListener must be called before holders are created, because each holder receives those
 * values in its constructor.
 */
package com.tellavo.zao.ui.adapter2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.R;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.ui.adapter.BaseListAdapter;
import com.tellavo.zao.ui.viewholder.chat.BaseChatVH;
import com.tellavo.zao.ui.viewholder.chat.from.AlbumImagesFromVH;
import com.tellavo.zao.ui.viewholder.chat.from.AvarUpdateVH;
import com.tellavo.zao.ui.viewholder.chat.from.GifFromVH;
import com.tellavo.zao.ui.viewholder.chat.from.GifPackageFromVH;
import com.tellavo.zao.ui.viewholder.chat.from.NormalChatFromVH;
import com.tellavo.zao.ui.viewholder.chat.from.ProtectShareFromVH;
import com.tellavo.zao.ui.viewholder.chat.from.SmallSecretaryFromVH;
import com.tellavo.zao.ui.viewholder.chat.from.UnKnownVH;
import com.tellavo.zao.ui.viewholder.chat.from.VideoFromVH;
import com.tellavo.zao.ui.viewholder.chat.from.VideoSourceFromVH;
import com.tellavo.zao.ui.viewholder.chat.to.AlbumImagesToVH;
import com.tellavo.zao.ui.viewholder.chat.to.GifPackageToVH;
import com.tellavo.zao.ui.viewholder.chat.to.GifToVH;
import com.tellavo.zao.ui.viewholder.chat.to.NormalChatToVH;
import com.tellavo.zao.ui.viewholder.chat.to.ProtectShareToVH;
import com.tellavo.zao.ui.viewholder.chat.to.VideoSourceToVH;
import com.tellavo.zao.ui.viewholder.chat.to.VideoToVH;
import com.tellavo.zao.util.link.ChatItemLayout;

import java.util.List;

public class ChatAdapter extends BaseListAdapter {
    /**
     * Passed to every holder constructor.
     */
    private androidx.lifecycle.Lifecycle lifecycleOwner;
    private User otherUser;
    private User selfUser;
    /**
     * The caller's list, held by reference. After changing it, the caller must call one of the
     * notify methods.
     */
    private List<MomMessage> messages = null;
    private MessageClickListener messageListener;

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Holders created by newViewHolder are all BaseViewHolder instances, which this cast
        // relies on.
        onHolderAttached((BaseViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        onHolderDetached((BaseViewHolder) holder);
    }

    public ChatAdapter(androidx.lifecycle.Lifecycle lifecycleOwner, List<MomMessage> messages) {
        this.lifecycleOwner = lifecycleOwner;
        this.messages = messages;
    }

    /**
     * Holders read these values only when constructed, so changing the users later does not update
     * rows already created.
     */
    public void setUsers(User selfUser, User otherUser) {
        this.selfUser = selfUser;
        this.otherUser = otherUser;
    }

    public void setMessageListener(MessageClickListener messageListener) {
        this.messageListener = messageListener;
    }

    public void onHolderAttached(BaseViewHolder holder) {
        // This calls the superclass method, not this one. The override calls back into this method,
        // so calling this one here would recurse.
        super.onViewAttachedToWindow(holder);
        if (holder instanceof BaseChatVH) {
            ((BaseChatVH) holder).onResume();
        }
    }

    public void onHolderDetached(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof BaseChatVH) {
            ((BaseChatVH) holder).onStop();
        }
    }

    @Override
    public BaseViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // The view type is itself a layout id, so it is inflated directly. The from-layouts, the
        // update-feature row and the small-secretary row get selfUser; the to-layouts get
        // otherUser and the click listener.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        switch (viewType) {
            case R.layout.item_chat_update_feature:
                return new AvarUpdateVH(lifecycleOwner, view, selfUser);
            case R.layout.item_from_gif:
                return new GifFromVH(lifecycleOwner, view, selfUser);
            case R.layout.item_to_gif:
                return new GifToVH(lifecycleOwner, view, otherUser, messageListener);
            case R.layout.item_from_gif_package:
                return new GifPackageFromVH(lifecycleOwner, view, selfUser);
            case R.layout.item_to_gif_package:
                return new GifPackageToVH(lifecycleOwner, view, otherUser, messageListener);
            case R.layout.item_from_album_images:
                return new AlbumImagesFromVH(lifecycleOwner, view, selfUser);
            case R.layout.item_to_album_images:
                return new AlbumImagesToVH(lifecycleOwner, view, otherUser, messageListener);
            case R.layout.item_from_video:
                return new VideoFromVH(lifecycleOwner, view, selfUser);
            case R.layout.item_to_video:
                return new VideoToVH(lifecycleOwner, view, otherUser, messageListener);
            case R.layout.item_from_video_source:
                return new VideoSourceFromVH(lifecycleOwner, view, selfUser);
            case R.layout.item_to_video_source:
                return new VideoSourceToVH(lifecycleOwner, view, otherUser, messageListener);
            case R.layout.item_from_protect_share:
                return new ProtectShareFromVH(lifecycleOwner, view, selfUser);
            case R.layout.item_to_protect_share:
                return new ProtectShareToVH(lifecycleOwner, view, otherUser, messageListener);
            case R.layout.item_chat_from_nomal:
                return new NormalChatFromVH(lifecycleOwner, view, selfUser);
            case R.layout.item_chat_to_nomal:
                return new NormalChatToVH(lifecycleOwner, view, otherUser, messageListener);
            case R.layout.item_small_secretary:
                return new SmallSecretaryFromVH(lifecycleOwner, view, selfUser);
        }
        // Any layout id not listed above is still inflated, and UnKnownVH holds it.
        return new UnKnownVH(lifecycleOwner, view, selfUser);
    }

    @Override
    public void bindItem(BaseViewHolder holder, int position) {
        // Holders that are not BaseChatVH receive no data.
        if (holder instanceof BaseChatVH) {
            ((BaseChatVH) holder).bind(messages.get(position), isFirstInGroup(position), isLastInGroup(position));
        }
    }

    @Override
    public int getDataCount() {
        return messages.size();
    }

    /**
     * Public wrappers so that callers who insert or remove one message in the shared list can
     * animate just that row.
     */
    public void notifyItemInsertedAt(int position) {
        notifyItemInserted(position);
    }

    public void notifyItemRemovedAt(int position) {
        notifyItemRemoved(position);
    }

    @Override
    public int viewTypeAt(int position) {
        // Goes through getMessageIndex, while bindItem and the grouping checks index by position
        // directly. The two agree because getMessageIndex returns position unchanged.
        MomMessage message = messages.get(getMessageIndex(position));
        return ChatItemLayout.getLayoutId(message);
    }

    /**
     * A message starts a group when it is first, or when it is more than 1000*60*5 = 300000 time
     * units after the previous message, whatever the sender. With millisecond times, a previous
     * time of 1,000,000 and this time of 1,400,000 give 400,000 > 300,000, so a new group starts.
     */
    private boolean isFirstInGroup(int position) {
        if (position == 0) return true;

        MomMessage lastMessage = messages.get(position - 1);
        MomMessage message = messages.get(position);

        long deltaSec = (message.getTime() - lastMessage.getTime());
        return deltaSec > 1000 * 60 * 5;
    }

    /**
     * A message ends its group when it is last, when it or the next entry is null, when the next
     * has a different sender, or when the next comes more than 300000 units later. For example,
     * the same sender at times 1,000,000 and 1,200,000 gives a gap of 200,000, so the group
     * continues.
     */
    private boolean isLastInGroup(int position) {
        if ((position + 1) >= messages.size()) {
            return true;
        }

        MomMessage message = messages.get(position);
        MomMessage nextMessage = messages.get(position + 1);

        if (message == null || nextMessage == null || !TextUtils.equals(message.getFrom(), nextMessage.getFrom())) {
            return true;
        }

        long lastTime = message.getTime();
        long nextTime = nextMessage.getTime();

        long deltaSec = nextTime - lastTime;
        return deltaSec > 1000 * 60 * 5;
    }

    private int getMessageIndex(int position) {
        return position;
    }

    /**
     * Given only to the holders for the to-layouts in newViewHolder.
     */
    public interface MessageClickListener {
        void onMessageClick(MomMessage message);
    }
}
