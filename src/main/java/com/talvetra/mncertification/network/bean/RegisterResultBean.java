/*
 * Response type whose data carries one person id string, next to the ec value inherited from
 * BaseDataBean.
 */
package com.talvetra.mncertification.network.bean;

public class RegisterResultBean extends ResultBean<RegisterResultBean.DataBean> {


    public static class DataBean extends BaseDataBean {
        public String personId;

        public String getPersonId() {
            return personId;
        }

        public void setPersonId(String personId) {
            this.personId = personId;
        }
    }
}
