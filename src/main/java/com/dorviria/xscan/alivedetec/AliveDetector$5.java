/*
 * Receives the result of a proxied image upload step. When the owning AliveDetector still has an
 * uploader, it turns that result and the captured image list into a JSON string and passes it to
 * the uploader with an ImageUploadCallback wrapping this object.
 */
package com.dorviria.xscan.alivedetec;

import android.text.TextUtils;

import com.dorviria.xscan.net.listener.IProxyUploadImage;
import com.dorviria.xscan.utils.Logger;

import internal.scan.sdk.alive.AliveDetector;
import internal.scan.sdk.alive.ImageUploadCallback;

import java.util.List;

public class AliveDetector$5 implements IProxyUploadImage.IProxyUploadImageNetResult {

    public final AliveDetector this$0;
    public final List val$mnImages;

    public AliveDetector$5(AliveDetector owner, List mnImages) {
        this.this$0 = owner;
        this.val$mnImages = mnImages;
    }

    @Override
    public void proxyUploadImageResult(String result) {
        // With no uploader there is nowhere to send the data, so the result is dropped.
        if (AliveDetector.getUploader(this$0) == null) {
            return;
        }
        String liveImageBase64Json = AliveDetector.LiveImageJson.create(result, val$mnImages);
        // An empty string is only logged, and the upload below still goes ahead with it.
        if (TextUtils.isEmpty(liveImageBase64Json)) {
            Logger.e("", "byteStr is Empty......!!!!!");
        }

        AliveDetector.getUploader(this$0).upload(liveImageBase64Json, new ImageUploadCallback(this));
    }
}
