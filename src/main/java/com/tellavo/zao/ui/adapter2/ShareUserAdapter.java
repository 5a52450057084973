/*
 * Shows share targets as a row of avatar cells, and each cell shows the target's state: its name
 * when not yet sent, "发送中..." while sending, and "已发送" with a cyan name and a bordered avatar once
 * sent. A tap is passed to the OnShareUserClickListener only while that user's status is 0 at the
 * moment of the tap, so targets that are sending or sent ignore taps. viewTypeAt returns the row
 * layout id, which newViewHolder inflates directly. bind also sets the row margins from the
 * position, giving the first cell a wider leading gap.
 */
package com.tellavo.zao.ui.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.R;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.models.im.ShareUserModel;
import com.tellavo.zao.ui.adapter.BaseListAdapter;
import com.tellavo.zao.util.ViewUtils;
import com.tellavo.zao.util.avatar.AvatarUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class ShareUserAdapter extends BaseListAdapter {

    private List<ShareUserModel> users;
    /**
     * Public and also settable through setListener; it is read at click time, so replacing it
     * affects rows that are already bound.
     */
    public OnShareUserClickListener listener;

    public ShareUserAdapter(List<ShareUserModel> users) {
        this.users = users;
    }

    public void setListener(OnShareUserClickListener listener) {
        this.listener = listener;
    }

    @Override
    public BaseViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new ShareUserViewHolder(view);
    }

    @Override
    public void bindItem(BaseViewHolder holder, final int position) {
        if (holder instanceof ShareUserViewHolder) {
            ((ShareUserViewHolder) holder).bind(position, users.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (listener != null) {
                        // Status is read again from the list when the tap happens, not when the
                        // row was bound. A row bound while not sent that has since become sending
                        // or sent therefore ignores the tap.
                        if (users.get(position).getStatus() == 0) {
                            listener.onItemClick(position, users.get(position));
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getDataCount() {
        return users.size();
    }

    @Override
    public int viewTypeAt(int position) {
        // The layout id doubles as the view type and is inflated as-is by newViewHolder.
        return R.layout.item_share_user;
    }

    static class ShareUserViewHolder extends BaseViewHolder {

        private ImageView avatarView;
        private TextView nameView;
        private TextView firstNameView;
        private FrameLayout avatarLayout;
        private LinearLayout rootLayout;

        ShareUserViewHolder(View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.iv_head);
            nameView = itemView.findViewById(R.id.tv_username);
            firstNameView = itemView.findViewById(R.id.tv_first_name);
            avatarLayout = itemView.findViewById(R.id.avatarLayout);
            rootLayout = itemView.findViewById(R.id.rootLayout);
        }

        public void bind(int pos, ShareUserModel user) {
            // Cleared before the null check, so a recycled cell whose new user is null does not
            // keep the previous avatar.
            avatarView.setImageDrawable(null);
            if (user == null) return;

            AvatarUtils.bindAvatar(avatarView, firstNameView,
                    user.getAvatar(), user.getUserId(), user.getShowName());
            int status = user.getStatus();

            // The border is removed first, and only status 1 puts it back, so a recycled cell
            // loses a border left from an earlier sent state.
            avatarLayout.setBackground(null);
            // status: 0 not sent, -1 sending, 1 sent
            if (status == 0) {
                nameView.setText(user.getShowName());
                nameView.setTextColor(AppDirs.getApplication().getResources().getColor(R.color.tab_color_normal));
            }

            if (status == -1) {
                nameView.setText("发送中...");
                nameView.setTextColor(AppDirs.getApplication().getResources().getColor(R.color.tab_color_normal));
            }

            if (status == 1) {
                nameView.setText("已发送");
                nameView.setTextColor(AppDirs.getApplication().getResources().getColor(R.color.brightCyan));
                avatarLayout.setBackgroundResource(R.drawable.bg_share_user_border);
            }

            // The first cell gets a 28dp left margin and every other cell gets 10dp, with 10dp on
            // the right of each. For example, position 0 gets margins of 28dp and 10dp, and
            // position 3 gets 10dp and 10dp, each converted to pixels.
            int left = (pos == 0 ? ViewUtils.dpToPx(28f) : ViewUtils.dpToPx(10f));
            int right = ViewUtils.dpToPx(10f);
            // The cast requires the root's layout params to be RecyclerView.LayoutParams, which
            // holds when the row is laid out by a RecyclerView.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) rootLayout.getLayoutParams();
            lp.setMargins(left, 0, right, 0);
            rootLayout.setLayoutParams(lp);
        }
    }

    public interface OnShareUserClickListener {
        void onItemClick(int pos, ShareUserModel user);
    }
}
