/*
 * Turns a custom link into an APK download handed to the system DownloadManager.
 * startDownloadFromLink reads the link's url query parameter, accepts it only when that URL's
 * scheme is https, and passes it to enqueueDownload, which builds and enqueues the request;
 * isApkDownloadLink lets callers check the link prefix before calling it.
 */
package com.tellavo.zao.common;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.R;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.util.toast.Toaster;

public class ApkDownloader {
    // 下载zao.apk
    public static void enqueueDownload(String url) {
        DownloadManager downloadManager = (DownloadManager) AppDirs.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        request.setTitle(AppDirs.getApplication().getResources().getString(R.string.app_name));

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        request.setAllowedOverRoaming(false);

        request.setMimeType("application/vnd.android.package-archive");

        request.allowScanningByMediaScanner();

        request.setVisibleInDownloadsUi(true);

        // The file name is fixed, so every call targets the same name in the public Downloads
        // directory.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "ZAO.apk");

        downloadManager.enqueue(request);

    }

    public static boolean isApkDownloadLink(String link) {
        return link != null && link.startsWith("zaoapkdl");
    }

    public static void startDownloadFromLink(String link) {
        try {
            Uri uri = Uri.parse(link);
            String url = uri.getQueryParameter("url");
            // A missing or empty url parameter, or any scheme other than https (for example an
            // http address), does nothing and shows no toast.
            if (!TextUtils.isEmpty(url) && "https".equalsIgnoreCase(Uri.parse(url).getScheme())) {
                enqueueDownload(url);
                Toaster.show("正在下载...");
            }
        } catch (Exception e) {
            // Parse or enqueue failures are only logged, so the caller gets no sign that the
            // download did not start.
            MDLog.printErrStackTrace("ZAO", e);
        }
    }
}
