/*
 * Adapter that lists the photos of the first folder in groups as image tiles, after a leading
 * privacy row while privacyEnabled is set. Layout resource ids double as view types, so
 * onCreateViewHolder inflates the type it is given directly and uses PreviewViewHolder only for
 * the photo layout. Each bound tile loads a 200x200 image and keeps its Photo in a view tag. A
 * debounced tap then passes that Photo to the PhotoCallback.
 */
package com.tellavo.zao.ui.photopicker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.R;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.ui.base.BaseViewHolder;
import com.tellavo.zao.ui.photopicker.callback.PhotoCallback;
import com.tellavo.zao.ui.photopicker.entity.Photo;
import com.tellavo.zao.ui.photopicker.entity.PhotoFolder;
import com.tellavo.zao.util.DebouncedClickListener;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

public class PreviewAdapter extends RecyclerView.Adapter {

    /**
     * Photo folders; only the first one is shown, and an empty list yields no photo items.
     */
    private List<PhotoFolder> groups;
    /**
     * Text read from app key-value storage at construction, with a built-in default when the key
     * is absent.
     */
    private String tipText;
    private PhotoCallback clickListener = null;
    /**
     * Defaults to true and nothing in this class changes it, so position 0 is the privacy row.
     */
    private boolean privacyEnabled = true;

    public List<Photo> getPhotos() {
        // Throws if groups is empty; getItemCount checks the size before calling this.
        return groups.get(0).getPhotos();
    }

    @Override
    public int getItemViewType(int position) {
        if (isPrivacyPosition(position)) {
            return R.layout.photo_picker_item_privacy;
        } else {
            return R.layout.photo_picker_item_photo;
        }
    }

    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        BaseViewHolder baseViewHolder;

        // Any layout other than the photo one, that is the privacy row, gets a plain anonymous
        // holder with nothing bound to it.
        if (viewType != R.layout.photo_picker_item_photo) {
            baseViewHolder = new BaseViewHolder(view) {
            };
        } else {
            baseViewHolder = new PreviewViewHolder(view);
        }
        return baseViewHolder;
    }

    public void bindPhotoViewHolder(BaseViewHolder holder, int position) {
        if (isPrivacyPosition(position)) {
            return;
        }

        final PreviewViewHolder h = (PreviewViewHolder) holder;
        // Uses the holder's own adapter position rather than the position argument to pick the
        // photo.
        int adapterPosition = h.getAdapterPosition();
        // Example: with the privacy row shown, adapter position 1 displays photo 0.
        Photo photo = getPhotos().get(toPhotoIndex(adapterPosition));

        ImageLoader.fromUrl(photo.path).setWidth(200).setHeight(200)
                .setErrorRes(R.drawable.bg_beauty_make_place_holder)
                .into(h.imageView);
        // The Photo is stored on the view so the click handler reads whichever photo was bound
        // most recently.
        h.imageView.setTag(R.id.tag_view_data, photo);
        h.imageView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                Photo photoTemp = (Photo) v.getTag(R.id.tag_view_data);
                if (clickListener != null) {
                    clickListener.onPhotoReady(photoTemp);
                }
            }
        });
        // The low-quality size badge is hidden for every tile in this adapter.
        h.sizeLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility((View) h.sizeLayout, View.GONE);
    }

    private int toPhotoIndex(int position) {
        return isPrivacyEnabled() ? position - 1 : position;
    }

    @Override
    public int getItemCount() {
        int count = (groups.size() == 0) ? 0 : getPhotos().size();
        // Example: 12 photos give 13 items with the privacy row, and an empty groups list gives 1.
        return isPrivacyEnabled() ? count + 1 : count;
    }

    public PreviewAdapter(List<PhotoFolder> groups) {
        this.groups = groups;
        tipText = KvStorage.getAppString("111_low_quality_tip", "\u6e05\u6670\u5ea6\u4e0d\u8db3");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhotoViewHolder((BaseViewHolder) holder, position);
    }


    public void setClickListener(PhotoCallback clickListener) {
        this.clickListener = clickListener;
    }

    public boolean isPrivacyPosition(int position) {
        return isPrivacyEnabled() && position == 0;
    }

    public boolean isPrivacyEnabled() {
        return privacyEnabled;
    }


    /**
     * Looks up the image, the low-size badge layout and its text view once per inflated view.
     */
    class PreviewViewHolder extends BaseViewHolder {
        private ImageView imageView;
        private FrameLayout sizeLayout;
        private TextView sizeTextView;

        PreviewViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_photo);
            sizeTextView = view.findViewById(R.id.lowSizeTv);
            sizeLayout = view.findViewById(R.id.lowSizeLayout);
        }
    }
}
