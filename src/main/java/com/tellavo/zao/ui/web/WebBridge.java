/*
 * Bridges a web page and the hosting Activity: the page calls the JavascriptInterface methods, and
 * results go back to it by loading "javascript:window.<controller>.<method>(...)" URLs into the
 * WebView on the main thread. File uploads follow a fixed order: the host first reports a picker
 * result through notifyFilePicked, which records the picked paths, and then uploadFileWithTag
 * accepts only those paths. Upload progress and results go to the page through
 * notifyUploadProgress and notifyUploadCompletion. All uploads are grouped under a tag built from
 * this instance's hashCode, so cancelUpload and destroy reach only this bridge's uploads. The
 * Activity and WebView are held weakly, and every callback checks them again before using them.
 */
package com.tellavo.zao.ui.web;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.R;
import com.tellavo.zao.api.ApiException;
import com.tellavo.zao.api.DialogInfo;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.mvp.MvpCallback;
import com.tellavo.zao.ui.web.auth.AlipayAuthHelper;
import com.tellavo.zao.ui.web.auth.RealNameVerifier;
import com.tellavo.zao.ui.web.bean.Error;
import com.tellavo.zao.ui.web.bean.Error.ErrorBuilder;
import com.tellavo.zao.ui.web.bean.FileInfo;
import com.tellavo.zao.ui.web.bean.FileLink;
import com.tellavo.zao.ui.web.bean.SelectRequest;
import com.tellavo.zao.ui.web.bean.SelectRequest.SelectRequestBuilder;
import com.tellavo.zao.ui.web.bean.TaskProgress;
import com.tellavo.zao.ui.web.bean.TaskProgress.TaskProgressBuilder;
import com.tellavo.zao.ui.web.bean.TaskResult;
import com.tellavo.zao.ui.web.bean.TaskResult.TaskResultBuilder;
import com.tellavo.zao.ui.web.bean.UploadResult;
import com.tellavo.zao.util.CommonUtil;
import com.tellavo.zao.util.PermissionUtil;
import com.tellavo.zao.util.toast.Toaster;
import com.tellavo.zao.util.upload.UploadManager;
import com.tellavo.zao.util.upload.UploadState;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.mm.util.thread.MainThreadExecutor;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public class WebBridge {
  /**
   * Collects the subscription of every upload started here so that destroy can dispose them all at
   * once.
   */
  private CompositeDisposable disposables;
  /**
   * Paths the host reported as picked; it is synchronized because JS interface calls arrive on a
   * WebView background thread while notifyFilePicked may be called from another thread.
   */
  private final Set<String> pickedFiles = Collections.synchronizedSet(new HashSet<>());

  /**
   * Weak so the bridge does not keep a finished Activity alive; each use calls get() and handles
   * null.
   */
  private WeakReference<Activity> activityRef;
  private WeakReference<WebView> webViewRef;

  public WebBridge(Activity activity,WebView webView) {
    disposables = new CompositeDisposable();
    activityRef = new WeakReference<>(activity);
    webViewRef = new WeakReference<>(webView);
  }

  /**
   * 支付宝认证
   */
  @JavascriptInterface
  public void alipayAuth(String requestId) {
    // Builds a {success, requestID} JSON; if a put throws, the exception is swallowed and the
    // partly filled object is still sent.
    AlipayAuthHelper.startAuth(activityRef.get(), result -> {
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.putOpt("success", result);
        jsonObject.putOpt("requestID", requestId);
      } catch (JSONException e) {
      }
      // WebView calls must run on the main thread, but this callback and JS interface calls do not
      // run there.
      MainThreadExecutor.post(new Runnable() {
        @Override public void run() {
          if (webViewRef.get() != null) {
            WebView webView = webViewRef.get();
            String urlString = String.format("javascript:window.zaoAlipayAuthController.notifyCompletion(%s)",
                    jsonObject.toString());
            webView.loadUrl(urlString);
            VdsAgent.loadUrl((View) webView, urlString);
          }
        }
      });
    });
  }

  /**
   * 真人认证
   */
  @JavascriptInterface
  public void verifyRealPerson(final String requestId, final String certNo, final String name) {
    if(activityRef == null) {
      return;
    }
    String desTips = CommonUtil.getString3(R.string.permission_camera_des);
    String title = AppDirs.getApplication().getString(R.string.permission_common_request_hint, desTips);
    PermissionUtil.Permission permission = new PermissionUtil.Permission(Manifest.permission.CAMERA, desTips, title);
    Activity activity = activityRef.get();
    if(activity != null) {
      // The permission request is posted to the main thread; on denial the page is told the check
      // failed, without starting verification.
      MainThreadExecutor.post(() -> PermissionUtil.getInstance().requestPermission(activity, permission, (success, isForeverDenied) -> {
        if (success) {
          // Only isSuccess is forwarded to the page; the title and error code from the verifier
          // are dropped.
          RealNameVerifier.startRealNameVerify(activityRef.get(), name, certNo, (isSuccess, title1, errorCode) -> notifyRealPersonCompletion(isSuccess, requestId));
        } else {
          notifyRealPersonCompletion(false, requestId);
        }
      }));
    }
  }

  /**
   * Sends {success, requestID} to the real-person controller so the page can match the answer to
   * its request.
   */
  private void notifyRealPersonCompletion(boolean success, String requestId) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.putOpt("success", success);
      jsonObject.putOpt("requestID", requestId);
    } catch (JSONException e) {
    }
    MainThreadExecutor.post(new Runnable() {
      @Override public void run() {
        if (webViewRef.get() != null) {
          WebView webView = webViewRef.get();
          String urlString = String.format("javascript:window.zaoRealPersonVerificationController.notifyCompletion(%s)",
                  jsonObject.toString());
          webView.loadUrl(urlString);
          VdsAgent.loadUrl((View) webView, urlString);
        }
      }
    });
  }

  /**
   * 重新选择人物脸部
   */
  @JavascriptInterface
  public void reselectFace() {
    MDLog.d("WebLog", "reselectFace()");
    Activity activity = activityRef.get();
    // Skips the call when the Activity is gone, closing, or does not offer face selection; the
    // page then gets no callback.
    if (!(activity instanceof FaceSelectionHost) || activity.isFinishing() || activity.isDestroyed()) {
      return;
    }
    ((FaceSelectionHost) activity).reselectFace(new FaceSelectCallback() {

      @Override public void onFaceSelected(String featureId, String thumbnailURL) {
        notifyFaceChange(featureId, thumbnailURL);
      }
    });
  }

  public void notifyFaceChange(String featureId, String thumbnailURL) {
    MDLog.d("WebLog", "notifyFaceChange(%s, %s)", featureId, thumbnailURL);
    MainThreadExecutor.post(new Runnable() {
      @Override public void run() {
        if (webViewRef.get() != null) {
          WebView webView = webViewRef.get();
          String urlString = String.format("javascript:window.seldeViaController.notifyFaceChange('%s','%s')", featureId, thumbnailURL);
          webView.loadUrl(urlString);
          VdsAgent.loadUrl((View) webView, urlString);
        }
      }
    });
  }
  /**
   * Asks the host for its default face; the answer reaches the page through notifyFaceChange, the
   * same path used by reselectFace.
   */
  @JavascriptInterface
  public void getDefaultFace() {
    MDLog.d("WebLog", "getDefaultFace()");
    Activity activity = activityRef.get();
    if (!(activity instanceof FaceSelectionHost) || activity.isFinishing() || activity.isDestroyed()) {
      return;
    }
    ((FaceSelectionHost) activity).getDefaultFace(new FaceSelectCallback() {
      @Override public void onFaceSelected(String featureId, String thumbnailURL) {
        notifyFaceChange(featureId, thumbnailURL);
      }
    });
  }


  /**
   * 设置人脸选择控件是否可见
   */
  @JavascriptInterface
  public void setFaceSelectionVisible(boolean visible) {
    MDLog.d("WebLog", "setFaceSelectionControlVisible(%b) ", visible);
    Activity activity = activityRef.get();
    if (!(activity instanceof FaceSelectionHost) || activity.isFinishing() || activity.isDestroyed()) {
      return;
    }
    ((FaceSelectionHost) activity).setFaceSelectionVisible(visible);
  }

  /**
   * 选择文件
   */
  @JavascriptInterface
  public void openFilePicker(String fileTypes) {
    MDLog.d("WebLog", "pickFile");
    Activity activity = activityRef.get();
    if (!(activity instanceof FilePickerHost) || activity.isFinishing() || activity.isDestroyed()) {
      return;
    }
    // The raw fileTypes string is passed to the host unchanged; the picker result comes back later
    // through notifyFilePicked.
    MainThreadExecutor.post(() -> ((FilePickerHost) activity).openPicker(fileTypes));
  }

  /**
   * 选择文件
   */
  @JavascriptInterface
  public void openFilePickerWithOptions(int taskId, String[] fileTypes, int numberOfFiles, String tip) {
    MDLog.d("WebLog", "pickFile");
    Activity activity = activityRef.get();
    if (!(activity instanceof FilePickerHost) || activity.isFinishing() || activity.isDestroyed()) {
      return;
    }

    // Packs the options into a SelectRequest whose toString() is handed to the same
    // openPicker(String) method, so the host receives either a plain type string or this
    // serialized request.
    SelectRequestBuilder builder = SelectRequestBuilder.create()
                      .withRequestId(taskId)
                      .withFileTypes(fileTypes)
                      .withNumberOfFiles(numberOfFiles)
                      .withTip(tip);
    SelectRequest selectRequest = builder.build();
    MainThreadExecutor.post(() -> ((FilePickerHost) activity).openPicker(selectRequest.toString()));
  }

  @JavascriptInterface
  public void uploadFile(int taskId, String fileUri) {
    // Uploads without a tag; the null tag reaches only the chunked video upload.
    uploadFileWithTag(taskId, fileUri, null);
  }

  /**
   * 上传文件
   * @param taskId 任务 id
   * @param fileUri 文件本地路径，须是文件选择器返回的路径
   */
  @JavascriptInterface
  public void uploadFileWithTag(int taskId, String fileUri, String fileTag) {
    // Rejects any path the picker did not report, so the page cannot upload arbitrary local files;
    // the page gets no result in this case.
    if (TextUtils.isEmpty(fileUri) || !pickedFiles.contains(fileUri)) {
      MDLog.e("WebLog", "invalid file path");
      return;
    }

    // A path with no known MIME type is accepted only if it ends in "mp4_compress", which is
    // treated as MP4 video; any other unknown type is reported with code -3.
    String contentType = getMimeType(fileUri);
    if (contentType == null) {
      if (fileUri.endsWith("mp4_compress")){
        contentType = "video/mp4";
      } else {
        MDLog.e("WebLog", "cannot get type by fileUri");
        TaskResult taskResult = TaskResultBuilder.create()
                        .withTaskId(taskId)
                        .withError(ErrorBuilder.create().withCode(-3).withMessage("unknown type").build())
                        .build();
        notifyUploadCompletion(taskResult);
        return;
      }
    }

    // Checked after the type error is sent, so a dead Activity still gets the -3 result, but no
    // upload starts.
    Activity activity = activityRef.get();
    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
      return;
    }

    // Maps upload events to page callbacks: each onNext sends progress, and a state that carries a
    // URL and guid also sends the success result. onComplete sends nothing.
    Observer<UploadState> observer = new Observer<UploadState>() {
      @Override public void onSubscribe(Disposable d) {
        // Registered so that destroy can stop the stream.
        disposables.add(d);
      }

      @Override public void onNext(UploadState state) {
        onProgress(state);
      }

      @Override
      public void onError(Throwable e) {
        // Network failures show a generic message, HTTP errors show the status code, and API
        // errors show the server's code, message and dialog body. Cancellation shows nothing.
        if (e instanceof UnknownHostException || e instanceof SSLException || e instanceof ConnectException) {
          MDLog.e("BaseSubscriber", "UnknownHostException");
          showError(-1, AppDirs.getApplication().getString(R.string.error_request_failed), null);
        } else if (e instanceof HttpException) {
          HttpException r = (HttpException) e;
          MDLog.e("BaseSubscriber", "ApiException status code: " + r.code());
          showError(r.code(), AppDirs.getApplication().getString(R.string.error_request_failed), null);
        } else if (e instanceof ApiException) {
          ApiException r = (ApiException) e;
          MDLog.e("BaseSubscriber", "ApiException server info: " + r.getErrorMessage());
          showError(r.getCode(), r.getErrorMessage(), r.getResponse());
        } else if (!(e instanceof UploadManager.CancelledException)){
          // 上传被取消，不进行提示
          showError(-1, AppDirs.getApplication().getString(R.string.error_tip), null);
        }
        MDLog.printErrStackTrace("WebActivity", e);
        // The page always gets a result: code -1 when the upload was cancelled and -2 for any
        // other error, with the exception message.
        int code = e instanceof UploadManager.CancelledException ? -1:-2;
        Error error = ErrorBuilder.create().withCode(code).withMessage(e.getMessage()).build();
        TaskResult taskResult = TaskResultBuilder.create()
                                                 .withTaskId(taskId)
                                                 .withError(error)
                                                 .build();
        notifyUploadCompletion(taskResult);
      }

      @Override public void onComplete() {
      }

      public void onProgress(UploadState state) {
        // Sizes are divided by 1000 before dividing, which does not change the ratio. If either
        // size is zero or negative the progress stays 0.
        double uploadedSize = state.getUploadedSize() / 1000.0;
        double totalSize = state.getTotalSize() / 1000.0;
        double progress = 0;
        if (!(totalSize <= 0) && !(uploadedSize <= 0)) {
          progress = uploadedSize / totalSize;
        }
        // Rounds to two decimals, e.g. 1000 of 3000 bytes gives 0.333… → "0.33" → 0.33f. CHINA
        // uses '.' as the decimal point, so Float.valueOf can parse the text.
        String progressText = String.format(Locale.CHINA, "%.2f", progress);
        TaskProgressBuilder progressBuilder = TaskProgressBuilder.create().withTaskId(taskId)
                                                                 .withProgress((Float.valueOf(progressText)));
        notifyUploadProgress(progressBuilder.build());

        // Completion is detected here rather than in onComplete: only a state whose FileLink has
        // both a non-empty URL and a guid counts as success.
        FileLink data = state.getData();
        if (data != null) {
          String url = data.getUrl();
          String guid = data.getGuid();
          if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(guid)) {
            TaskResult taskResult = TaskResultBuilder.create()
                                                     .withTaskId(taskId)
                                                     .withGuid(guid)
                                                     .withUrl(url)
                                                     .withError(Error.SUCCESS)
                                                     .build();
            notifyUploadCompletion(taskResult);
          }
        }
      }
    };

    // Same tag formula as cancelUpload and destroy, so those calls match the uploads started here.
    String requestTag = "WebObject" + hashCode();
    // 上传完成时返回 nanoTime，保证完成状态不会与进度值重复
    io.reactivex.functions.Function<UploadState, Long> mapper = new io.reactivex.functions.Function<UploadState, Long>() {
      // distinct() keeps the first state for each key. Unfinished states get a whole percentage,
      // e.g. 2500 of 10000 → 25, so a later state at 25.9% is dropped. Finished states get a fresh
      // nanoTime so none is dropped as a duplicate.
      @Override public Long apply(UploadState uploadState) throws Exception {
        long upLoadedSize = uploadState.getUploadedSize();
        long totalSize = uploadState.getTotalSize();
        // A total of 0 also lands here, which avoids dividing by zero.
        if (upLoadedSize >= totalSize) {
          return System.nanoTime();
        }
        return (long) ((double) upLoadedSize / totalSize * 100);
      }
    };

    // Images and videos go to different upload calls on the shared UploadManager, and both use the
    // same observer and de-duplication.
    if (contentType.startsWith("image")){
      // Sends progress 0 before the upload starts so the page can show the task at once.
      TaskProgressBuilder progressBuilder = TaskProgressBuilder.create().withTaskId(taskId)
                                                                  .withProgress(0);
      notifyUploadProgress(progressBuilder.build());
      UploadManager.getInstance()
                   .uploadImage(requestTag, taskId, new File(fileUri), contentType, 4000 ,1)
                   .distinct(mapper).subscribe(observer);
    } else if (contentType.startsWith("video")){
      TaskProgressBuilder progressBuilder = TaskProgressBuilder.create().withTaskId(taskId)
              .withProgress(0);
      notifyUploadProgress(progressBuilder.build());
      UploadManager.getInstance()
              .uploadFileInChunks(requestTag, taskId, fileTag, new File(fileUri), contentType, 2)
              .distinct(mapper).subscribe(observer);
    } else {
      // Types that are neither image nor video are not uploaded; the page gets code -3.
      TaskResult taskResult = TaskResultBuilder.create()
                                               .withTaskId(taskId)
                                               .withError(ErrorBuilder.create().withCode(-3).withMessage("unknown type").build())
                                               .build();
      notifyUploadCompletion(taskResult);
      MDLog.e("WebLog", "upload un-support type: " + contentType);
    }
  }

  /**
   * 取消上传
   */
  @JavascriptInterface
  public void cancelUpload(int taskId) {
    // The tag limits the cancel to this bridge's uploads, and taskId selects the one task.
    String requestTag = "WebObject" + hashCode();
    UploadManager.getInstance().cancelByTagAndIndex(requestTag, taskId);
  }

  /**
   * 通知文件选择完成
   */
  public void notifyFilePicked(final UploadResult result) {
    // A null result is dropped and the page is not told.
    if (result == null) {
      return;
    }
    // Each reported URL is recorded before the page learns of it, so an upload the page requests
    // right after the callback passes the path check in uploadFileWithTag.
    if (result.getFiles() != null) {
      for (FileInfo file : result.getFiles()) {
        pickedFiles.add(file.getUrl());
      }
    }
    MainThreadExecutor.post(new Runnable() {
      @Override public void run() {
        if (webViewRef.get() != null) {
          // The result's toJson() output is inserted directly as the argument of notifyCompletion.
          String urlString = String.format("javascript:window.zaoFilePickerController.notifyCompletion(%s)",  result.toJson());
          WebView webView = webViewRef.get();
          webView.loadUrl(urlString);
          VdsAgent.loadUrl((View) webView, urlString);
        }
      }
    });
  }

  /**
   * 通知上传进度
   */
  private void notifyUploadProgress(final TaskProgress progress) {
    // Progress updates are posted one by one and reach the page in the order they were posted.
    if (progress == null) {
      return;
    }
    MainThreadExecutor.post(new Runnable() {
      @Override public void run() {
        if (webViewRef.get() != null) {
          String urlString = String.format("javascript:window.zaoUploadController.notifyProgress(%s)", progress.toJson());
          WebView webView = webViewRef.get();
          webView.loadUrl(urlString);
          VdsAgent.loadUrl((View) webView, urlString);
        }
      }
    });
  }

  /**
   * 通知上传结果
   */
  private void notifyUploadCompletion(final TaskResult result) {
    // Used for success, cancellation, errors and unsupported types alike; the page tells them
    // apart by the result's error code.
    if (result == null) {
      return;
    }
    MainThreadExecutor.post(new Runnable() {
      @Override public void run() {
        if (webViewRef.get() != null) {
          String urlString = String.format("javascript:window.zaoUploadController.notifyCompletion(%s)", result.toJson());
          WebView webView = webViewRef.get();
          webView.loadUrl(urlString);
          VdsAgent.loadUrl((View) webView, urlString);
        }
      }
    });
  }

  /**
   * 显示异常
   * @param code 异常码
   * @param errorMsg  异常信息
   * @param body  异常 body
   */
  private void showError(int code, String errorMsg, DialogInfo body) {
    // An empty message falls back to the generic request-failed text.
    if (TextUtils.isEmpty(errorMsg)) {
      errorMsg = AppDirs.getApplication().getString(com.tellavo.zao.R.string.error_request_failed);
    }
    Activity activity = activityRef.get();
    // An Activity implementing MvpCallback handles the message itself: share(...) when the body
    // asks for display 2, otherwise openUrl(errorMsg). Other Activities get a dialog or a toast.
    if (activity instanceof MvpCallback) {
      if (body != null && body.display == 2) {
        ((MvpCallback) activity).share(body.title, errorMsg, body.okText, body.cancelText);
      } else {
        ((MvpCallback) activity).openUrl(errorMsg);
      }
    } else {
      if (body != null && body.display == 2) {
        BaseSubscriber.showErrorDialog(body.title, errorMsg, body.okText, body.cancelText);
      } else {
        Toaster.show(errorMsg);
      }
    }
  }

  /**
   * 当页面中页面被销毁后，当前页面发送的任务应该尽快停止。
   */
  public void destroy() {
    // Disposing stops this bridge from receiving further events; cancelByTag then stops the
    // uploads for all tasks under this instance's tag.
    if (disposables != null && !disposables.isDisposed()) {
      disposables.dispose();
    }
    String requestTag = "WebObject" + hashCode();
    UploadManager.getInstance().cancelByTag(requestTag);
  }

  /**
   * Returns null for an empty path or when no extension or MIME mapping is found.
   */
  private String getMimeType(String filePath) {

    if (TextUtils.isEmpty(filePath)) {
      return null;
    }

    // When the platform helper yields no extension for the path, the text after the last dot is
    // used instead, e.g. "…/clip.v2.jpg" → "jpg".
    String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
    if (TextUtils.isEmpty(extension)) {
      int lastIndexOf = filePath.lastIndexOf('.');
      if (lastIndexOf >= 0) {
        extension = filePath.substring(lastIndexOf + 1);
      }
    }

    // An extension the platform has no mapping for, such as "mp4_compress", gives null here.
    if (!TextUtils.isEmpty(extension)) {
      return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    return null;
  }

  /**
   * 人物脸部选择控制接口，Activity 通过实现此接口满足 JS 调用。
   */
  public interface FaceSelectionHost {
    /**
     * Called from a JS interface thread without posting to the main thread, so an implementation
     * that touches views must switch threads itself.
     */
    void setFaceSelectionVisible(boolean visible);
    /**
     * 获取默认人物脸部。
     */
    void getDefaultFace(FaceSelectCallback callback);
    /**
     * 重新选择人物脸部。
     */
    void reselectFace(FaceSelectCallback callback);
  }

  /**
   * 人物脸部选择结果回调
   */
  public interface FaceSelectCallback {
    /**
     * Receives the chosen face's feature id and thumbnail URL, which are forwarded to the page.
     */
    void onFaceSelected(String featureID, String thumbnailUrl);
  }

  /**
   * Implemented by the Activity to open its picker; it must report the selection back through
   * notifyFilePicked before uploads of those files can be accepted.
   */
  public interface FilePickerHost {
    /**
     * 打开文件选择器，Activity 通过实现此接口满足 JS 调用。
     * @param fileTypes 文件选择参数
     */
    void openPicker(String fileTypes);
  }
}
