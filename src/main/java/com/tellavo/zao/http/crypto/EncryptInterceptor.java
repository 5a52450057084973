/*
 * Replaces the fields of outgoing POST bodies with one AES-encrypted mzip field, sent alongside
 * _uid_ and the random iv. encryptRequest encrypts a FormBody's encoded text directly. For a
 * MultipartBody it reads the text parts by reflection into a name=value string, encrypts that, and
 * re-attaches the binary parts unchanged. Reflection handles for Part's fields are cached in
 * static volatile fields. When nothing is encrypted, the original request is sent and the skip is
 * logged and reported to Rifle.
 */
package com.tellavo.zao.http.crypto;

import android.text.TextUtils;

import base.device.core.info.DeviceInfo;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.account.AccountManager;
import com.mm.rifle.Rifle;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.ByteString;

public class EncryptInterceptor implements Interceptor {

    /**
     * These are shared by all threads; volatile lets threads that skip the lock see a fully set
     * Field.
     */
    private static volatile Field bodyField;
    private static volatile Field headersField;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request request;
        // An IOException from reflection or body reading is logged and rethrown, so the call fails
        // instead of proceeding.
        try {
            request = encryptRequest(original);
        } catch (IOException e) {
            MDLog.printErrStackTrace("ZAO-HTTP", e);
            throw e;
        }
        return chain.proceed(request);
    }

    private Request encryptRequest(Request request) throws IOException {
        String salt = DeviceInfo.getSalt();
        // Only POST is encrypted; other methods go through unchanged and unreported.
        if (TextUtils.equals("POST", request.method())) {
            String phone = AccountManager.getInstance().getPhone();
            String deviceId = AccountManager.getInstance().getRefreshToken();
            // A null device id is reported and replaced with "unknown", which then feeds both the
            // key and the _uid_ field.
            if (deviceId == null) {
                MDLog.e("ZAO-HTTP", "device id is null");
                Rifle.reportException(new IllegalStateException("device id is null"));
                deviceId = "unknown";
            }
            Request.Builder builder = request.newBuilder();
            RequestBody body = request.body();
            if (body instanceof FormBody) {
                builder.addHeader("Uuid-Device", deviceId);
                // For a form this is the encoded text, e.g. a=1&b=2, encrypted whole; an empty
                // body falls through to the skip report.
                String text = readBody(request);
                if (!TextUtils.isEmpty(text)) {
                    String iv = CryptoUtils.randomString(16);
                    // The key input is device id, phone, salt and iv concatenated in that order,
                    // so changing the order or any part changes the key. The fresh iv per request
                    // also makes each key input distinct.
                    String encrypted = CryptoUtils.encrypt(text, AesKeyDeriver.deriveKey(deviceId + phone + salt + iv), iv);
                    FormBody.Builder encryptedFormBodyBuilder = new FormBody.Builder();
                    // The new form holds only mzip, _uid_ and iv; the original fields survive only
                    // inside the ciphertext.
                    encryptedFormBodyBuilder.add("mzip", encrypted);
                    encryptedFormBodyBuilder.add("_uid_", deviceId);
                    encryptedFormBodyBuilder.add("iv", iv);
                    builder.post(encryptedFormBodyBuilder.build());
                    return builder.build();
                }
            } else if (body instanceof MultipartBody) {
                builder.addHeader("Uuid-Device", deviceId);
                MultipartBody multipartBody = (MultipartBody) body;
                // The original boundary and multipart type are kept for the rebuilt body.
                MultipartBody.Builder encryptedMultipartBodyBuilder = new MultipartBody.Builder(multipartBody.boundary());
                encryptedMultipartBodyBuilder.setType(multipartBody.type());
                List<MultipartBody.Part> parts = multipartBody.parts();
                List<MultipartBody.Part> binaries = new ArrayList<>();
                HashMap<String, String> formDataMap = new HashMap<>();
                for (MultipartBody.Part part : parts) {
                    // Binary parts are set aside unread and re-added after the encrypted fields.
                    if (isBinaryPart(part)) {
                        binaries.add(part);
                    } else {
                        RequestBody partBody = getPartBody(part);
                        Headers headers = getPartHeaders(part);
                        // For example, form-data; name="title" yields title. The greedy leading .*
                        // makes the last name= win, so a filename= attribute would be picked over
                        // name=.
                        String name = headers.get("Content-Disposition").replaceFirst("(?i)^.*name=\"?([^\"]+)\"?.*$", "$1");

                        // Anonymous request bodies keep their content in a synthetic field ending in "$content"
                        for (Field field : partBody.getClass().getDeclaredFields()) {
                            // A part name seen twice overwrites its earlier entry in formDataMap,
                            // so only the last value is encrypted.
                            if (field.toString().endsWith("$content")) {
                                field.setAccessible(true);
                                String str = null;
                                try {
                                    Object content = field.get(partBody);
                                    if (content instanceof ByteString) {
                                        str = ((ByteString)content).utf8();
                                    } else if (content instanceof byte[]) {
                                        str = new String((byte[])content);
                                    } else if (content instanceof Number) {
                                        str = content.toString();
                                    }
                                } catch (Exception e) {
                                    throw new IOException(e);
                                }
                                // Content of any other type leaves str null and aborts the request
                                // with an IOException.
                                if (str == null) {
                                    throw new IOException("content is null");
                                }
                                formDataMap.put(name, str);
                            }
                        }
                    }
                }
                // Field order follows HashMap iteration, not part order, and the values are joined
                // without URL encoding.
                String text = buildQueryString(formDataMap);
                // With no text parts the string is empty, and the request falls through to the
                // skip report with the original body.
                if (!TextUtils.isEmpty(text)) {
                    String iv = CryptoUtils.randomString(16);
                    encryptedMultipartBodyBuilder.addFormDataPart("mzip", CryptoUtils.encrypt(text, AesKeyDeriver.deriveKey(deviceId + phone + salt + iv), iv));
                    encryptedMultipartBodyBuilder.addFormDataPart("_uid_", deviceId);
                    encryptedMultipartBodyBuilder.addFormDataPart("iv", iv);
                    // Binary parts follow mzip, _uid_ and iv, keeping their relative order.
                    for (MultipartBody.Part part: binaries) {
                        encryptedMultipartBodyBuilder.addPart(part);
                    }
                    return builder.post(encryptedMultipartBodyBuilder.build()).build();
                }
            }
            MDLog.e("ZAO-HTTP", "skip encrypt");
            Rifle.reportException(new IllegalStateException("skip encrypt"));
        }
        return request;
    }

    /**
     * The media type string is matched exactly against the listed types. An unlisted one, e.g.
     * image/png with a charset parameter, falls to the reflective check below; a missing type
     * counts as text.
     */
    private boolean isBinaryPart(MultipartBody.Part part) throws IOException  {
        RequestBody body = getPartBody(part);
        MediaType mediaType = body.contentType();
        if (mediaType == null) {
            return false;
        }
        switch (mediaType.toString()) {
            case "image/png":
            case "image/jpg":
            case "image/jpeg":
            case "audio/mpeg":
            case "video/mp4":
            case "image/gif":
            case "application/octet-stream":
                return true;

            case "text/html":
            case "text/xml":
            case "text/plain":
            case "application/json":
            case "application/json; charset=UTF-8":
            case "text/plain; charset=utf-8":
                return false;

            default:
                break;
        }
        // Uses the second field declared by the body's class; the part counts as binary only when
        // that field's declared type is File.
        Field field = body.getClass().getDeclaredFields()[1];
        field.setAccessible(true);

        return field.getType().equals(File.class);
    }

    /**
     * Reads Part's private body field. If Part has no field by that name, the NoSuchFieldException
     * becomes an IOException, which intercept rethrows.
     */
    private RequestBody getPartBody(MultipartBody.Part part) throws IOException {
        // Double-checked locking: only the first caller resolves the Field under the class lock,
        // and later calls read the cached value.
        if (bodyField == null) {
            synchronized (EncryptInterceptor.class) {
                if (bodyField == null) {
                    Field field;
                    try {
                        field = MultipartBody.Part.class.getDeclaredField("body");
                    } catch (NoSuchFieldException e) {
                        throw new IOException(e);
                    }
                    field.setAccessible(true);
                    bodyField = field;
                }
            }
        }
        try {
            return (RequestBody) bodyField.get(part);
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        }
    }

    /**
     * Same caching and error handling as getPartBody, for Part's headers field.
     */
    private Headers getPartHeaders(MultipartBody.Part part) throws IOException {
        if (headersField == null) {
            synchronized (EncryptInterceptor.class) {
                if (headersField == null) {
                    Field field;
                    try {
                        field = MultipartBody.Part.class.getDeclaredField("headers");
                    } catch (NoSuchFieldException e) {
                        throw new IOException(e);
                    }
                    field.setAccessible(true);
                    headersField = field;
                }
            }
        }
        try {
            return (Headers) headersField.get(part);
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        }
    }

    /**
     * Writes the body into an in-memory okio Buffer and decodes it as UTF-8; the body must not be
     * null.
     */
    private static String readBody(Request request) throws IOException {
        Request copy = request.newBuilder().build();
        Buffer buffer = new Buffer();
        copy.body().writeTo(buffer);
        return buffer.readUtf8();
    }

    /**
     * Joins entries as key=value separated by &, e.g. a map of a→1 and b→2 gives a=1&b=2 in
     * iteration order. An empty map gives an empty string, which encryptRequest treats as nothing
     * to encrypt.
     */
    private static String buildQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey());
            sb.append('=');
            sb.append(entry.getValue());
        }
        return sb.toString();
    }

}
