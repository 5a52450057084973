/*
 * Uploads images as one multipart request and other files as 1 MiB chunks, and reports progress
 * and results as RxJava UploadState streams. Each upload becomes an UploadTask in tasks under an
 * id from requestCounter. callIds maps each OkHttp Call back to that id, so the shared event
 * listener can enable progress once the body starts sending. Temp files are prepared first, and
 * registerTask must run before postImage or postVideo so that setCall and setEmitter find the
 * task. Results flow through emitResult and then completeTask or failTask, which remove the task
 * and delete its temp file; retries re-post the same body under the same id and reuse the first
 * subscriber's emitter.
 */
package com.tellavo.zao.util.upload;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.api.ApiException;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.converter.GsonConverterFactory;
import com.tellavo.zao.api.converter.GsonConverterFactory.GsonResponseBodyConverter;
import com.tellavo.zao.http.SessionInterceptor;
import com.tellavo.zao.http.crypto.EncryptInterceptor;
import com.tellavo.zao.ui.web.bean.FileLink;
import com.tellavo.zao.util.CommonUtil;
import com.tellavo.zao.util.FilePathUtil;
import com.tellavo.zao.util.FileUtils;
import com.tellavo.zao.util.ImageUtils2;
import com.tellavo.zao.util.Md5Utils;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Type;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.EventListener;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Singleton entry point; all shared state lives in the instance maps and the static id counter.
 */
public class UploadManager {
    /**
     * Holder idiom: the JVM creates INSTANCE lazily and once, on the first getInstance call,
     * without explicit locking.
     */
    private static final class InstanceHolder {
        private static final UploadManager INSTANCE = new UploadManager();
    }

    public static UploadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Static so task ids stay unique across every upload, image or chunk; ids start at 0 and each
     * chunk takes its own id.
     */
    private static AtomicInteger requestCounter = new AtomicInteger(0);
    /**
     * Live tasks by id. registerTask adds entries, and completeTask, failTask or the cancel
     * methods remove them. It is concurrent because OkHttp callbacks, executor threads and callers
     * touch it at the same time.
     */
    private Map<Integer, UploadTask> tasks = new ConcurrentHashMap<>();
    /**
     * Reverse lookup from an in-flight Call to its task id, read only by eventListener; retries
     * drop the old Call's entry before posting a new one.
     */
    private Map<Call, Integer> callIds = new ConcurrentHashMap<>();
    /**
     * Shared by every client built in postImage and postVideo. When OkHttp starts writing a
     * request body, the Call's id is looked up and removed. The task's progress listener is then
     * switched on through cancel(), which sets the flag onProgress needs before it emits anything.
     */
    private EventListener eventListener = new EventListener() {
        @Override
        public void requestBodyStart(Call call) {
            super.requestBodyStart(call);
            Integer requestId = callIds.get(call);

            // Removed at once so each Call enables progress at most one time; Calls with no entry,
            // such as finished or cancelled ones, are ignored.
            callIds.remove(call);
            if (requestId == null) {
                return;
            }
            UploadTask task = tasks.get(requestId);
            if (task != null && task.progressListener != null) {
                task.progressListener.cancel();
            }
        }
    };

    private ThreadPoolExecutor executor = null;

    private UploadManager() {

    }

