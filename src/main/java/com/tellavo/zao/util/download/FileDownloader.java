/*
 * Streams a file download through the Retrofit call from DownloadApi. The call is created and
 * returned at once, and onStart is posted to the main thread. The blocking execute() and the copy
 * then run on a Scheduler thread, and every listener callback is posted back through
 * MainThreadExecutor. Canceling the returned call makes execute() or the read fail, which ends in
 * onError("canceled").
 */
package com.tellavo.zao.util.download;

import com.mm.util.thread.MainThreadExecutor;
import com.mm.util.thread.Scheduler;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.DownloadApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Downloads a URL to a local file on a background thread, reporting start, percent progress and
 * the result to the listener on the main thread. Cancel through the returned call.
 */
public class FileDownloader {

    public static Call<ResponseBody> download(String url, String localPath, DownloadListener listener) {
        final Call<ResponseBody> call = ApiClient.createService(DownloadApi.class).downloadFileStreamed(url);
        MainThreadExecutor.post(listener::onStart);
        Scheduler.execute(2, () -> {
            File file = new File(localPath);
            try {
                Response<ResponseBody> response = call.execute();
                ResponseBody body = response.body();
                // A non-2xx reply or a null body goes to the catch block, so it is reported like
                // any I/O error and the partial file is removed.
                if (!response.isSuccessful() || body == null) {
                    throw new Exception("download failed: " + response.code());
                }
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                long total = body.contentLength();
                long done = 0;
                int lastPercent = -1;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        // contentLength() is -1 when the length is unknown, so progress is skipped
                        // and only success or error is reported.
                        if (total > 0) {
                            final int percent = (int) (done * 100 / total);
                            // Posting only when the whole percent changes caps progress callbacks
                            // at 101; for example, 1,000,000 of 2,000,000 bytes gives 50.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                MainThreadExecutor.post(() -> listener.onProgress(percent));
                            }
                        }
                    }
                }
                MainThreadExecutor.post(() -> listener.onSuccess(file.getAbsolutePath()));
            } catch (Exception e) {
                // Deletes whatever was written, so a failed or canceled download leaves no
                // truncated file.
                file.delete();
                final String message = call.isCanceled() ? "canceled" : String.valueOf(e.getMessage());
                MainThreadExecutor.post(() -> listener.onError(message));
            }
        });
        return call;
    }
}
