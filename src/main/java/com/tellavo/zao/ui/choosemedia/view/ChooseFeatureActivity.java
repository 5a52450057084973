/*
 * Screen that lists the user's saved faces in a three-column grid and leads from them to
 * verification, deletion or preview, or to adding a new face from the camera or album. The adapter
 * list begins with a full-width header row of type 19, and fetched faces are grouped into verified
 * and unverified sections, each under a full-width title row of type 18. Camera, album and
 * verification results return through onActivityResult. They run as deferred runnables through
 * FeatureSyncHelper and are handed to FeatureUploadHelper or VerifyController, whose callbacks
 * open PreviewActivity or a verification dialog. The EventBus registration, the disposable set,
 * the helper and pending runnables are released in onDestroy.
 */
package com.tellavo.zao.ui.choosemedia.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.R;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.ApiResultCallback;
import com.tellavo.zao.api2.FeatureApi;
import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.models.feature.FeatureModel;
import com.tellavo.zao.models.feature.MyFeatureModel;
import com.tellavo.zao.models.feature.UploadFeatureRes;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.ui.adapter2.FeaturePickerAdapter;
import com.tellavo.zao.ui.base.BaseToolbarActivity;
import com.tellavo.zao.ui.choosemedia.FeatureConfigs;
import com.tellavo.zao.ui.choosemedia.FeatureSyncHelper;
import com.tellavo.zao.ui.choosemedia.FeatureUploadHelper;
import com.tellavo.zao.ui.choosemedia.dialog.FeatureVerifyAlertDialog;
import com.tellavo.zao.ui.choosemedia.dialog.PhotoGuideDialog;
import com.tellavo.zao.ui.choosemedia.recorder.RecorderConfig;
import com.tellavo.zao.ui.choosemedia.recorder.view.ZaoRecorderActivity;
import com.tellavo.zao.ui.choosemedia.tag.TagHolder;
import com.tellavo.zao.ui.choosemedia.verify.VerifyController;
import com.tellavo.zao.ui.photopicker.PhotoPickerActivity;
import com.tellavo.zao.util.DebouncedClickListener;
import com.tellavo.zao.util.FeatureMapper;
import com.tellavo.zao.util.MemoryCache;
import com.tellavo.zao.util.PermissionUtil;
import com.tellavo.zao.util.ViewUtils;
import com.tellavo.zao.util.ZaoLog;
import com.tellavo.zao.util.event.model.BaseEvent;
import com.tellavo.zao.util.toast.Toaster;
import com.mm.util.StringUtils2;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.autoburry.VdsAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChooseFeatureActivity extends BaseToolbarActivity {
  private TextView privacyView;
  private LinearLayout emptyView;
  /**
   * Handles album and camera images; it is used only from activity-result callbacks.
   */
  protected FeatureUploadHelper presenter;
  private String privacyTitle;
  private String privacyUrl;
  private CompositeDisposable featureDisposables;

  private FeaturePickerAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
    // Order matters: findViews finds privacyView and builds the adapter, which bindPrivacyClick and
    // loadData both use right away.
    initToolbar();
    findViews();
    // Binds the privacy entry click and needs privacyView from findViews.
    bindPrivacyClick();
    loadData();
    // Both helpers are created after loadData. That is enough because they are only used from
    // clicks and activity results, which come later.
    presenter = new FeatureUploadHelper(this, 2);
    verifyHelper = new VerifyController(this, verifyCallback);
  }

  private void findViews() {
    emptyView = findViewById(R.id.lin_empty);
    privacyView = findViewById(R.id.privacyTv);
    initRecycler();
  }

  private void bindPrivacyClick() {
    privacyView.setOnClickListener(new DebouncedClickListener() {
      @Override
      protected void onDebouncedClick(View view) {
        PrivacyDialog.newInstance(privacyUrl, null)
                     .showSafely(getSupportFragmentManager(), "privacyDialog");
      }
    });
  }

  private void initRecycler() {
    RecyclerView recyclerView = findViewById(R.id.recyclerview);
    adapter = new FeaturePickerAdapter();
    // For an unverified face, both the item and its check mark start verification. For a verified
    // one, the item opens a dialog offering delete (onConfirm) or use, while the check mark opens
    // the preview directly.
    adapter.setListener(new FeaturePickerAdapter.FeatureClickListener() {
      @Override
      public void onFeatureClick(int position, FeatureModel model) {
        if (!model.isVerify()) {
          startVerify(position, model);
        } else {
          FeatureVerifyAlertDialog verifyDialog = new FeatureVerifyAlertDialog();
          verifyDialog.setFeature(model, new FeatureVerifyAlertDialog.FeatureActionListener() {
            @Override
            public void onConfirm(FeatureModel features) {
              deleteFeature(position, features, verifyDialog);
            }

            @Override
            public void onUse(FeatureModel features) {
              openFeature(features);
            }
          });
          verifyDialog.show(getSupportFragmentManager(), "verifyDialog");
        }
      }

      @Override
      public void onFeatureCheckClick(int position, FeatureModel model) {
        if (!model.isVerify()) {
          startVerify(position, model);
        } else {
          openFeature(model);
        }
      }

      @Override
      public void onHeaderCameraClick() {
        checkCameraPermission();
      }

      @Override
      public void onHeaderGalleryClick() {
        openAlbum();
      }
    });

    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
    // Spans are looked up by position in adapter.getFeatures(), so that list must stay in step
    // with what the adapter shows. Example: header, verified title and four faces lay out as rows
    // of header, title, three faces, then one face.
    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        FeatureModel model = adapter.getFeatures().get(position);
        if (model != null) {
          int adapterType = model.getAdapterType();
          // section title rows (18) and the header row (19) span the full width
          if (adapterType == 18
              || adapterType == 19) {
            return 3;
          }
        }

        return 1;
      }
    });
    recyclerView.setLayoutManager(gridLayoutManager);
    recyclerView.setAdapter(adapter);
    // Seeds the header row so the camera and gallery entries show before the fetch returns; the
    // first, non-refresh load appends after it.
    FeatureModel model = new FeatureModel();
    model.setAdapterType(19);
    adapter.getFeatures().add(model);
    adapter.notifyDataSetChanged();
  }

  private void loadData() {
    loadFeatures(false);
  }

  private void loadFeatures(final boolean refresh) {
    // The first load creates this set and later loads keep it. deleteFeature adds to it, and
    // onDestroy disposes it.
    if (featureDisposables == null) {
      featureDisposables = new CompositeDisposable();
    }
    // onSuccess filters the fetched list through FeatureMapper and stores it back on the response
    // before showing it. A failure is only logged, leaving the list as it was.
    ApiClient.subscribe(ApiClient.createService(FeatureApi.class).getMyFeatures(),
        new ApiResultCallback<MyFeatureModel>() {
          @Override
          public void onSuccess(MyFeatureModel featureModels) {
            List<FeatureModel> models = FeatureMapper.FeatureUtils.INSTANCE.filterFeatures(featureModels.getFeatureModels());
            featureModels.setFeatureModels(models);
            showFeatures(featureModels.getFeatureModels(), refresh);
          }

          @Override
          public void onFailure(int errorCode, String msg, Throwable throwable) {
            ZaoLog.logDebugTag("ChooseFeatureActivity -- ",
                "---->>获取共享面孔失败" + throwable.getMessage());
          }
        });
    // This privacy part runs on every load, including the refresh after a delete, so the entry is
    // re-read and slid in again each time. The stored flags keep each dialog from repeating.
    privacyTitle =
        KvStorage.getAppString("111_photo_privacy_tip_title", "");
    privacyUrl =
        KvStorage.getAppString("111_photo_privacy_tip_url", "");
    // If either value is missing, the entry is hidden and made unclickable, and both the privacy
    // dialog and the photo guide are skipped.
    if (StringUtils2.isEmpty(privacyTitle) || StringUtils2.isEmpty(privacyUrl)) {
      privacyView.setVisibility(View.GONE);
      VdsAgent.onSetViewVisibility(privacyView, View.GONE);
      privacyView.setClickable(false);
    } else {
      ViewUtils.slideInFromLeft(privacyView);
      privacyView.setText(privacyTitle);
      privacyView.setClickable(true);
      // 先显示隐私说明弹窗
      if (!KvStorage.getUserBoolean("key_feature_verify_privacy_showed", false)) {
        // The flag is written before the dialog is shown, so the dialog is offered once per flag
        // even if it is never dismissed. The photo guide waits for its dismissal.
        KvStorage.putUserValue("key_feature_verify_privacy_showed", true);
        PrivacyDialog.newInstance(privacyUrl, new PrivacyDialog.DismissListener() {
          @Override
          public void onDismissed() {
            showPhotoGuide();
          }
        }).showSafely(getSupportFragmentManager(), "privacyDialog");
      } else {
        showPhotoGuide();
      }
    }
  }

  private void showPhotoGuide() {
    // The guide has its own flag, also set before showing, so it appears at most once for that
    // flag whichever path reaches here.
    boolean hasShown = KvStorage.getAppBoolean("key_has_show_photo_guide", false);
    if (!hasShown) {
      KvStorage.putAppValue("key_has_show_photo_guide", true);
      PhotoGuideDialog guideDialog = new PhotoGuideDialog(context);
      guideDialog.show();
      VdsAgent.showDialog(guideDialog);
    }
  }

  private void showFeatures(List<FeatureModel> features, boolean refresh) {
    // The fetched list goes to FeatureSyncHelper before any checks, null included.
    FeatureSyncHelper.getInstance().syncRemoteFeatureData(features);
    if (features != null) {
      if (features.size() > 0) {
        List<FeatureModel> verified = new ArrayList<>();
        List<FeatureModel> unverified = new ArrayList<>();
        for (FeatureModel model : features) {
          if (model.isVerify()) {
            verified.add(model);
          } else {
            unverified.add(model);
          }
        }
        // Verified faces come first, and each section is added only when non-empty. Example: two
        // verified and one unverified give title, v1, v2, title, u1, and a refresh adds the header
        // at index 0 for six rows.
        List<FeatureModel> models = new ArrayList<>();
        if (verified.size() > 0) {
          FeatureModel typeModel = new FeatureModel();
          typeModel.setAdapterType(18);
          typeModel.setAdapterTitle("已验证");
          models.add(typeModel);
          models.addAll(verified);
        }

        if (unverified.size() > 0) {
          FeatureModel typeModel = new FeatureModel();
          typeModel.setAdapterType(18);
          typeModel.setAdapterTitle("未验证");
          models.add(typeModel);
          models.addAll(unverified);
        }
        // A refresh replaces the whole list, so it rebuilds the header itself. The first load
        // appends to the list that initRecycler seeded.
        if (refresh) {
          FeatureModel model = new FeatureModel();
          model.setAdapterType(19);
          models.add(0, model);
          adapter.setFeatures(models);
        } else {
          adapter.addFeatures(models);
        }

        emptyView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(emptyView, View.GONE);
      } else {
        // An empty result on refresh resets to the lone header. On the first load the seeded
        // header is already all the list holds.
        if (refresh) {
          adapter.getFeatures().clear();
          FeatureModel model = new FeatureModel();
          model.setAdapterType(19);
          adapter.getFeatures().add(model);
          adapter.notifyDataSetChanged();
        }

        emptyView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(emptyView, View.VISIBLE);
      }
    } else {
      // A null list is handled the same way as an empty one.
      if (refresh) {
        adapter.getFeatures().clear();
        FeatureModel model = new FeatureModel();
        model.setAdapterType(19);
        adapter.getFeatures().add(model);
        adapter.notifyDataSetChanged();
      }

      emptyView.setVisibility(View.VISIBLE);
      VdsAgent.onSetViewVisibility(emptyView, View.VISIBLE);
    }
  }

  /**
   * The dialog is dismissed before the request is sent. The removal runs on an io thread and its
   * results are observed on the main thread. featureDisposables is already set here, because
   * loadFeatures runs in onCreate before any click can reach this method.
   */
  private void deleteFeature(int position, FeatureModel features, BottomSheetDialogFragment dialog) {
    showMessage("删除中...");
    if (dialog != null) {
      dialog.dismiss();
    }
    Disposable disposable =
        ApiClient.createService(FeatureApi.class)
                 .removeFeatureObservable(features.getFeatureId())
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(new Consumer<ApiResult<JsonObject>>() {
                   @Override
                   public void accept(ApiResult<JsonObject> jsonObjectApiResult)
                       throws Exception {
                     // On success the local entry for the id is cleared. The list is then reloaded
                     // with refresh true, so it is replaced rather than appended to, and event 11
                     // is posted.
                     FeatureConfigs.INSTANCE.clearFeature(features.getFeatureId());
                     loadFeatures(true);
                     reset();
                     Toaster.show("删除成功");
                     EventBus.getDefault().post(new BaseEvent(11, null));
                   }
                 }, new Consumer<Throwable>() {
                   @Override
                   public void accept(Throwable throwable) throws Exception {
                     toastError(throwable.getMessage());
                     reset();
                   }
                 });
    // Tracked so that onDestroy cancels a deletion still in flight.
    featureDisposables.add(disposable);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_choose_feature;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results other than RESULT_OK stop here, so neither the handlers below nor
    // verifyHelper.handleResult see them.
    if (resultCode != RESULT_OK) {
      return;
    }

    // The handling runs later as a runnable queued through FeatureSyncHelper. Each exit path
    // removes this runnable, and onDestroy clears any still queued.
    FeatureSyncHelper.getInstance().postRunnable(this, new Runnable() {
      @Override
      public void run() {
        if (resultCode == RESULT_OK) {
          // Code 4 is the recorder opened by openRecorder. Its returned feature id goes to
          // presenter together with pickCallback.
          if (requestCode == 4 && data != null) {
            presenter.dealImgFromCamera(1,
                data.getStringExtra(RecorderConfig.KEY_RESULT_FEATURE_ID), pickCallback);
          }

          if (requestCode == 1) {
            setResult(RESULT_OK);
            finish();
          }

          if (requestCode == 2) {
            setResult(RESULT_OK);
            finish();
          }

          // Code 5 comes from openAlbum. If the picker asks to take a photo instead, the recorder
          // opens. A cached chosen face that is already verified goes straight to preview, and
          // otherwise the image goes to presenter for upload. The early returns skip
          // verifyHelper.handleResult.
          if (requestCode == 5) {   // 选择图片
            if (data != null && data.getBooleanExtra("key_goto_take_photo", false)) {
              openRecorder();
              FeatureSyncHelper.getInstance().removeRunnable(this);
              return;
            }
            FeatureMedia media = (FeatureMedia) MemoryCache.Companion.get("mem_key_choosed_face");
            if (media != null && media.isVerify()) {
              openLocalPreview(media.getFeatureId(), media.getImagePath());
              FeatureSyncHelper.getInstance().removeRunnable(this);
              return;
            }
            presenter.dealImgFromAlbum(1, uploadCallback);
          }
        }

        // Every OK result that did not return early reaches here, including code 6, which
        // verifyHelper.startVerify is given below.
        verifyHelper.handleResult(requestCode, resultCode, data);

        FeatureSyncHelper.getInstance().removeRunnable(this);
      }
    });
  }

  /**
   * Album upload outcome: a verified face opens a local preview. An unverified one shows a dialog
   * whose verify action starts verification with request code 6, the result's level and ids, and
   * the local image path. Confirming does nothing.
   */
  private FeatureUploadHelper.AlbumImageListener uploadCallback = new FeatureUploadHelper.AlbumImageListener() {
    @Override
    public void onFeatureVerified(UploadFeatureRes result, String featureId, String imagePath) {
      openLocalPreview(featureId, imagePath);
    }

    @Override
    public void onFeatureUnverified(UploadFeatureRes result, String featureId, String imagePath) {
      FeatureMedia featureMedia = (FeatureMedia) MemoryCache.Companion.get("mem_key_choosed_face");
      FeatureVerifyAlertDialog dialog = new FeatureVerifyAlertDialog();
      dialog.setVerifyMedia(false, result, featureMedia, new FeatureVerifyAlertDialog.MediaVerifyListener() {
        @Override
        public void onVerify(FeatureMedia features) {
          verifyHelper.startVerify(ChooseFeatureActivity.this, 6,
              result.getVerifyLevel(), result.getFeatureId(), result.getRemoteFaceId(), imagePath, null);
        }

        @Override
        public void onConfirm(FeatureMedia features) {

        }
      });
      dialog.show(getSupportFragmentManager(), "verifyDialog");
    }

    @Override
    public void onAlbumProcessingDone() {

    }
  };

  private FeatureUploadHelper.CameraImageListener pickCallback = new FeatureUploadHelper.CameraImageListener() {
    @Override
    public void onCameraFeature(UploadFeatureRes result, String imagePath, FeatureMedia media) {
      // A verify value of 1 opens the preview; any other value shows the verification dialog.
      // reset() runs in both cases.
      if (result.getVerify() == 1) {
        openLocalPreview(result.getFeatureId(), imagePath);
      } else {
        FeatureVerifyAlertDialog dialog = new FeatureVerifyAlertDialog();
        dialog.setVerifyMedia(false, result, media, new FeatureVerifyAlertDialog.MediaVerifyListener() {
          @Override
          public void onVerify(FeatureMedia features) {
            verifyHelper.startVerify(ChooseFeatureActivity.this, 6,
                result.getVerifyLevel(), result.getFeatureId(), result.getRemoteFaceId(), imagePath, null);
          }

          @Override
          public void onConfirm(FeatureMedia features) {

          }
        });
        dialog.show(getSupportFragmentManager(), "verifyDialog");
      }
      reset();
    }
  };

  private void openAlbum() {
    // The last argument, 5, is the request code that onActivityResult handles as an album result.
    PhotoPickerActivity.startForResult(this, 1, false, 2,
        "avatar", 5);
  }

  private void checkCameraPermission() {
    String desc = getString(R.string.permission_camera_des);
    String explanation = getString(R.string.permission_camera_explanation);
    PermissionUtil.Permission permission =
        new PermissionUtil.Permission("android.permission.CAMERA", desc, explanation);
    // The recorder opens only when the permission is granted; a denial, permanent or not, does
    // nothing here.
    PermissionUtil.getInstance()
                  .requestPermission(this, permission, new PermissionUtil.SingleResultCallback() {
                    @Override public void onResult(boolean result, boolean alwaysDenied) {
                      if (result) {
                        openRecorder();
                      }
                    }
                  });
  }

  private void openRecorder() {
    ZaoRecorderActivity.start(this, 4);
  }

  /**
   * Assigned in onCreate. verifyCallback reads it only when called, so its null value during field
   * initialization is never read.
   */
  private VerifyController verifyHelper;
  private VerifyController.VerifyCallback verifyCallback = new VerifyController.VerifyCallback() {
    @Override
    public void onVerifyPass() {
      // With a preview token, that token is passed as the remote preview URL; otherwise the
      // verification token goes as the local image path.
      if (!StringUtils2.isEmpty(verifyHelper.getPreviewToken())) {
        openRemotePreview(verifyHelper.getFeatureId(), verifyHelper.getPreviewToken());
      } else {
        openLocalPreview(verifyHelper.getFeatureId(), verifyHelper.getToken());
      }
    }

    @Override
    public void onVerifyFail() {

    }
  };

  private void startVerify(int position, FeatureModel model) {
    // The dialog media is built from the model, with the cover used as both the image and the
    // source path.
    FeatureMedia media = new FeatureMedia();
    media.setFeatureId(model.getFeatureId());
    media.setImagePath(model.getFeatureCover());
    media.setSourceImagePath(model.getFeatureCover());
    media.setUseCount(model.getUseCount());

    FeatureVerifyAlertDialog verifyDialog = new FeatureVerifyAlertDialog();
    verifyDialog.setMedia(true, media, new FeatureVerifyAlertDialog.MediaVerifyListener() {
      @Override
      public void onVerify(FeatureMedia features) {
        // Verification here uses the remote face id and the cover, with no local path, and request
        // code 6.
        verifyHelper.startVerify(ChooseFeatureActivity.this, 6, "remote_faceid",
            model.getFeatureId(), model.getRemoteFeatureId(), null, model.getFeatureCover());
      }

      @Override
      public void onConfirm(FeatureMedia features) {
        // Confirming deletes this face, and deleteFeature dismisses the dialog first.
        deleteFeature(position, model, verifyDialog);
      }
    });
    verifyDialog.show(getSupportFragmentManager(), "verifyDialog");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Matches the register call in onCreate.
    EventBus.getDefault().unregister(this);
    if (featureDisposables != null) {
      featureDisposables.dispose();
    }
    if (presenter != null) {
      presenter.release();
    }
    FeatureSyncHelper.getInstance().removeAllRunnables();
  }

  private void openFeature(FeatureModel featureModel) {
    // A null model shows the generic error toast instead of opening a preview.
    if (featureModel == null) {
      Toaster.showResource(R.string.error_tip);
      return;
    }
    openRemotePreview(featureModel.getFeatureId(), featureModel.getFeatureCover());
  }

  /**
   * Both previews carry feature_id. The local one passes a file path under image_path, and the
   * remote one passes a URL under image_url.
   */
  private void openLocalPreview(String featureId, String imagePath) {
    Intent i = new Intent(context, PreviewActivity.class);
    i.putExtra("feature_id", featureId);
    i.putExtra("image_path", imagePath);
    startActivity(i);
  }

  private void openRemotePreview(String featureId, String featureCover) {
    Intent i = new Intent(context, PreviewActivity.class);
    i.putExtra("feature_id", featureId);
    i.putExtra("image_url", featureCover);
    startActivity(i);
  }

  @Subscribe
  public void receiveFeatureEvent(TagHolder holder) {
    // Only key 2 closes the screen; other holders are ignored.
    if (holder != null && holder.getKey() == 2) {
      finish();
    }
  }
}