    /**
     * Lazily builds one fixed-size pool shared by all chunk uploads; synchronized so concurrent
     * first calls create only one executor.
     */
    public synchronized ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            // Example: 4 processors give 7 threads. Core and max size are equal and the queue is
            // unbounded, so extra chunks wait in the queue instead of adding threads, and the 60 s
            // keep-alive never applies.
            int cores = Runtime.getRuntime().availableProcessors() * 2 - 1;
            executor = new ThreadPoolExecutor(cores, cores, 60, TimeUnit.SECONDS, new
                    LinkedBlockingQueue<>());
        }
        return executor;
    }

    /**
     * Builds a fresh client per request with 30 s read and write timeouts and no proxy. The
     * session interceptor is added ahead of the encrypt interceptor and runs first on each
     * request. A null listener leaves OkHttp's default event listener.
     */
    public static OkHttpClient createClient(EventListener listener) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .proxy(Proxy.NO_PROXY)
                .addInterceptor(new SessionInterceptor());
        builder.addInterceptor(new EncryptInterceptor());
        if (listener != null) {
            builder.eventListener(listener);
        }
        return builder.build();
    }

    /**
     * Fails every task whose tag equals the given one, comparing with TextUtils.equals so a null
     * tag matches tasks with a null tag. fail cancels the task's Call, sends CancelledException to
     * its subscriber and deletes its temp file. Removal through the iterator is allowed on the
     * ConcurrentHashMap view.
     */
    public void cancelByTag(String tag) {
        Iterator<UploadTask> iterator = tasks.values().iterator();
        while (iterator.hasNext()) {
            UploadTask task = iterator.next();
            if (task != null && TextUtils.equals(tag, task.tag)) {
                task.fail(new CancelledException());
                if (task.call != null) {
                    // Dropping the Call mapping stops eventListener from acting on a task that is
                    // about to be removed.
                    callIds.remove(task.call);
                }
                iterator.remove();
            }
        }
    }

    /**
     * Same as cancelByTag, but index must also equal the task's type field, so only uploads of one
     * kind for one caller are cancelled. All chunks of one chunked upload share tag and type and
     * are cancelled together.
     */
    public void cancelByTagAndIndex(String tag, int index) {
        Iterator<UploadTask> iterator = tasks.values().iterator();
        while (iterator.hasNext()) {
            UploadTask task = iterator.next();
            if (task != null && TextUtils.equals(tag, task.tag)
                    && index == task.type) {
                task.fail(new CancelledException());
                if (task.call != null) {
                    callIds.remove(task.call);
                }
                iterator.remove();
            }
        }
    }

    /**
     * 上传图片
     *
     * @param tag      用于区分调用者
     * @param type     任务类型
     * @param file     文件
     * @param mediaStr 如："image/png", "video/mp4"
     * @param retries  失败重试次数
     * @return UploadState
     */
    public Observable<UploadState> uploadImage(final String tag, final int type,
                                               final File file, final String mediaStr,
                                               final int maxWidth, final int retries) {
        // These checks run before any cancel, so invalid arguments leave earlier uploads of the
        // same tag and type running.
        if (mediaStr == null || file == null || !file.exists()) {
            return Observable.error(new Exception("illegal arguments"));
        }

        // 取消相同tag和type的请求
        cancelByTagAndIndex(tag, type);

        // The JPEG test uses the media string, not the file content: "image/JPEG" lowercases to
        // "image/jpeg" and counts as JPEG, while "image/png" does not.
        final String tempName = mediaStr.toLowerCase();
        boolean isJpg = tempName.endsWith("jpg") || tempName.endsWith("jpeg");
        // Example: type 3 yields "upload_img_3_<current millis>"; the same name is sent as the
        // form part's filename.
        final String filename = String.format("upload_img_%1$s_%2$s", type,
                System.currentTimeMillis());
        // 创建新的文件
        File tmpFile = new File(FilePathUtil.getTmpDir(), filename);
        String filepath = file.getAbsolutePath();
        // Three paths fill tmpFile. Oversized images are scaled to fit maxWidth by maxWidth and
        // re-encoded, and non-JPEG images are re-encoded even when small. JPEG images within
        // bounds are copied byte for byte. The source file is never written to, and only the temp
        // copy is deleted when the task ends.
        if (ImageUtils2.needOptimizeSize(filepath, maxWidth, maxWidth)) {
            Bitmap bitmap = ImageUtils2.compressImage(filepath, maxWidth, maxWidth).bitmap;
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(tmpFile);
            } catch (FileNotFoundException e) {
                MDLog.printErrStackTrace("uploadImage", e);
                return Observable.error(new Exception("read file error"));
            }
            // Quality 100 keeps the re-encoded JPEG as close to the decoded bitmap as the format
            // allows; the stream is closed before the file is read for upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            try {
                fos.close();
            } catch (IOException e) {
                MDLog.printErrStackTrace("uploadImage", e);
                return Observable.error(new Exception("read file error"));
            }
        } else if (!isJpg) {
            Bitmap bitmap = ImageUtils2.compressImage(filepath, maxWidth, maxWidth).bitmap;
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(tmpFile);
            } catch (FileNotFoundException e) {
                MDLog.printErrStackTrace("uploadImage", e);
                return Observable.error(new Exception("read file error"));
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            try {
                fos.close();
            } catch (IOException e) {
                MDLog.printErrStackTrace("uploadImage", e);
                return Observable.error(new Exception("read file error"));
            }
        } else {
            try {
                FileUtils.copyFileChannel(file, tmpFile);
            } catch (IOException e) {
                e.printStackTrace();
                return Observable.error(new Exception("read file error"));
            }
        }
        // The id is taken only after the temp file exists, so the early failures above consume no
        // id and register no task. registerTask must come before postImage, whose setCall and
        // setEmitter do nothing for an id missing from tasks.
        final int taskId = requestCounter.getAndIncrement();
        RequestBody requestBody = RequestBody.create(MediaType.parse(mediaStr), tmpFile);
        // 原始文件流监听
        UploadProgressListener progressListener = new UploadProgressListener(taskId);
        // 注册任务
        registerTask(tag, type, taskId, progressListener, tmpFile);
        // Wraps the file body so that written bytes are reported to progressListener, which emits
        // only after eventListener enables it.
        CountingRequestBody countingRequestBody = new CountingRequestBody(requestBody, progressListener);
        final MultipartBody.Builder builder;
        try {
            // 创建文件请求体
            builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("photo", filename, countingRequestBody);
        } catch (Exception e) {
            return Observable.error(e);
        }
        final MultipartBody multipartBody = builder.build();
        // The returned Observable starts the request only when subscribed; later results and
        // errors reach the subscriber through the task's stored emitter.
        return postImage(taskId, multipartBody, retries);
    }

    /**
     * Splits the file into 1 MiB parts on an io thread and posts each part as its own task on the
     * shared executor. Their states are merged into one stream of summed progress.
     */
    public Observable<UploadState> uploadFileInChunks(final String tag, final int type, final
    String ext, final File file, final String mediaStr, final int retries) {
        if (mediaStr == null || file == null || !file.exists()) {
            return Observable.error(new Exception("illegal arguments"));
        }
        // 取消相同tag和type的请求
        cancelByTagAndIndex(tag, type);

        // One id string shared by every chunk of this file, built from type and the current
        // millis, for example "android_2_<millis>".
        String uuid = String.format("android_%1$s_%2$s", type, System.currentTimeMillis());
        return Observable.just(file)
                .observeOn(Schedulers.io())
                .flatMap(new Function<File, ObservableSource<UploadState>>() {
                    @Override
                    public ObservableSource<UploadState> apply(final File file) {
                        final List<Observable<UploadState>> requestList = new ArrayList<>();
                        // 1 MiB. Worked example: a 2.5 MiB file gives three parts of 1048576,
                        // 1048576 and 524288 bytes at offsets 0, 1048576 and 2097152.
                        final long chunkSize = 1024 * 1024;
                        // Options reach only error reports, through toString; the thread count
                        // recorded here does not size the executor.
                        final UploadOptions options = UploadOptions.Builder.create()
                                .setChunkSize(chunkSize)
                                .setThreadCount(Runtime.getRuntime().availableProcessors())
                                .setFileSize(file.length())
                                .build2();
                        final Pair<Long, List<File>> pair;
                        try {
                            pair = splitFile(file, chunkSize);
                        } catch (IOException e) {
                            e.printStackTrace();
                            CommonUtil.reportError(new UploadException(options.toString(), e));
                            return Observable.error(e);
                        }
                        // Each part gets its own task id, progress listener and task entry, so
                        // cancel and failure handling work per chunk while sharing the caller's
                        // tag and type.
                        for (int i = 0; i < pair.second.size(); i++) {
                            File part = pair.second.get(i);
                            final int taskId = requestCounter.getAndIncrement();
                            RequestBody requestBody = RequestBody.create(MediaType.parse(mediaStr),
                                    part);
                            // 原始文件流监听
                            UploadProgressListener progressListener = new UploadProgressListener(taskId);
                            registerTask(tag, type, taskId, progressListener, part);
                            // 包装完成的Requestbody
                            CountingRequestBody countingRequestBody = new CountingRequestBody(requestBody, progressListener);
                            final MultipartBody.Builder builder;
                            // length is the whole file size from splitFile, and offset is
                            // chunkSize times the index, which matches the byte range
                            // writeFilePart copied for that part.
                            try {
                                // 创建文件请求体
                                builder = new MultipartBody.Builder()
                                        .setType(MultipartBody.FORM)
                                        .addFormDataPart("fileblock", part.getName(), countingRequestBody)
                                        .addFormDataPart("uuid", uuid)
                                        .addFormDataPart("length", String.valueOf(pair.first))
                                        .addFormDataPart("index", String.valueOf(i))
                                        .addFormDataPart("offset", String.valueOf(chunkSize * i));
                            } catch (Exception e) {
                                return Observable.error(e);
                            }
                            if (ext != null) {
                                builder.addFormDataPart("ext", ext);
                            }
                            final MultipartBody multipartBody = builder.build();
                            // subscribeOn moves each chunk's blocking execute onto the pool, so up
                            // to pool-size chunks upload in parallel.
                            requestList.add(postVideo(options, taskId, multipartBody, retries).subscribeOn(Schedulers
                                    .from(getExecutor())));
                        }

                        // combineLatest emits nothing until every chunk has emitted at least once,
                        // then recomputes on each new chunk state. With chunks reporting 1, 1 and
                        // 0.2 MiB sent of 1, 1 and 0.5 MiB, the merged state is 2.2 of 2.5 MiB. An
                        // empty part list from a zero-length file makes it complete without
                        // emitting.
                        return Observable.combineLatest(requestList, new
                                Function<Object[], UploadState>() {
                                    @Override
                                    public UploadState apply(Object[] objects) {
                                        long uploadedSize = 0;
                                        long totalSize = 0;
                                        ChunkUploadBean data = null;
                                        for (Object object : objects) {
                                            if (object instanceof UploadState) {
                                                UploadState state = (UploadState) object;
                                                uploadedSize += state.getUploadedSize();
                                                totalSize += state.getTotalSize();
                                                FileLink fileLink = state.getData();
                                                // A chunk's data is kept only when the server marks
                                                // it finished. If several are finished, the last one
                                                // in array order wins; otherwise data stays null.
                                                if (fileLink instanceof ChunkUploadBean) {
                                                    if (((ChunkUploadBean) fileLink).isFinished()) {
                                                        data = (ChunkUploadBean) fileLink;
                                                    }
                                                }
                                            }
                                        }
                                        return UploadState.UploadStateBuilder.create()
                                                .setUploadedSize(uploadedSize)
                                                .setTotalSize(totalSize)
                                                .setData(data).build();
                                    }
                                });
                    }
                });
    }

    /**
     * First attempt: isRetry is false, so subscribing stores the caller's emitter on the task.
     */
    private Observable<UploadState> postImage(final int taskId, final MultipartBody body, final int retries) {
        return postImage(taskId, body, retries, false);
    }

    /**
     * Builds the POST to the pics endpoint under the zao.base_url system property, then enqueues
     * it asynchronously when subscribed. Each retry calls this again with retries minus one and
     * isRetry true, which creates a new Call under the same task id.
     */
    private Observable<UploadState> postImage(final int taskId, final MultipartBody body,
                                              final int retries, final boolean isRetry) {
        Request request = new Request.Builder()
                .url(System.getProperty("zao.base_url", "https://upload.example") + "/v1/upload/content/pics")
                .post(body)
                .build();
        // 获取即将上传的body大小
        long totalSize;
        try {
            if (request.body() != null) {
                // The multipart length is read before sending so the final success state can
                // report it as both total and uploaded size.
                totalSize = body.contentLength();
            } else {
                totalSize = -1;
            }
        } catch (IOException e) {
            MDLog.printErrStackTrace("uploadImage", e);
            CommonUtil.reportError(new UploadException(e.getMessage(), e));
            return Observable.error(e);
        }
        // A new client and Call for each attempt. setCall stores the Call on the task and cancels
        // any different earlier Call held there.
        final OkHttpClient uploadClient = createClient(eventListener);
        final Call httpCall = uploadClient.newCall(request);
        callIds.put(httpCall, taskId);
        setCall(taskId, httpCall);
        final long finalTotalSize = totalSize;
        final Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled Call was ended by a cancel method or failTask, which already
                // reported to the subscriber, so nothing more is done.
                if (call.isCanceled()) {
                    return;
                }
                // With retries 2, the attempts run with 2, 1 and 0 left; only the third failure
                // reaches failTask and the error report.
                if (retries > 0) {
                    // The old Call's mapping is removed before the retry registers its own, so
                    // eventListener does not match the finished Call.
                    callIds.remove(httpCall);
                    postImage(taskId, body, retries - 1, true).subscribe();
                } else {
                    failTask(taskId, e);
                    CommonUtil.reportError(new UploadException(e.getMessage(), e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                // A non-2xx status, 204/205 or a missing body all take the same retry-or-fail path
                // as a network failure.
                Exception error = checkResponse(response);
                if (error != null) {
                    if (retries > 0) {
                        callIds.remove(httpCall);
                        postImage(taskId, body, retries - 1, true).subscribe();
                    } else {
                        failTask(taskId, error);
                        CommonUtil.reportError(new UploadException(error.getMessage(), error));
                    }
                    return;
                }
                Gson gson = new Gson();
                Type dataType = new TypeToken<ApiResult<PhotoUploadBean>>() {
                }.getType();
                TypeAdapter<ApiResult<PhotoUploadBean>> typeAdapter =
                        (TypeAdapter<ApiResult<PhotoUploadBean>>) gson.getAdapter(TypeToken.get(dataType));
                GsonConverterFactory factory = GsonConverterFactory.create();
                GsonResponseBodyConverter<ApiResult<PhotoUploadBean>> gsonResponseBodyConverter =
                        factory.new
                                GsonResponseBodyConverter<>(gson, dataType, typeAdapter);
                try {
                    // checkResponse already rejected a null body, so the body is present here.
                    assert responseBody != null;
                    // Parses the body as ApiResult of PhotoUploadBean with a converter built from
                    // the same Gson and type. An unsuccessful result is retried. Once retries run
                    // out, it fails as an ApiException carrying the server code, message and
                    // dialog.
                    ApiResult<PhotoUploadBean> apiResult = gsonResponseBodyConverter.convert(responseBody);
                    if (apiResult == null || !apiResult.isSuccess()) {
                        if (retries > 0) {
                            callIds.remove(httpCall);
                            postImage(taskId, body, retries - 1, true).subscribe();
                        } else {
                            Exception exp = apiResult == null ? new Exception("invalid response") :
                                    new ApiException(apiResult.getCode(), apiResult.getMessage(), apiResult.getDialog(), null);
                            failTask(taskId, exp);
                            CommonUtil.reportError(new UploadException(exp.getMessage(), exp));
                        }
                    } else {
                        PhotoUploadBean photoUploadBean = apiResult.getData();
                        UploadState uploadState =
                                UploadState.UploadStateBuilder.create()
                                        .setTotalSize(finalTotalSize)
                                        .setUploadedSize(finalTotalSize)
                                        .setCancelled(true)
                                        .setData(photoUploadBean)
                                        .build();
                        // The final state is emitted before completeTask, because completeTask
                        // removes the task and its emitter can no longer be reached afterwards.
                        emitResult(taskId, uploadState);
                        completeTask(taskId, true);
                    }
                } catch (Exception e) {
                    if (retries > 0) {
                        callIds.remove(httpCall);
                        postImage(taskId, body, retries - 1, true).subscribe();
                    } else {
                        failTask(taskId, e);
                        CommonUtil.reportError(new UploadException(e.getMessage(), e));
                    }
                    // Checked exceptions are rethrown to OkHttp after the task has been retried or
                    // failed; runtime exceptions stop here.
                    if (!(e instanceof RuntimeException)) {
                        throw e;
                    }
                }
            }
        };
        // Subscribing only enqueues the Call; the callback drives every later emission through the
        // task's stored emitter.
        return Observable.create(new ObservableOnSubscribe<UploadState>() {
            @Override
            public void subscribe(ObservableEmitter<UploadState> emitter) {
                if (!isRetry) {
                    // 重试时沿用原有的emitter
                    setEmitter(taskId, emitter);
                }
                httpCall.enqueue(callback);
            }
        });
    }

    private Observable<UploadState> postVideo(final UploadOptions options, final int taskId, final
    MultipartBody body, final int retries) {
        return postVideo(options, taskId, body, retries, false);
    }

    /**
     * Chunk counterpart of postImage, posting to the video endpoint, but run synchronously with
     * execute on the subscribing thread, which subscribeOn makes a pool thread. A retry subscribes
     * the new attempt on the current thread, so it runs inline before this subscribe returns.
     */
    private Observable<UploadState> postVideo(final UploadOptions options, final int taskId, final
    MultipartBody body, final int retries, final boolean isRetry) {
        Request request = new Request.Builder()
                .url(System.getProperty("zao.base_url", "https://upload.example") + "/v1/upload/content/video")
                .post(body)
                .build();
        // 获取即将上传的body大小
        long totalSize;
        try {
            if (request.body() != null) {
                totalSize = body.contentLength();
            } else {
                totalSize = -1;
            }
        } catch (IOException e) {
            MDLog.printErrStackTrace("uploadImage", e);
            CommonUtil.reportError(new UploadException(options.toString(), e));
            return Observable.error(e);
        }
        final OkHttpClient uploadClient = createClient(eventListener);
        final Call httpCall = uploadClient.newCall(request);
        callIds.put(httpCall, taskId);
        setCall(taskId, httpCall);
        final long finalTotalSize = totalSize;
        return Observable.create(new ObservableOnSubscribe<UploadState>() {
            @Override
            public void subscribe(ObservableEmitter<UploadState> emitter) {
                if (!isRetry) {
                    setEmitter(taskId, emitter);
                }
                try {
                    // Blocks until the response arrives; the retry-or-fail rules match postImage,
                    // with the options JSON as the reported message.
                    Response response = httpCall.execute();
                    ResponseBody responseBody = response.body();
                    Exception error = checkResponse(response);
                    if (error != null) {
                        if (retries > 0) {
                            callIds.remove(httpCall);
                            postVideo(options, taskId, body, retries - 1, true).subscribe();
                        } else {
                            failTask(taskId, error);
                            CommonUtil.reportError(new UploadException(options.toString(), error));
                        }
                        return;
                    }
                    Gson gson = new Gson();
                    Type dataType = new TypeToken<ApiResult<ChunkUploadBean>>() {
                    }.getType();
                    TypeAdapter<ApiResult<ChunkUploadBean>> typeAdapter =
                            (TypeAdapter<ApiResult<ChunkUploadBean>>) gson.getAdapter(TypeToken.get(dataType));
                    GsonConverterFactory factory = GsonConverterFactory.create();
                    GsonResponseBodyConverter<ApiResult<ChunkUploadBean>> gsonResponseBodyConverter =
                            factory.new
                                    GsonResponseBodyConverter<>(gson, dataType, typeAdapter);
                    try {
                        assert responseBody != null;
                        ApiResult<ChunkUploadBean> photoUploadBeanApiResult = gsonResponseBodyConverter.convert(responseBody);
                        if (photoUploadBeanApiResult == null || !photoUploadBeanApiResult.isSuccess()) {
                            if (retries > 0) {
                                callIds.remove(httpCall);
                                postVideo(options, taskId, body, retries - 1, true).subscribe();
                            } else {
                                Exception exp = photoUploadBeanApiResult == null ? new Exception("invalid response") :
                                        new ApiException(photoUploadBeanApiResult.getCode(), photoUploadBeanApiResult.getMessage(), photoUploadBeanApiResult.getDialog(), null);
                                failTask(taskId, exp);
                                CommonUtil.reportError(new UploadException(options.toString(), exp));
                            }
                        } else {
                            ChunkUploadBean data = photoUploadBeanApiResult.getData();
                            UploadState uploadState =
                                    UploadState.UploadStateBuilder.create()
                                            .setTotalSize(finalTotalSize)
                                            .setUploadedSize(finalTotalSize)
                                            .setCancelled(true)
                                            .setData(data)
                                            .build();
                            emitResult(taskId, uploadState);
                            // When the response has no data or an empty URL, completeTask(false)
                            // removes the task and deletes the part file without calling
                            // onComplete. Only a chunk whose response carries a URL completes its
                            // own stream.
                            if (data == null || TextUtils.isEmpty(data.getUrl())) {
                                completeTask(taskId, false);
                            } else {
                                completeTask(taskId, true);
                            }
                        }
                    } catch (Exception e) {
                        if (retries > 0) {
                            callIds.remove(httpCall);
                            postVideo(options, taskId, body, retries - 1, true).subscribe();
                        } else {
                            failTask(taskId, e);
                            CommonUtil.reportError(new UploadException(options.toString(), e));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A cancelled Call was ended by a cancel method or failTask, which already
                    // reported to the subscriber.
                    if (httpCall.isCanceled()) {
                        return;
                    }
                    if (retries > 0) {
                        callIds.remove(httpCall);
                        postVideo(options, taskId, body, retries - 1, true).subscribe();
                    } else {
                        failTask(taskId, e);
                        CommonUtil.reportError(new UploadException(options.toString(), e));
                    }
                }
            }
        });
    }

    // 检查是否存在响应错误
    private Exception checkResponse(Response response) {
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return new Exception("unknown error");
        }
        // Returns null only for a 2xx code other than 204 and 205 with a body present. On the
        // code-based error paths the body is closed here, since callers return without reading it.
        // Example: 404 yields an Exception whose message is "404".
        int code = response.code();
        if (code < 200 || code >= 300) {
            responseBody.close();
            return new Exception(String.valueOf(code));
        }
        // 204 and 205 carry no content, so there is nothing to parse.
        if (code == 204 || code == 205) {
            responseBody.close();
            return new Exception("invalid response");
        }
        return null;
    }

    // 任务失败
    private void failTask(int taskId, Exception exp) {
        // If the task is already gone, nothing is sent and the removal does nothing. Otherwise the
        // Call is cancelled and the error sent before the entry is removed.
        UploadTask task = tasks.get(taskId);
        if (task != null) {
            task.fail(exp);
            if (task.call != null) {
                callIds.remove(task.call);
            }
        }
        tasks.remove(taskId);
    }

    // 发送任务结果
    private boolean emitResult(int taskId, UploadState uploadState) {
        // Emits only while the emitter exists and is not disposed; a disposed subscriber means the
        // state is dropped.
        UploadTask task = tasks.get(taskId);
        ObservableEmitter<UploadState> emitter = null;
        if (task != null) {
            emitter = task.emitter;
            if (emitter != null && !emitter.isDisposed()) {
                emitter.onNext(uploadState);
            }
        }
        return !(emitter == null || emitter.isDisposed());
    }

    // 任务完成
    private boolean completeTask(int taskId, boolean isSuccess) {
        // The task's complete runs onComplete only on success, but the temp file is deleted and
        // the task removed either way.
        UploadTask task = tasks.get(taskId);
        if (task != null) {
            task.complete(isSuccess);
            if (task.call != null) {
                callIds.remove(task.call);
            }
        }
        tasks.remove(taskId);
        return task != null;
    }

    // 将文件分块，返回Pair(文件大小，分块数组)
    private Pair<Long, List<File>> splitFile(File file, long chunkSize) throws IOException {
        // Steps from offset 0 in chunkSize increments and clamps the last end to the file size, so
        // the final part may be shorter; a zero-length file yields an empty list.
        synchronized (file.getAbsolutePath()) {
            long fileSize;
            List<File> list = new ArrayList<>();
            try (RandomAccessFile randomAccess = new RandomAccessFile(file, "r")) {
                // Size is read once, at split time; every chunk sends this value as length.
                fileSize = randomAccess.length();
                long offset = 0;
                long end;
                int i = 0;
                while (offset < fileSize) {
                    end = offset + chunkSize;
                    File tmp = writeFilePart(file, i, offset, Math.min(end, fileSize));
                    list.add(tmp);
                    offset = end;
                    i++;
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            return new Pair<>(fileSize, list);
        }
    }

    // 将文件分块重新写入创建的文件中，并返回
    private File writeFilePart(File file, int partIndex, long start, long end) throws IOException {
        synchronized (file.getAbsolutePath()) {
            // Part names combine the MD5 of the source path, the part index and the current
            // millis, so the parts of one split differ by index.
            String tmpName = String.format("upload_part_%1$s_%2$s_%3$s", Md5Utils.md5(file.getAbsolutePath()), partIndex, System.currentTimeMillis());
            File dir = FilePathUtil.getTmpDir();
            File filePart = new File(dir, tmpName);
            try (RandomAccessFile sourceAccess = new RandomAccessFile(file, "r");
                 RandomAccessFile partAccess = new RandomAccessFile(filePart, "rw")) {
                byte[] buf = new byte[1024];
                int len;
                int readed = 0;
                // Copies the range from start up to end: reads 1024-byte blocks and trims each
                // write so the total never exceeds end minus start. Example: start 2097152, end
                // 2621440 writes 524288 bytes. Once the limit is reached, further reads write zero
                // bytes until the pointer passes end or the file ends.
                sourceAccess.seek(start);
                while (sourceAccess.getFilePointer() <= end) {
                    len = sourceAccess.read(buf);
                    if (len == -1) {
                        break;
                    }
                    // 获取最终要写的长度
                    len = Math.min(len, (int) (end - start - readed));
                    // 累加这次读的长度到总量
                    readed += len;
                    partAccess.write(buf, 0, len);
                }

            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            return filePart;
        }
    }

    /**
     * A new task replaces any entry under the same id; requestCounter ids do not repeat within the
     * process.
     */
    private void registerTask(String tag, int type, int taskId, UploadProgressListener
            progressListener, File file) {
        tasks.put(taskId, new UploadTask(tag, type, taskId, progressListener, file));
    }

    /**
     * If a different emitter is already attached, it is ended with a "duplicate" error before the
     * new one takes over, so one subscriber receives results per task id.
     */
    private void setEmitter(int taskId, ObservableEmitter<UploadState> emitter) {
        UploadTask uploadTask = tasks.get(taskId);
        if (uploadTask != null) {
            if (uploadTask.emitter != null && uploadTask.emitter != emitter) {
                uploadTask.emitter.onError(new Exception("duplicate"));
            }
            uploadTask.emitter = emitter;
        }
    }

    /**
     * Keeps only the newest Call on the task and cancels a different earlier one, so cancel and
     * fail reach the attempt actually in flight.
     */
    private void setCall(int taskId, Call call) {
        UploadTask uploadTask = tasks.get(taskId);
        if (uploadTask != null) {
            if (uploadTask.call != null && uploadTask.call != call) {
                uploadTask.call.cancel();
            }
            uploadTask.call = call;
        }
    }

    /**
     * Sent to a subscriber whose upload was cancelled by tag, which lets callers tell cancellation
     * from failure.
     */
    public static final class CancelledException extends Exception {
    }

    /**
     * Bridges CountingRequestBody progress to the task's subscriber. The cancelled flag starts
     * false and is set by cancel(), which eventListener calls when the body starts sending.
     */
    static final class UploadProgressListener implements CountingRequestBody.ProgressListener {
        private int requestId;
        private boolean cancelled;

        UploadProgressListener(int taskId) {
            this.requestId = taskId;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void onProgress(long bytesWritten, long contentLength) {
            // Until that flag is set, no progress is emitted.
            if (!cancelled) {
                return;
            }

            // The task is looked up through the singleton on every callback, so progress arriving
            // after the task is removed is dropped.
            UploadTask task = UploadManager.getInstance().tasks.get(requestId);
            ObservableEmitter<UploadState> emitter = null;
            if (task != null) {
                emitter = task.emitter;
            }
            if (emitter != null && !emitter.isDisposed()) {
                emitter.onNext(UploadState.UploadStateBuilder.create()
                        .setUploadedSize(bytesWritten)
                        .setTotalSize(contentLength)
                        .build());
            }
        }
    }

    /**
     * Per-upload record holding the caller's tag and type used for cancellation and the temp file
     * to delete. It also holds the current Call and emitter, which setCall and setEmitter replace
     * across retries.
     */
    private static final class UploadTask {
        private String tag;
        private int type;
        private int taskId;
        private UploadProgressListener progressListener;
        private ObservableEmitter<UploadState> emitter;
        private File file;
        private Call call;

        private UploadTask(String tag, int type, int taskId, UploadProgressListener progressListener, File file) {
            this.tag = tag;
            this.type = type;
            this.taskId = taskId;
            this.progressListener = progressListener;
            this.file = file;
        }

        /**
         * Cancels the Call first, so a later failure callback sees isCanceled and returns; then it
         * errors the subscriber and deletes the temp file.
         */
        private void fail(Exception exp) {
            if (call != null) {
                call.cancel();
            }
            if (emitter != null) {
                emitter.onError(exp);
            }
            if (file != null && file.exists()) {
                file.delete();
            }
        }

        /**
         * Completion is signalled only on success; the temp file is deleted either way.
         */
        private void complete(boolean isSuccess) {
            if (emitter != null && isSuccess) {
                emitter.onComplete();
            }
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Chunked-upload settings, serialized to JSON by toString for error reports.
     */
    private static final class UploadOptions {
        private long fileSize;
        private long chunkSize;
        private int threadCount;

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }

        public static final class Builder {
            private long fileSize;
            private long chunkSize;
            private int threadCount;

            private Builder() {
            }

            public static Builder create() {
                return new Builder();
            }

            public Builder setFileSize(long fileSize) {
                this.fileSize = fileSize;
                return this;
            }

            public Builder setChunkSize(long chunkSize) {
                this.chunkSize = chunkSize;
                return this;
            }

            public Builder setThreadCount(int threadCount) {
                this.threadCount = threadCount;
                return this;
            }

            /**
             * Copies the three builder values into a new UploadOptions; values never set stay 0.
             */
            public UploadOptions build2() {
                UploadOptions options = new UploadOptions();
                options.threadCount = this.threadCount;
                options.chunkSize = this.chunkSize;
                options.fileSize = this.fileSize;
                return options;
            }
        }
    }

    /**
     * Wraps an upload error with a message for CommonUtil.reportError and keeps the original
     * exception as its cause.
     */
    private static final class UploadException extends Exception {
        private UploadException(String message, Exception exp) {
            super(message, exp);
        }
    }
}
