/*
 * Lists videos from a cursor as tiles that show a formatted duration and a cover image, and
 * reports the tapped row to a listener. Every inflated item view uses this adapter as its click
 * handler. onClick finds the item's adapter position, moves the shared cursor there and passes it
 * on, unless the duration column reads 0, in which case a toast is shown instead.
 */
package com.tellavo.zao.video.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.R;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.util.toast.Toaster;
import com.tellavo.zao.video.media.TimeFormatter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class VideoPickerAdapter extends CursorRecyclerAdapter implements View.OnClickListener {

    private final LayoutInflater inflater;
    private OnClipSelectListener clipSelectListener;
    private Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void bindCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
        // The cast holds because onCreateViewHolder creates holders only through newViewHolder.
        bindViewHolder((VideoViewHolder) holder, cursor);
    }

    public VideoPickerAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setClipSelectListener(OnClipSelectListener listener) {
        this.clipSelectListener = listener;
    }

    public void bindViewHolder(VideoViewHolder holder, Cursor cursor) {
        holder.bind(cursor);
    }

    public VideoViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_picker, parent, false);
        // One listener serves all items. The row is found from the view at click time, so the
        // holder stores no position.
        view.setOnClickListener(this);
        return new VideoViewHolder(view);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (clipSelectListener != null) {
            // Relies on the item view's direct parent being the RecyclerView. A result of -1
            // (NO_POSITION) means the view is not currently bound to an adapter position, and the
            // click is ignored.
            int position = ((RecyclerView) v.getParent()).getChildAdapterPosition(v);
            if (position != -1) {
                Cursor cursor = getItemAt(position);
                // column 7 holds the video duration
                long duration = cursor.getLong(7);
                if (duration == 0) {
                    Toaster.show("视频时长为0，请重新选择");
                } else {
                    // The listener receives the shared cursor moved to the tapped row. It points
                    // there only until something moves or swaps the cursor again.
                    clipSelectListener.onClipSelected(cursor);
                }
            }
        }
    }

    public interface OnClipSelectListener {
        void onClipSelected(Cursor cursor);
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView coverView;
        Context context;

        public VideoViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.category_cell_title);
            coverView = itemView.findViewById(R.id.category_cell_bg);
            context = itemView.getContext();
        }

        public void bind(Cursor cursor) {
            // column 7: duration, column 6: path used for the cover image
            String duration = TimeFormatter.formatDuration(cursor.getLong(7));
            titleView.setText(duration);
            ImageLoader.fromUrl(cursor.getString(6)).into(coverView);
        }
    }
}
