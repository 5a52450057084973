/*
 * Displays one Photo taken from its arguments, either as a zoomable image or as a video, inside a
 * host that must implement PreviewItemListener. newInstance stores the item, initViews checks the
 * context and storage permission, and loadMedia then picks one view by the item's title. Image
 * single taps and video start and end events are forwarded to the host. onDetach drops the host
 * reference, and onPause and onDestroyView call into the video view.
 */
package com.tellavo.zao.ui.photopicker.preview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tellavo.zao.R;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.ui.base.BaseFragment;
import com.tellavo.zao.ui.photopicker.entity.Photo;
import com.tellavo.zao.util.PermissionUtil;
import com.tellavo.zao.util.upload.compress.Video;
import com.tellavo.zao.util.upload.compress.VideoInfoLoader;
import com.tellavo.zao.videoplayer.ZaoVideoViewV2;
import com.growingio.android.sdk.autoburry.VdsAgent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class PreviewItemFragment extends BaseFragment {
    private ImageViewTouch imageView;
    private ZaoVideoViewV2 videoView;

    private PreviewItemListener listener;

    /**
     * The item travels in the arguments under "args_item", so it survives fragment recreation,
     * which a constructor parameter would not.
     */
    static PreviewItemFragment newInstance(Photo item) {
        PreviewItemFragment fragment = new PreviewItemFragment();
        Bundle args = new Bundle();
        args.putParcelable("args_item", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_photo_picker_preview_item;
    }

    @Override
    protected void initViews(View view) {
        videoView = view.findViewById(R.id.video_view);

        imageView = view.findViewById(R.id.image_view);

        // Without a context the permission check cannot run, so the host is finished instead of
        // showing an empty preview.
        if (getContext() == null) {
            closeHost();
            return;
        }

        // Read access is checked again when the view is built. Without it the host is closed and
        // no media is loaded.
        if (!PermissionUtil.checkPermissions(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            openUrl("请允许存储卡权限");
            closeHost();
            return;
        }
        loadMedia();
    }

    private void loadMedia() {
        // If the arguments or the item are missing, the method returns and both views keep their
        // layout visibility.
        Photo item = getArguments() != null ? (Photo) getArguments().getParcelable("args_item") : null;
        if (item == null) {
            return;
        }
        // The media type is decided from the title, not the path, and only one of videoView and
        // imageView is left visible.
        if (Photo.isVideo(item.title)) {
            videoView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(videoView, View.VISIBLE);
            imageView.setVisibility(View.GONE);

            final Video video = new Video(item.path);
            VideoInfoLoader.loadInfoNormalized(video);
            // setVideoSize receives the crop values of video, which are read after
            // loadInfoNormalized has run on it.
            videoView.setVideoSize(video.getCropX(), video.getCropY());
            videoView.onError(item.path);
            // Play start and end are forwarded so the host can hide and then restore its check
            // control.
            videoView.addVideoListener(new ZaoVideoViewV2.VideoViewListener() {
                @Override
                public void onPlayStart() {
                    super.onPlayStart();
                    listener.onVideoPlayStart();
                }

                @Override
                public void onPlayEnd() {
                    super.onPlayEnd();
                    listener.onVideoPlayEnd();
                }
            });
        } else {
            videoView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(videoView, View.GONE);
            imageView.setVisibility(View.VISIBLE);

            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            imageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
                @Override
                public void onSingleTapConfirmed() {
                    // listener is null after onDetach, so a tap arriving late is dropped.
                    if (listener != null) {
                        listener.onTapFinish();
                    }
                }
            });
            ImageLoader.fromUrl(item.path).into(imageView);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host contract is enforced at attach time. Any context that does not implement
        // PreviewItemListener fails at once with a RuntimeException.
        if (context instanceof PreviewItemListener) {
            listener = (PreviewItemListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detach do not reach the old host.
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // videoView is assigned only in initViews, so it can still be null here.
        if (videoView != null) {
            videoView.onStart();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (videoView != null) {
            videoView.onStop2();
        }
    }

    private void closeHost() {
        // getActivity returns null once the fragment is detached, and in that case nothing is
        // finished.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public interface PreviewItemListener {
        void onTapFinish();
        void onVideoPlayStart();
        void onVideoPlayEnd();
    }
}
