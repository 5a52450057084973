/*
 * Builds preconfigured OkHttp client builders, returned unbuilt so callers can add more settings.
 * The plain and signing builders both use a 30-second read timeout and log full request and
 * response bodies to MDLog under ZAO-HTTP. The signing builder also bypasses any proxy and adds
 * SessionInterceptor.
 */
package com.tellavo.zao.http;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.http.progress.ProgressInterceptor;
import com.tellavo.zao.http.progress.ProgressListener;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClientFactory {
    public static OkHttpClient.Builder newClientBuilder() {
        return new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        MDLog.d("ZAO-HTTP", message);
                    }
                }).setLevel(HttpLoggingInterceptor.Level.BODY));
    }

    /**
     * The logger is added before SessionInterceptor, so it runs outermost and logs each request
     * before the session fields are added.
     */
    public static OkHttpClient.Builder newSigningClientBuilder() {
        return new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .proxy(Proxy.NO_PROXY)
                .addInterceptor(new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        MDLog.d("ZAO-HTTP", message);
                    }
                }).setLevel(HttpLoggingInterceptor.Level.BODY))
                .addInterceptor(new SessionInterceptor());
    }

    /**
     * No logger or read timeout is set here, so OkHttp defaults apply; each builder gets its own
     * ProgressListener.
     */
    public static OkHttpClient.Builder newProgressClientBuilder() {
        return new OkHttpClient.Builder()
                .proxy(Proxy.NO_PROXY)
                .addInterceptor(new ProgressInterceptor(null, new ProgressListener()));
    }
}
