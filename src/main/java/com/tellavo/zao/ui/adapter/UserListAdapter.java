/*
 * Shows User rows with a name and an avatar, using the item_laboratory layout and one view type
 * for every row. Binding captures the User itself, so a click reports the bound object rather than
 * a position.
 */
package com.tellavo.zao.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellavo.zao.R;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.ui.adapter2.BaseViewHolder;
import com.tellavo.zao.util.avatar.AvatarUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseListAdapter {

    private List<User> users = new ArrayList<>();

    /**
     * Uses the given list as is; changes to it must be followed by an adapter notify, because
     * each row shows and reports the user it was last bound to.
     */
    public UserListAdapter(List<User> users) {
        this.users = users;
    }

    class UserViewHolder extends BaseViewHolder {
        private TextView nameView;
        private ImageView avatarView;
        private TextView firstNameView;


        public UserViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_item_name);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_head);
            firstNameView = itemView.findViewById(R.id.tv_first_name);
        }

        /**
         * Avatar display is left to AvatarUtils, which is given both the image view and the
         * first-name view.
         */
        void bindUser(User user) {
            nameView.setText(user.getName());
            AvatarUtils.bindUserAvatar(avatarView, firstNameView, user);
        }
    }


    @Override
    public BaseViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // item_laboratory must contain tv_item_name, iv_head and tv_first_name, because
        // UserViewHolder looks them up.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_laboratory, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void bindItem(BaseViewHolder holder, final int position) {
        // Holders of any other class are left unbound.
        if(holder instanceof UserViewHolder){
            UserViewHolder viewHolder = (UserViewHolder)holder;
            final User user = users.get(position);
            viewHolder.bindUser(user);
            // Each bind replaces the previous click listener, so a recycled row reports only its
            // latest user.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Read at click time without a null check, so itemClickListener must be set
                    // before rows can be clicked.
                    itemClickListener.onItemClick(user);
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
        return 0;
    }
}
