/*
 * Shows a growing list of in-memory bitmaps as a RecyclerView of image items and reports each tap
 * with the tapped index and bitmap. Callers append bitmaps through addBitmaps, which refreshes the
 * whole list. Binding loads each bitmap through Glide with center cropping and no animation, then
 * attaches a click handler that forwards to the listener given at construction.
 */
package com.tellavo.zao.ui.photopicker;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tellavo.zao.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumAdapter extends RecyclerView.Adapter {

    private List<Bitmap> photoBitmaps = new ArrayList<>();

    interface OnPhotoClickListener {
        void onPhotoClick(int position, Bitmap bitmap);
    }

    private OnPhotoClickListener clickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemView is the only factory and always returns a
        // PhotoViewHolder.
        bindViewHolder((PhotoViewHolder) holder, position);
    }

    PhotoAlbumAdapter(OnPhotoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    void addBitmaps(List<Bitmap> list) {
        // Appends rather than replaces, so duplicates stay and earlier items keep their indexes;
        // notifyDataSetChanged then rebinds every visible item.
        this.photoBitmaps.addAll(list);
        notifyDataSetChanged();
    }

    public PhotoViewHolder createItemView(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_album_rv, parent, false);

        return new PhotoViewHolder(root);
    }

    public void bindViewHolder(PhotoViewHolder holder, final int position) {

        Glide.with(holder.itemView.getContext())
                .load(photoBitmaps.get(position))
                .centerCrop().dontAnimate()
                .into(holder.photoImage);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // With a null listener, taps do nothing.
                if (clickListener != null) {
                    clickListener.onPhotoClick(position, photoBitmaps.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return photoBitmaps.size();
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView photoImage;

        PhotoViewHolder(View itemView) {
            super(itemView);
            // featureImg in item_album_rv is the view each bitmap is drawn into.
            photoImage = itemView.findViewById(R.id.featureImg);
        }
    }
}
