// Stand-in for the vendor liveness SDK (no registry serves it): its certification service client. Requests go
// through RequestUtils to the vendor's scan service, which cannot be reached from here
// (vendor.scan.sdk HttpCall), so each call ends in onError with code 1002 (network).
package sdk.face.certification.api;

import com.dorviria.xscan.bean.MNImage;
import com.dorviria.xscan.net.RequestUtils;
import com.dorviria.xscan.net.http.callback.OnResultCallback;
import com.talvetra.mncertification.network.bean.CompareResultBean;
import com.talvetra.mncertification.network.bean.RegisterResultBean;
import com.talvetra.mncertification.network.bean.UploadResultBean;

import vendor.scan.sdk.net.http.callback.RequestCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CertificationApi {
    private static final int ERROR_NETWORK = 1002;

    private CertificationApi() {
    }

    public static void uploadImages(List<MNImage> images, String appId, OnResultCallback<UploadResultBean> callback) {
        Map<String, Object> params = params(appId);
        params.put("images", MNImage.generatePostPBJson(images, null, null));
        RequestUtils.postEncodeRequest("certification/upload", params, answer(callback));
    }

    public static void registerFaces(String appId, List<MNImage> images, OnResultCallback<RegisterResultBean> callback) {
        Map<String, Object> params = params(appId);
        List<String> ids = new ArrayList<>();
        for (MNImage image : images) {
            ids.add(image.imgId);
        }
        params.put("imgIds", ids);
        RequestUtils.postEncodeRequest("certification/register", params, answer(callback));
    }

    public static void compareVideoUrl(String appId, String videoUrl, String personId, OnResultCallback<CompareResultBean> callback) {
        Map<String, Object> params = params(appId);
        params.put("videoUrl", videoUrl);
        params.put("personId", personId);
        RequestUtils.postEncodeRequest("certification/compare", params, answer(callback));
    }

    public static void compareVideoFile(String appId, File videoFile, String personId, OnResultCallback<CompareResultBean> callback) {
        Map<String, Object> params = params(appId);
        params.put("personId", personId);
        RequestUtils.postEncodeFile("certification/compare", Collections.singletonList(videoFile), params, answer(callback));
    }

    private static Map<String, Object> params(String appId) {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        return params;
    }

    private static <T> RequestCallback<T> answer(final OnResultCallback<T> callback) {
        return (result, error) -> {
            if (error != null || result == null) {
                callback.onError(ERROR_NETWORK, error == null ? "empty answer" : error.getMessage());
            } else {
                callback.onSuccess(result);
            }
        };
    }
}
