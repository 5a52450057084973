/*
 * Rewrites every non-GET request as a POST with account and device fields, an appended fr query
 * parameter, a replaced User-Agent and an optional SESSIONID cookie. The push fields are static
 * and set from outside, so every instance and thread reads the same values on each intercept. A
 * multipart body is rebuilt as form-multipart with its old parts first. Any other body becomes a
 * url-encoded form with the added fields first, followed by the old fields only when the body was
 * a FormBody.
 */
package com.tellavo.zao.http;

import android.os.Build;
import android.text.TextUtils;

import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.util.NetworkUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SessionInterceptor implements Interceptor {

    /**
     * A null or empty value adds no push_data part to a multipart body, but in a form body only
     * null is skipped.
     */
    private static String pushData;

    private static String pushTaskId;


    public static void setPushData(String pushData) {
        SessionInterceptor.pushData = pushData;
    }

    public static void setPushTaskId(String pushTaskId) {
        SessionInterceptor.pushTaskId = pushTaskId;
    }

    public static String getPushTaskId() {
        return pushTaskId;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldReq = chain.request();
        oldReq.url();
        // GET requests pass through untouched: no added fields, no fr parameter, no cookie.
        if ("GET".equals(oldReq.method())) {
            return chain.proceed(oldReq);
        }
        RequestBody body = oldReq.body();
        RequestBody newBody;
        if (body instanceof MultipartBody) {
            // 获取旧的请求体的分块内容
            List<MultipartBody.Part> oldParts = ((MultipartBody) body).parts();

            // 创建一个新的 MultipartBody.Builder
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // 将旧的分块内容添加到新的请求体中
            for (MultipartBody.Part part : oldParts) {
                // The old parts keep their order and come before the added fields.
                multipartBuilder.addPart(part);
            }
            String token;
            // The hotfix check endpoint, matched on the exact encoded path, gets a fixed token
            // instead of the account token.
            if (TextUtils.equals("/v1/config/hotfix/check", oldReq.url().encodedPath())) {
                token = "HOTFIX_TOKEN_PLACEHOLDER";
            } else {
                token = AccountManager.getInstance().getToken();
            }

            // 添加自定义的 form data
            String userId = AccountManager.getInstance().getRefreshToken();
            if (userId != null) {
                // _uid_ comes from getRefreshToken and is left out when that is null.
                multipartBuilder.addFormDataPart("_uid_", userId);
            }
            multipartBuilder.addFormDataPart("token", token)
                    .addFormDataPart("_net_", NetworkUtils.getNetworkType())
                    .addFormDataPart("_dname_", Build.DEVICE);
            if (!TextUtils.isEmpty(pushData)) {
                multipartBuilder.addFormDataPart("push_data", pushData);
            }

            if (!TextUtils.isEmpty(pushTaskId)) {
                multipartBuilder.addFormDataPart("push_task_id", pushTaskId);
            }
            // 构建新的 MultipartBody
            newBody = multipartBuilder.build();
        } else {
            String token;
            if (TextUtils.equals("/v1/config/hotfix/check", oldReq.url().encodedPath())) {
                token = "HOTFIX_TOKEN_PLACEHOLDER";
            } else {
                token = AccountManager.getInstance().getToken();
            }
            String userId = AccountManager.getInstance().getRefreshToken();
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            if (userId != null) {
                formBodyBuilder.add("_uid_", userId);
            }
            formBodyBuilder.add("token", token)
                    .add("_net_", NetworkUtils.getNetworkType())
                    .add("_dname_", Build.DEVICE);
            // Only null is checked here, so an empty pushData still adds an empty push_data field.
            if (pushData != null) {
                formBodyBuilder.add("push_data", pushData);
            }
            // The original form fields are appended after the added ones; a null body or a body of
            // any other type contributes nothing.
            if (body instanceof FormBody) {
                FormBody formBody = (FormBody) body;
                for (int i = 0; i < formBody.size(); i++) {
                    formBodyBuilder.add(formBody.name(i), formBody.value(i));
                }
            }
            newBody = formBodyBuilder.build();
        }
        // The cookie takes the nickname value, falling back to the avatar value when the nickname
        // is empty or the URL contains account/exchange/index.
        String sessionId = AccountManager.getInstance().getNickname();
        if (TextUtils.isEmpty(sessionId) || isExchangeUrl(oldReq.url().toString())){
            sessionId = AccountManager.getInstance().getAvatar();
        }
        String fr = AccountManager.getInstance().getUserId();
        // post(newBody) forces the method to POST, so for example a PUT is sent as a POST.
        Request newReq = oldReq.newBuilder()
                .url(addFrParam(oldReq.url(), fr))
                .removeHeader("User-Agent")
                .addHeader("User-Agent", AccountManager.getInstance().getPhone())
                .post(newBody)
                .build();
        // The header is added, not set, so any Cookie header already on the request stays
        // alongside this one.
        if (!TextUtils.isEmpty(sessionId)) {
            newReq = newReq.newBuilder().addHeader("Cookie", "SESSIONID="+ sessionId).build();
        }
        return chain.proceed(newReq);
    }

    /**
     * Appends fr after any existing query without removing an earlier fr, and treats the value as
     * already encoded.
     */
    private HttpUrl addFrParam(HttpUrl url, String fr) {
        HttpUrl.Builder builder = url.newBuilder();
        builder.addEncodedQueryParameter("fr", fr);
        return builder.build();
    }

    private boolean isExchangeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.contains("account/exchange/index");
    }
}
