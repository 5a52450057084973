/*
 * Response type whose data carries a single set id string, next to the ec value inherited from
 * BaseDataBean.
 */
package com.talvetra.mncertification.network.bean;

public class CreateSetResultBean extends ResultBean<CreateSetResultBean.DataBean> {

    public static class DataBean extends BaseDataBean {

        public String setId;

        public String getSetId() {
            return setId;
        }

        public void setSetId(String setId) {
            this.setId = setId;
        }
    }
}
