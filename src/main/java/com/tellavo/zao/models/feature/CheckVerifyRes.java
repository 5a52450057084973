/*
 * Holds a Gson-parsed response about whether a feature may be verified or tried. It carries a list
 * of remote entries, each with its own verify flag and remaining count, plus a group of status tip
 * strings. Integer flags stay as raw ints, and only the nested entry turns its flag into a
 * boolean.
 */
package com.tellavo.zao.models.feature;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckVerifyRes {
    @SerializedName("remote_face_detail")
    public List<RemoteFeatureInfo> remoteFeatureInfos;
    /**
     * No annotation, so Gson fills this only from a key spelled exactly enable_try, and it stays 0
     * when the key is absent.
     */
    public int enable_try;
    // 是否可以验证
    public int enable_verify;

    @SerializedName("can_try")
    public int tryVal;

    @SerializedName("try_text")
    public String tryDesc;

    @SerializedName("pic_text")
    public TipDesc tipDesc;


    public class RemoteFeatureInfo {
        @SerializedName("is_verify")
        public int verifyVal;

        /**
         * True only for exactly 1; 0 from a missing key, or any other number, gives false.
         */
        public boolean isVerify() {
            return verifyVal == 1;
        }

        @SerializedName("remote_faceid")
        public String remoteFeatureId;

        // 剩余可用次数
        @SerializedName("remaining_use_count")
        public int remainUseCount;

    }

    public class TipDesc {
        public String status_1;
        public String status_2;
        public String status_3;
        public String status_4;
        public String status_5;
        public String status_6;
        public String status_7;
        public String status_8;
    }
}
