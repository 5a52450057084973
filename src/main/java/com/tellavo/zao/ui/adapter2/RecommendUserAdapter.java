/*
 * Shows recommended users in a list, one row each, with an avatar, a name, a relative time and add
 * and remove buttons. Rows for users who have already applied show a fixed added label and have no
 * click handlers. Other rows get back the button's original colors and background, and their
 * clicks go to an optional OnRecommendUserActionListener together with the user and the row
 * position. The original button look is saved once per holder, so a recycled row can be switched
 * back and forth between the two looks.
 */
package com.tellavo.zao.ui.adapter2;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellavo.zao.R;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.ui.adapter.BaseListAdapter;
import com.tellavo.zao.util.avatar.AvatarUtils;
import com.tellavo.zao.util.date.TimeFormatter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class RecommendUserAdapter extends BaseListAdapter {

    /**
     * The empty list is replaced by the constructor's argument, so the count and the rows come
     * from the list the caller passes in.
     */
    private ArrayList<User> users = new ArrayList<>();
    private OnRecommendUserActionListener listener;

    public RecommendUserAdapter(ArrayList<User> users) {
        this.users = users;
    }

    /**
     * May be called at any time; rows that are already bound read the field when they are clicked,
     * so a listener set later still gets clicks.
     */
    public void setListener(OnRecommendUserActionListener listener) {
        this.listener = listener;
    }

    @Override
    public BaseViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_recommend_user_item, parent, false);
        return new RecommendUserViewHolder(itemView);
    }

    @Override
    public void bindItem(BaseViewHolder holder, int position) {
        if (holder instanceof RecommendUserViewHolder) {
            ((RecommendUserViewHolder) holder).bind(position);
        }
    }

    @Override
    public int getDataCount() {
        return users.size();
    }

    @Override
    public int viewTypeAt(int position) {
        // A single view type for every row, so the viewType passed to newViewHolder is not used.
        return 0;
    }

    class RecommendUserViewHolder extends BaseViewHolder {
        private ImageView avatarView;
        private TextView firstNameView;
        private TextView nameView;
        private TextView messageView;
        private TextView addButton;
        private ImageView removeButton;
        private ColorStateList addTextColors;
        private Drawable addBackground;

        public RecommendUserViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_head);
            firstNameView = (TextView) itemView.findViewById(R.id.tv_first_name);
            nameView = (TextView) itemView.findViewById(R.id.session_item_user_name);
            messageView = (TextView) itemView.findViewById(R.id.session_item_message);
            addButton = (TextView) itemView.findViewById(R.id.recommend_user_btn_add);
            removeButton = (ImageView) itemView.findViewById(R.id.recommend_user_btn_remove);
            // Saves the layout's original text colors and background before any bind changes them,
            // so the not-applied branch can restore them on a recycled row.
            addTextColors = addButton.getTextColors();
            addBackground = addButton.getBackground();
        }

        private void bind(final int position) {
            // Resets the label on every bind, because the applied branch overwrites it and the
            // holder may be reused for another user.
            addButton.setText("同意");
            final User user = users.get(position);
            AvatarUtils.bindUserAvatar(avatarView, firstNameView, user);
            nameView.setText(user.getName());
            // The time is turned into a string by appending an empty string, because the formatter
            // takes a string.
            messageView.setText(TimeFormatter.formatRelativeTime(user.getTime() + ""));
            // Users who already applied get the added text, color and background, and their click
            // listeners are cleared.
            if (user.hasApplyedFriend()) {
                addButton.setText("已添加");
                addButton.setTextColor(itemView.getContext().getResources().getColor(R.color.bg_nick_name));
                addButton.setBackground(itemView.getContext().getDrawable(R.drawable.bg_friend_added));
                // Both listeners are cleared so that a row recycled from a not-applied user does
                // not keep sending add or remove clicks for this user.
                addButton.setOnClickListener(null);
                removeButton.setOnClickListener(null);
            } else {
                addButton.setTextColor(addTextColors);
                addButton.setBackground(addBackground);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Clicks are dropped while no listener is set; the position passed is the
                        // one this row had when it was bound.
                        if (listener != null) {
                            listener.onAddClick(user, position);
                        }
                    }
                });

                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (listener != null) {
                            listener.onRemoveClick(user, position);
                        }
                    }
                });
            }
        }

    }

    /**
     * Callbacks for the two row buttons. Each one gets the row's user and the adapter position
     * that was captured when the row was bound.
     */
    public interface OnRecommendUserActionListener {
        void onAddClick(User user, int position);

        void onRemoveClick(User user, int position);
    }
}
