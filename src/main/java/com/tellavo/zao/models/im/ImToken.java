package com.tellavo.zao.models.im;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The IM login answer: the access token, which client to use (is_new 1: the new client) and the
 * IM servers ("host:port").
 */
public class ImToken {

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("is_new")
    private int isNew;
    @SerializedName("servers")
    private List<String> servers;

    public String getAccessToken() {
        return accessToken;
    }

    public int getIsNew() {
        return isNew;
    }

    public List<String> getServers() {
        return servers;
    }
}
