/*
 * Builds parameter maps and sends them as HTTP POST requests through the scanning SDK's HttpCall.
 * encodeParams adds the last path segment of a url to the caller's map, serializes the map to JSON
 * and encrypts it into a two-entry map. postEncodeRequest and postEncodeFile run encodeParams and
 * then always post to one fixed query endpoint, so their url argument only supplies that interface
 * name. postRequest and postFile build an HttpRequest, with file parts in postFile's case, and
 * report the outcome through the RequestCallback.
 */
package com.dorviria.xscan.net;

import com.google.gson.Gson;
import com.dorviria.xscan.utils.keepflag.KeepPublicInterface;

import vendor.scan.sdk.net.http.call.HttpCall;
import vendor.scan.sdk.net.http.callback.RequestCallback;
import vendor.scan.sdk.net.http.request.HttpRequest;
import vendor.scan.sdk.util.crypto.ParamEncryptor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestUtils implements KeepPublicInterface {

    /**
     * Adds the interface name taken from the url, serializes the map to JSON and encrypts it.
     * The result holds the key in "param1" and the encrypted payload in "param2".
     */
    public static Map<String, String> encodeParams(String url, Map<String, Object> map) {
        String interfaceParam = "interface";
        String key = "param1";
        String value = "param2";
        // String.split drops trailing empty strings, so "a/b/detect" and "a/b/detect/" both give
        // "detect". A url of "/" splits to an empty array, and the index below then throws
        // ArrayIndexOutOfBoundsException.
        String[] paths = url.split("/");
        String apiName = paths[paths.length - 1];
        // Writes into the caller's map, replacing any existing "interface" entry, so that map is
        // changed after the call.
        map.put(interfaceParam, apiName);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        ParamEncryptor utils = new ParamEncryptor();
        String encode = utils.encrypt(json);
        Map<String, String> params = new HashMap<>();
        // The key is read from the same ParamEncryptor instance that produced the payload, so key
        // and ciphertext come from one encryptor created for this call.
        params.put(key, utils.getKey());
        params.put(value, encode);
        return params;
    }


    public static <T> void postEncodeFile(String url, List<File> files, Map<String, Object> params, RequestCallback<T> callback) {
        // The url parameter only feeds encodeParams; the request itself goes to the fixed
        // endpoint.
        postFile("https://vision-api.example/query", files, encodeParams(url, params), callback);
    }

    public static <T> void postEncodeRequest(String url, Map<String, Object> params, RequestCallback<T> callback) {
        postRequest("https://vision-api.example/query", encodeParams(url, params), callback);
    }


    public static <T> void postFile(String url, List<File> files, Map<String, String> params, RequestCallback<T> callback) {
        if (files == null || files.isEmpty()) {
            // A null or empty list is reported through the callback on the calling thread, and no
            // request is built. A null callback would throw here.
            callback.onComplete(null, new IllegalArgumentException("files should not be null"));
            return;
        }
        // Every file is sent under the same form field name, so the server receives one repeated
        // field in list order.
        String name = "param3";
        List<HttpRequest.FilePart> list = new ArrayList<>(files.size());
        for (File file : files) {
            String fileName = file.getName();
            list.add(new HttpRequest.FilePart(name, fileName, file));
        }
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.params(params);
        builder.files(list);
        builder.url(url);
        HttpRequest request = builder.build();
        HttpCall call = new HttpCall(request);
        // The result, or a failure, reaches the caller only through callback.onComplete inside the
        // SDK.
        call.prepare().enqueue(callback);
    }

    /**
     * Same request path as postFile but without file parts and without input checks.
     */
    public static <T> void postRequest(String url, Map<String, String> params, RequestCallback<T> callback) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.params(params);
        builder.url(url);
        HttpRequest request = builder.build();
        HttpCall call = new HttpCall(request);
        call.prepare().enqueue(callback);
    }

}
