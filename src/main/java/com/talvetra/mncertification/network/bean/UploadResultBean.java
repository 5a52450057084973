package com.talvetra.mncertification.network.bean;

import java.util.List;

public class UploadResultBean extends ResultBean<UploadResultBean.DataBean> {
    /**
     * Payload returned on an image upload: one guid per uploaded image, in upload order.
     */
    public static class DataBean extends BaseDataBean {
        public List<String> guids;

        public List<String> getGuids() {
            return guids;
        }
    }
}
