// Stand-in for the Aliyun real-person verification SDK (com.alibaba.security.realidentity), not served by Maven Central.
package com.alibaba.security.realidentity;

public enum RPResult { AUDIT_PASS, AUDIT_FAIL, AUDIT_NOT }
