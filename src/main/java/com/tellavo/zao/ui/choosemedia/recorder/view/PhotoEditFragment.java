/*
 * Processes the taken photo through PhotoEditPresenter, which reports back through showLoading,
 * showFeatureMedia, showError or showNoFace. The use button stays disabled until showFeatureMedia
 * stores a face. The button and both failure paths act only when the host is ZaoRecorderActivity:
 * keeping the face returns its feature id, and a failure toasts and switches back to the camera.
 */
package com.tellavo.zao.ui.choosemedia.recorder.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellavo.zao.R;
import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.ui.base.BaseFragment;
import com.tellavo.zao.ui.choosemedia.recorder.PhotoEditContract;
import com.tellavo.zao.ui.choosemedia.recorder.presenter.PhotoEditPresenter;

/**
 * Edit step after a photo was taken: finds the face in the photo, shows it, and hands its feature id
 * to {@link ZaoRecorderActivity} when the user keeps it. With no single face it goes back to the
 * camera.
 */
public class PhotoEditFragment extends BaseFragment implements PhotoEditContract.View2 {

    private ImageView faceImage;
    private TextView statusText;
    private TextView useButton;
    private FeatureMedia featureMedia;
    private PhotoEditPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_photo_edit;
    }

    @Override
    protected void initViews(View rootView) {
        faceImage = rootView.findViewById(R.id.faceImg);
        statusText = rootView.findViewById(R.id.statusTv);
        useButton = rootView.findViewById(R.id.useTv);
        // Stays disabled until showFeatureMedia has stored a face. The click also checks
        // featureMedia and the host before returning anything.
        useButton.setEnabled(false);
        useButton.setOnClickListener(v -> {
            if (featureMedia != null && getActivity() instanceof ZaoRecorderActivity) {
                ((ZaoRecorderActivity) getActivity()).finishWithResult(featureMedia.getFeatureId());
            }
        });
        rootView.findViewById(R.id.retakeTv).setOnClickListener(v -> backToCamera());
        presenter = new PhotoEditPresenter();
        presenter.attachView(this);
        // The path comes from the arguments under key_take_photo_path. With no arguments, the
        // presenter gets null.
        presenter.processPhoto(getArguments() == null ? null : getArguments().getString("key_take_photo_path"));
    }

    private void backToCamera() {
        if (getActivity() instanceof ZaoRecorderActivity) {
            ((ZaoRecorderActivity) getActivity()).showTakePhoto();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.render();
        }
    }

    @Override
    public void showLoading() {
        statusText.setText("处理中...");
    }

    @Override
    public void showFeatureMedia(FeatureMedia media) {
        featureMedia = media;
        // Only now is the face bitmap shown and the use button enabled, and the loading message is
        // cleared from the status text.
        faceImage.setImageBitmap(media.getFaceBitmap());
        statusText.setText("");
        useButton.setEnabled(true);
    }

    @Override
    public void showError() {
        showToast("处理图片出错，请重新拍摄");
        // Both failures toast and then return to the camera, so the user retakes the photo instead
        // of staying on an edit step with nothing to keep.
        backToCamera();
    }

    @Override
    public void showNoFace() {
        showToast("未检测到人脸，请重新拍摄");
        backToCamera();
    }
}
