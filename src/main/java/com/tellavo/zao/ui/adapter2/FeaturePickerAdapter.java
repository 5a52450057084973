/*
 * Shows a picker list of feature covers mixed with section titles and a camera/gallery header,
 * each row drawn by a holder chosen from its FeatureModel's adapter type. getItemViewType turns
 * that type into a layout id, onCreateFeatureViewHolder inflates the id and picks the holder, and
 * onBindFeatureViewHolder hands the holder its position and model. All clicks go to the one
 * FeatureClickListener set with setListener, which holders read at click time. The adapter owns
 * its list: setFeatures replaces it with a full refresh, and addFeatures appends with a range
 * insert.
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
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.models.feature.FeatureModel;
import com.tellavo.zao.util.DebouncedClickListener;
import com.tellavo.zao.util.ViewUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

public class FeaturePickerAdapter extends RecyclerView.Adapter {

    /**
     * Owned by the adapter. getFeatures exposes this same list, so edits made outside need a
     * notify call.
     */
    private List<FeatureModel> features = new ArrayList<>();
    /**
     * May be null; every click handler checks it before calling.
     */
    private FeatureClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateFeatureViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindFeatureViewHolder((FeatureBaseViewHolder) holder, position);
    }

    /**
     * Copies the models into the adapter's own list, so the caller can reuse featureModels
     * afterwards.
     */
    public void setFeatures(List<FeatureModel> featureModels) {
        features.clear();
        features.addAll(featureModels);
        notifyDataSetChanged();
    }

    public void addFeatures(List<FeatureModel> featureModels) {
        int position = features.size();
        features.addAll(featureModels);
        // Appends at the old end. With 10 items and 5 new ones, notifyItemRangeInserted(10, 5)
        // animates only rows 10 to 14.
        notifyItemRangeInserted(position, featureModels.size());
    }

    public List<FeatureModel> getFeatures() {
        return features;
    }

    public FeatureBaseViewHolder onCreateFeatureViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // Any other layout id falls back to the plain feature holder, matching the default in
        // getItemViewType.
        switch (viewType) {
            case R.layout.item_choose_feature:
                return new FeatureViewHolder(view);
            case R.layout.item_choose_feature_title:
                return new TitleViewHolder(view);
            case R.layout.listitem_choose_face_header:
                return new FaceHeaderViewHolder(view);
        }
        return new FeatureViewHolder(view);
    }

    public void onBindFeatureViewHolder(FeatureBaseViewHolder holder, int position) {
        holder.bind(position, features.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        FeatureModel feature = features.get(position);
        int adapterType = R.layout.item_choose_feature;
        // An adapter type of -1 means none, so adapterType keeps the default layout id. That
        // matches no case and lands on item_choose_feature.
        if (feature.getAdapterType() != -1) {
            adapterType = feature.getAdapterType();
        }

        // Types 16, 18 and 19 map to the feature, title and face-header layouts; for example, 18
        // gives the title row.
        switch (adapterType) {
            case 16:
                return R.layout.item_choose_feature;
            case 18:
                return R.layout.item_choose_feature_title;
            case 19:
                return R.layout.listitem_choose_face_header;
            default:
                return R.layout.item_choose_feature;
        }
    }

    @Override
    public int getItemCount() {
        return features.size();
    }

    /**
     * Lets the adapter bind any row with one call, whatever its layout.
     */
    abstract class FeatureBaseViewHolder extends RecyclerView.ViewHolder {

        FeatureBaseViewHolder(View view) {
            super(view);
        }

        abstract void bind(int position, FeatureModel featureModel);
    }

    class TitleViewHolder extends FeatureBaseViewHolder {

        TextView titleView;
        int defaultTopMargin;
        int bottomMargin;

        TitleViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.titleTv);
            // Pixel values computed once per holder: a 24dp default top margin and a 4dp bottom
            // margin.
            defaultTopMargin = ViewUtils.dpToPx(24);
            bottomMargin = ViewUtils.dpToPx(4);
        }

        @Override
        void bind(int position, FeatureModel featureModel) {
            titleView.setText(featureModel.getAdapterTitle());
            // A top margin of 0 or more (in dp) from the model replaces the 24dp default, so 0
            // gives no top gap; a negative value keeps the default. The cast requires the title's
            // parent to be a FrameLayout.
            if (featureModel.getAdapterTitleMarginTop() >= 0) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleView.getLayoutParams();
                layoutParams.setMargins(0, ViewUtils.dpToPx(featureModel.getAdapterTitleMarginTop()), 0, bottomMargin);
                titleView.setLayoutParams(layoutParams);
            } else {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleView.getLayoutParams();
                layoutParams.setMargins(0, defaultTopMargin, 0, bottomMargin);
                titleView.setLayoutParams(layoutParams);
            }
        }
    }

    class FaceHeaderViewHolder extends FeatureBaseViewHolder {

        LinearLayout cameraButton, galleryButton;

        FaceHeaderViewHolder(View view) {
            super(view);
            cameraButton = view.findViewById(R.id.choose_face_header_camera);
            galleryButton = view.findViewById(R.id.choose_face_header_gallery);
        }

        @Override
        void bind(int position, FeatureModel featureModel) {
            // Listeners are rebuilt on every bind and look up listener only when clicked, so a
            // listener set after binding still gets the clicks.
            cameraButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    if (listener != null) listener.onHeaderCameraClick();
                }
            });

            galleryButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    if (listener != null) listener.onHeaderGalleryClick();
                }
            });
        }
    }

    class FeatureViewHolder extends FeatureBaseViewHolder {

        ImageView coverImage;
        ImageView checkImage;
        TextView ownerText;

        FeatureViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.featureImg);
            checkImage = view.findViewById(R.id.checkImg);
            ownerText = view.findViewById(R.id.ownerTv);
        }

        @Override
        void bind(int position, FeatureModel featureModel) {
            // Loads the cover from its URL with the loader's default corners and shows the
            // placeholder drawable if loading fails.
            ImageLoader.fromUrl(featureModel.getFeatureCover())
                    .setDefaultCorners()
                    .setErrorRes(R.drawable.bg_beauty_make_place_holder)
                    .into(coverImage);
            // The owner label shows only when the feature is both the current avatar and verified.
            if (featureModel.isCurAvatar() && featureModel.isVerify()) {
                ownerText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(ownerText, View.VISIBLE);
            } else {
                ownerText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(ownerText, View.GONE);
            }

            // The cover and the check mark report separately, each with the position captured at
            // bind time.
            coverImage.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onFeatureClick(position, featureModel);
                    }
                }
            });

            checkImage.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onFeatureCheckClick(position, featureModel);
                    }
                }
            });
        }
    }

    /**
     * Callbacks for the header's two buttons and for taps on a feature's cover or check mark.
     */
    public interface FeatureClickListener {
        void onHeaderCameraClick();

        void onHeaderGalleryClick();

        void onFeatureClick(int position, FeatureModel model);

        void onFeatureCheckClick(int position, FeatureModel model);
    }

    public void setListener(FeatureClickListener listener) {
        this.listener = listener;
    }
}
