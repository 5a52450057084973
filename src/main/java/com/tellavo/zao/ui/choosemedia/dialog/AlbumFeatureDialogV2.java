/*
 * Bottom sheet that shows one face feature's cover and lets the user pick it. setFeature stores
 * the model and the callback, and the cover is loaded into the image once the dialog is ready. The
 * use button hands the same model back to the callback and then closes the sheet.
 */
package com.tellavo.zao.ui.choosemedia.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellavo.zao.R;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.models.feature.FeatureModel;
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag;
import com.tellavo.zao.util.DebouncedClickListener;

/**
 * 选择人脸弹层
 */
public class AlbumFeatureDialogV2 extends RoundBottomSheetDialogFrag {

    private ImageView coverView;
    private TextView useButton;
    private FeatureModel feature;
    private FeatureSelectListener listener;

    public AlbumFeatureDialogV2() {
    }

    /**
     * Must be called before the dialog is shown, because onDialogReady reads the feature's cover
     * without a null check. A null listener is allowed and only skips the callback.
     */
    public void setFeature(FeatureModel mFeature, FeatureSelectListener listener) {
        this.feature = mFeature;
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        coverView = findView(R.id.featureImg);
        useButton = findView(R.id.featureUseTv);
    }

    @Override
    public void onViewCreatedExtra() {
        super.onViewCreatedExtra();
        useButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onSelect(feature);
                }
                // Dismisses even without a listener, so every handled tap closes the sheet.
                dismiss();
            }
        });
    }

    @Override
    public void onDialogReady() {
        super.onDialogReady();
        ImageLoader.fromUrl(feature.getFeatureCover()).setDefaultCorners().into(coverView);
    }


    @Override
    public int getLayoutResId2() {
        return R.layout.dialog_album_v2_feature;
    }

    public interface FeatureSelectListener {
        void onSelect(FeatureModel feature);

    }
}
