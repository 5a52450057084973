/*
 * Provides static setup for the media SDK: init stores the app key, passes the Application to the
 * toast and context helpers, and sends the key and version to SdkConfig. The factory methods hand
 * out recorder, player-helper and photo-processor instances.
 */
package com.mm.mediasdk;

import android.app.Application;

import com.core.glcore.settings.FeatureFlags;
import com.talvetra.common.ContextHolder;
import com.mm.common.app.AppContextHolder;
import com.mm.common.ui.ToastUtils;
import com.mm.config.SdkConfig;

public class MediaSdk {

    /**
     * Volatile so the key written by init is seen by other threads that read this field directly.
     */
    public static volatile String appKey;

    public static void init(Application application, String appKey) {
        MediaSdk.appKey = appKey;

        prepareEnvironment();

        ToastUtils.init(application);

        AppContextHolder.init(application);
        ContextHolder.init(application);

        FeatureFlags.isFlagBit1Set();

        SdkConfig.setAppKey(appKey);
        SdkConfig.setVersion("2.2.2_09172", 4008);
    }

    private static void prepareEnvironment() {

    }

    /**
     * Each factory call builds a new instance, and nothing is cached between calls.
     */
    public static MediaRecorder createEditorFactory() {
        return new DefaultMediaRecorder();
    }

    public static PlayerControllerHelper createProcessorFactory() {
        return new DefaultPlayerControllerHelper();
    }

    public static MediaSdkProcessor createPhotoProcessor(){
        return new BitmapPhotoProcessor();
    }
}
