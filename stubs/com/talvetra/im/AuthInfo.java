// Stand-in for the IMJ client SDK's login data (com.talvetra.im).
package com.talvetra.im;

public class AuthInfo {
    private String appKey, cflag, uid, ct, extraData, username, token;
    private int version;

    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public String getCflag() { return cflag; }
    public void setCflag(String cflag) { this.cflag = cflag; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getCt() { return ct; }
    public void setCt(String ct) { this.ct = ct; }
    public String getExtraData() { return extraData; }
    public void setExtraData(String extraData) { this.extraData = extraData; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
}
