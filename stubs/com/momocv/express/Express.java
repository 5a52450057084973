// Stand-in for the native momocv expression detector (com.momocv.express.Express): every face
// given has open eyes and a neutral mouth.
package com.momocv.express;

import com.momocv.MMFrame;

public class Express {
    private boolean loaded;

    public boolean LoadModel(byte[] model) {
        loaded = model != null;
        return loaded;
    }

    public boolean ProcessFrame(MMFrame frame, ExpressParams params, ExpressInfo info) {
        int faces = params == null || params.orig_face_rect_ == null ? 0 : params.orig_face_rect_.length;
        info.express_infos_ = new SingleExpressInfo[faces];
        for (int i = 0; i < faces; i++) {
            SingleExpressInfo express = new SingleExpressInfo();
            express.lefteye_ = 1;
            express.righteye_ = 1;
            info.express_infos_[i] = express;
        }
        return loaded;
    }

    public void Release() {
        loaded = false;
    }
}
