/*
 * Shows a list of feature covers in a RecyclerView, where an item whose adapter type is 49 is
 * drawn as an add button instead of a cover. Each row inflates one layout that holds both image
 * views. Binding picks which view is visible, sets its margins by position, and wires a click to
 * the listener. Clicks go to an optional OnFeatureClickListener set through setListener, which is
 * read at click time, so setting it after binding still takes effect.
 */
package com.tellavo.zao.activity.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.R;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.models.feature.FeatureModel;
import com.tellavo.zao.ui.ClickListener;
import com.tellavo.zao.util.ViewUtils;

import java.util.List;

public class FeatureAdapter extends RecyclerView.Adapter<FeatureAdapter.FeatureViewHolder> {

    /**
     * Held by reference and never copied, so getItemCount and bindFeature always read the caller's
     * current list.
     */
    private List<FeatureModel> features;
    /**
     * May stay null; each click handler checks it before calling.
     */
    private OnFeatureClickListener listener;

    public FeatureAdapter(List<FeatureModel> features) {
        this.features = features;
    }

    @Override
    public FeatureViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemView(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(FeatureViewHolder featureViewHolder, int i) {
        bindFeature(featureViewHolder, i);
    }

    /**
     * Inflates with attachToRoot false so the RecyclerView can add the row itself; viewType is
     * ignored because every row uses the same layout.
     */
    public FeatureViewHolder createItemView(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_web_sel_feature, parent, false);
        return new FeatureViewHolder(contentView);
    }

    public void bindFeature(FeatureViewHolder holder, int position) {
        //拿去数据源对应位置的feature
        FeatureModel feature = features.get(position);
        // The first item gets a 36dp left margin and every other item 8dp. Both views are reset on
        // each bind because a recycled holder keeps the params from its previous position.
        if (position == 0) {
            //设置边距
            LinearLayout.LayoutParams coverParams = ((LinearLayout.LayoutParams) holder.coverView.getLayoutParams());
            coverParams.setMargins(ViewUtils.dpToPx(36), ViewUtils.dpToPx(12), ViewUtils.dpToPx(8), ViewUtils.dpToPx(16));
            holder.coverView.setLayoutParams(coverParams);
            LinearLayout.LayoutParams addParams = ((LinearLayout.LayoutParams) holder.addView.getLayoutParams());
            addParams.setMargins(ViewUtils.dpToPx(36), ViewUtils.dpToPx(12), ViewUtils.dpToPx(8), ViewUtils.dpToPx(16));
            holder.addView.setLayoutParams(addParams);
        } else {
            //设置边距
            LinearLayout.LayoutParams coverParams = ((LinearLayout.LayoutParams) holder.coverView.getLayoutParams());
            coverParams.setMargins(ViewUtils.dpToPx(8), ViewUtils.dpToPx(12), ViewUtils.dpToPx(8), ViewUtils.dpToPx(16));
            holder.coverView.setLayoutParams(coverParams);
            LinearLayout.LayoutParams addParams = ((LinearLayout.LayoutParams) holder.addView.getLayoutParams());
            addParams.setMargins(ViewUtils.dpToPx(8), ViewUtils.dpToPx(12), ViewUtils.dpToPx(8), ViewUtils.dpToPx(16));
            holder.addView.setLayoutParams(addParams);
        }

        //类型 49 为"添加"条目
        if (feature.getAdapterType() == 49) {
            // Both visibilities are set in each branch, so a recycled holder never shows the cover
            // and the add view together.
            holder.coverView.setVisibility(View.GONE);
            holder.addView.setVisibility(View.VISIBLE);
            // A new handler is attached on each bind; the add row reports onAddClick with no
            // feature.
            holder.addView.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                }
            });
        } else {
            holder.coverView.setVisibility(View.VISIBLE);
            holder.addView.setVisibility(View.GONE);
            // ImageLoader fills the cover image from the feature's cover value.
            ImageLoader.display(feature.getFeatureCover(), holder.coverView);
            // The handler captures this position's feature, so a recycled holder gets a fresh
            // handler pointing at its new item.
            holder.coverView.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (listener != null) {
                        listener.onFeatureClick(feature);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count includes any add entry appended to the list.
        return features.size();
    }

    public void setListener(OnFeatureClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up both image views once per inflated row, so binding does not repeat findViewById.
     */
    class FeatureViewHolder extends RecyclerView.ViewHolder {
        //封面
        ImageView coverView;
        //添加
        ImageView addView;

        public FeatureViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.featureImg);
            addView = itemView.findViewById(R.id.addFeatureImg);
        }
    }

    /**
     * Callback for the two kinds of item click.
     */
    public interface OnFeatureClickListener {

        void onAddClick();

        void onFeatureClick(FeatureModel featureModel);

    }
}
