/*
 * A single picker grid cell that inflates its own layout and shows a Photo thumbnail, a check
 * control with a selection index, and a duration label for videos. An adapter calls setListener
 * with its ViewHolder and calls bind for each item. Clicks on the thumbnail or check control are
 * debounced and forwarded together with that holder, so the listener knows which row fired. The
 * caller sets check and index state separately through setCheckVisible, setIndexVisible,
 * setCheckedNum and setChecked, while bind only hides them when there is nothing to show.
 */
package com.tellavo.zao.ui.photopicker.widget;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.R;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.ui.photopicker.entity.Photo;
import com.tellavo.zao.util.DebouncedClickListener;
import com.tellavo.zao.util.toast.Toaster;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class MediaGrid extends FrameLayout {

    private ImageView thumbnailView;
    private ViewGroup checkContainer;
    private ImageView statusIcon;
    private TextView indexText;
    private TextView durationText;
    private ViewGroup lowSizeContainer;
    private TextView lowSizeText;

    /**
     * The currently bound item, which is null until bind runs or when null is bound. Click
     * handlers read it at click time, so a recycled cell reports its latest item.
     */
    private Photo photo;

    private MediaGridListener listener;
    /**
     * Passed back in every listener call, and set together with listener in setListener.
     */
    private RecyclerView.ViewHolder viewHolder;

    public MediaGrid(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Both constructors inflate the same layout, so the cell works whether it is created from code
     * or from XML.
     */
    public MediaGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with attach set to true, so the layout's views become children of this
        // FrameLayout and the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.listitem_photo_picker, this, true);

        thumbnailView = (ImageView) findViewById(R.id.iv_image);
        checkContainer = (ViewGroup) findViewById(R.id.fl_check);
        statusIcon = (ImageView) findViewById(R.id.iv_status);
        indexText = (TextView) findViewById(R.id.tv_index);
        durationText = (TextView) findViewById(R.id.tv_video_duration);
        lowSizeContainer = findViewById(R.id.lowSizeLayout);
        lowSizeText = findViewById(R.id.lowSizeTv);

        thumbnailView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // An item with no path shows the file_not_exist toast and is never forwarded to
                // the listener.
                if (photo == null || TextUtils.isEmpty(photo.path)) {
                    Toaster.showResource(R.string.file_not_exist);
                    return;
                }
                if (listener != null) {
                    listener.onPreview(photo, viewHolder);
                }
            }
        });
        checkContainer.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // This is the same guard as on the thumbnail, so onCheck also only ever receives
                // an item with a non-empty path.
                if (photo == null || TextUtils.isEmpty(photo.path)) {
                    Toaster.showResource(R.string.file_not_exist);
                    return;
                }
                if (listener != null) {
                    listener.onCheck(photo, viewHolder);
                }
            }
        });
    }

    /**
     * The image is set before the duration label, and both steps accept a null photo by clearing
     * their views.
     */
    public void bind(Photo photo, String coderColor) {
        this.photo = photo;
        setImage(coderColor);
        updateDuration();
    }

    public Photo getPhoto() {
        return photo;
    }

    public void setCheckVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        checkContainer.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(checkContainer, visibility);
    }

    public void setIndexVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        indexText.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(indexText, visibility);
    }

    public void setCheckedNum(int num) {
        indexText.setText(String.valueOf(num));
    }

    public void setChecked(boolean checked) {
        // Only the status icon's selected state changes here. Check visibility is controlled
        // separately by setCheckVisible.
        statusIcon.setSelected(checked);
    }

    /**
     * GIFs always load from path. For other items a non-empty thumbnailPath is used, with path as the
     * fallback. photo must be non-null; setImage calls this only after its own null check.
     */
    public String getDisplayPath() {
        if (Photo.isGif(photo.title)) {
            return photo.path;
        }
        return TextUtils.isEmpty(photo.thumbnailPath) ? photo.path : photo.thumbnailPath;
    }

    private void setImage(String coderColor) {
        // A null item clears the thumbnail and hides the check and index, so a recycled cell shows
        // nothing from its previous item.
        if (photo == null) {
            thumbnailView.setImageDrawable(null);
            setCheckVisible(false);
            setIndexVisible(false);
            return;
        }
        String imageMore30M = getDisplayPath();
        // An empty display path is handled the same way as a null item.
        if (TextUtils.isEmpty(imageMore30M)) {
            //this path not exists.
            thumbnailView.setImageDrawable(null);
            setCheckVisible(false);
            setIndexVisible(false);
            return;
        }
        // If loading fails, the bg_beauty_make_place_holder drawable is shown instead.
        ImageLoader.fromUrl(imageMore30M)
                .setErrorRes(R.drawable.bg_beauty_make_place_holder)
                .into(thumbnailView);
        // The low-size notice is hidden for every item whose image load is started.
        lowSizeContainer.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(lowSizeContainer, GONE);
    }

    private void updateDuration() {
        // Without a title the media type cannot be checked, so the label is hidden.
        if (photo == null || photo.title == null) {
            durationText.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(durationText, GONE);
            return;
        }
        if (Photo.isVideo(photo.title)) {
            // just for video
            durationText.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(durationText, VISIBLE);

            // duration is taken as milliseconds and formatted as elapsed seconds. For example,
            // 125000 becomes 125 s, shown as 02:05.
            String fmt = DateUtils.formatElapsedTime(photo.duration / 1000L);
            // Because the millisecond division truncates, 125999 also shows 02:05. From one hour
            // upward formatElapsedTime adds hours, so 3725 s gives 1:02:05.
            durationText.setText(fmt);
        } else {
            // is picture
            durationText.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(durationText, GONE);
        }
    }

    /**
     * Until this is called listener is null, and clicks that pass the path check are silently
     * ignored.
     */
    public void setListener(MediaGridListener listener, RecyclerView.ViewHolder viewHolder) {
        this.listener = listener;
        this.viewHolder = viewHolder;
    }

    /**
     * Both callbacks receive the bound photo, which is never null and never has an empty path,
     * along with the holder given to setListener.
     */
    public interface MediaGridListener {
        void onPreview(Photo item, RecyclerView.ViewHolder viewHolder);

        void onCheck(Photo item, RecyclerView.ViewHolder viewHolder);
    }

}
