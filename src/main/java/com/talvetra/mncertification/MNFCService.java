/*
 * Serves as the face certification entry point through one shared instance. init2 stores the app
 * id and the application context, initialises MNScanner and registers a ServiceEventListener;
 * after that, callers can preload resources, launch CertificationActivity, read its result intent
 * and run video comparisons. appId stays null until init2 runs, and the compare methods pass it on
 * as it is. Comparison responses come back through OnResultCallback and are mapped into
 * CompareResult objects for the caller's CompareCallback; when that callback is null, results and
 * errors are dropped.
 */
package com.talvetra.mncertification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talvetra.mncertification.network.bean.CompareResultBean;
import com.talvetra.resdownloader.log.MLog;
import com.dorviria.xscan.MNScanner;
import com.dorviria.xscan.net.http.callback.OnResultCallback;
import com.dorviria.xscan.utils.keepflag.KeepAllFlagInterface;

import internal.kit.resource.callback.PreloadCallback;
import internal.kit.resource.EventDispatcher;
import sdk.face.certification.callback.CompareCallback;
import sdk.face.certification.api.CertificationApi;
import sdk.face.certification.result.CertificationResult;
import sdk.face.certification.result.CompareResult;
import sdk.face.certification.ServiceEventListener;
import sdk.face.certification.ResourcePrepareListener;
import sdk.app.certification.listener.CertificationListener;

import java.io.File;
import java.io.Serializable;

/**
 * Description:人脸核身服务入口
 */

public class MNFCService {

    /**
     * The instance is built when SingletonHolder is first loaded, which happens on the first
     * getInstance call, and class initialisation runs only once, so getInstance keeps returning
     * that same object.
     */
    private static class SingletonHolder {
        public static MNFCService instance = new MNFCService();

        public static MNFCService get() {
            return instance;
        }
    }

    /**
     * 单例方式获取MNFCSevice
     */
    public static MNFCService getInstance() {
        return SingletonHolder.get();
    }

    /**
     * Stores the application context rather than the one passed in, so the long-lived singleton
     * does not hold on to an Activity.
     */
    public Context context;
    public String appId;
    public CertificationListener listener;

    public Context getContext() {
        return this.context;
    }

    public MNFCService() {
    }

    public void init2(Context context, String appId) {
        this.appId = appId;
        this.context = context.getApplicationContext();

        // The scanner receives the context exactly as passed, not the application context stored
        // above.
        MNScanner.getInstance().init(context, appId);
        EventDispatcher.getInstance().register(new ServiceEventListener(MNFCService.this));
    }

    public void setListener(CertificationListener listener) {
        this.listener = listener;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * 解析activity返回的核身结果
     *
     * @param result onActivityResult的data
     * @return 核身结果封装类
     */
    public CertificationResult parseCertificationResult(Intent result) {
        // A new result is always returned; for a null intent its fields are left unset, a missing
        // code extra reads as -1 and a missing person id reads as null.
        CertificationResult certificationResult = new CertificationResult();
        if (result != null) {
            certificationResult.personId =
                    result.getStringExtra("certification_result_person_id");
            certificationResult.resultCode =
                    result.getIntExtra("certification_result_code", -1);
        }
        return certificationResult;
    }

    /**
     * 预加载核身资源文件
     */
    public void preloadResourceDefault(PreloadCallback callback) {
        preloadResource(callback, new int[]{0});
    }

    public final void preloadResource(PreloadCallback callback, int[] status) {
        // Only index 0 is read for this log line, so status needs at least one element; an empty
        // array throws ArrayIndexOutOfBoundsException before anything is prepared.
        MLog.d("MNFCService", "preloadResource: " + status[0]);
        // The same array object, this service and the callback go to ResourcePrepareListener, so
        // the listener and the caller share one array.
        MNScanner.getInstance().prepareResource(new ResourcePrepareListener(this, status, callback));
    }

    /**
     * 启动核身流程
     */
    public void startCertification(Activity activity, int requestCode, Config config) {
        // Config is Serializable, which lets it be stored as an Intent extra; the literal 1 is
        // passed as the third argument.
        CertificationActivity.start(activity, requestCode, 1, config);
    }

    /**
     * 核身成功后，进行人脸比对
     *
     * @param videoUrl video file url
     * @param personId 核身结果中的personId
     * @param callback 比对结果回调
     */
    public void compareWithUrl(String videoUrl, final String personId, final CompareCallback callback) {
        CertificationApi.compareVideoUrl(this.appId, videoUrl, personId, new OnResultCallback<CompareResultBean>() {
            public void onError(int code, String info) {
                if (callback != null) {
                    callback.onError(code, info);
                }

            }

            public void onSuccess(CompareResultBean resultBean) {
                // Only a bean code of 10000 reaches onSuccess. For any other code, onError is
                // called with that code.
                if (callback != null && resultBean.getCode() == 10000) {
                    CompareResult compareResult = new CompareResult();
                    compareResult.personId = personId;
                    // personId comes from the argument, not from the response; a 10000 response
                    // without data would throw NullPointerException at getData here.
                    compareResult.score = resultBean.getData().getScore();
                    compareResult.beautyScore = resultBean.getData().getBeautyScore();
                    compareResult.qualityCode = resultBean.getData().getQualityCode();
                    callback.onSuccess(compareResult);
                } else if (callback != null) {
                    callback.onError(resultBean.getCode(), "compare failed");
                }

            }
        });
    }

    /**
     * 核身成功后，进行人脸比对
     *
     * @param videoFile video file
     * @param personId  核身结果中的personId
     * @param callback  比对结果回调
     */
    public void compareWithFile(final File videoFile, final String personId, final CompareCallback callback) {
        CertificationApi.compareVideoFile(this.appId, videoFile, personId, new OnResultCallback<CompareResultBean>() {
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }

            }

            // No code check is made on this path: every bean that arrives becomes a CompareResult,
            // with personId taken from the argument.
            public void onSuccess(CompareResultBean bean) {
                if (callback != null) {
                    CompareResult compareResult = new CompareResult();
                    compareResult.personId = personId;
                    compareResult.score = bean.getData().getScore();
                    compareResult.beautyScore = bean.getData().getBeautyScore();
                    compareResult.qualityCode = bean.getData().getQualityCode();
                    callback.onSuccess(compareResult);
                }

            }
        });
    }

    public static class Config implements Serializable, KeepAllFlagInterface {

        public String title; //标题

        /**
         * Defaults to 4 for a Config made by obtain or by the constructor; title and the privacy
         * fields start null.
         */
        public int actionCount = 4; //动作个数

        public String privacyContent; //个人保密协议内容

        public String privacyTitle; //个人保密协议标题

        public static Config obtain() {
            return new Config();
        }
    }
}
