/*
 * RecyclerView adapter that shows a fixed list of users to share with, one avatar and name per
 * row. onCreateViewHolder inflates a single row layout for every view type, and binding passes the
 * model at that position to the holder. The list is kept by reference, so its size must match what
 * the adapter was last told about.
 */
package com.tellavo.zao.ui.share.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.R;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.models.im.ShareUserModel;
import com.tellavo.zao.ui.adapter2.BaseViewHolder;

import java.util.List;

/**
 * 分享的数据
 */
public class ShareUserAdapter extends RecyclerView.Adapter {
    private List<ShareUserModel> shareUsers;

    public ShareUserAdapter(List<ShareUserModel> shareUsers) {
        this.shareUsers = shareUsers;
    }

    @Override
    public ShareUserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pre_share_user, parent, false);
        return new ShareUserHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds a ShareUserHolder for every view type.
        bindUser((ShareUserHolder) holder, position);
    }

    public void bindUser(ShareUserHolder holder, int position) {
        // Throws if the position is outside the list.
        holder.bind(position, shareUsers.get(position));
    }

    @Override
    public int getItemCount() {
        return shareUsers.size();
    }


    /**
     * Finds the avatar and name views once, when the row is created, and reuses them on each bind.
     */
    static class ShareUserHolder extends BaseViewHolder {
        private ImageView avatarView;
        private TextView nameView;

        ShareUserHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatarImg);
            nameView = itemView.findViewById(R.id.userNameTv);
        }

        public void bind(final int position, final ShareUserModel data) {
            // A null model leaves the row as it was last bound.
            if (data == null) {
                return;
            }

            ImageLoader.display(data.getAvatar(), avatarView);
            nameView.setText(data.getName());
        }
    }
}
