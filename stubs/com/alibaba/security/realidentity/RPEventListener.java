// Stand-in for the Aliyun real-person verification SDK (com.alibaba.security.realidentity), not served by Maven Central.
package com.alibaba.security.realidentity;

public abstract class RPEventListener {
    public abstract void onFinish(RPResult result, String code, String msg);
}
