package com.tellavo.zao.models;

import com.tellavo.zao.util.SchemeRouter;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.mm.util.StringUtils2;

import java.util.List;
import java.util.Set;

import okhttp3.HttpUrl;

public class TokenTransferData implements IModel {

    @SerializedName("lists")
    private List<JsonObject> list;

    @SerializedName("register_page_address")
    private String registerUrl;

    @SerializedName("bind_page_address")
    private String bindPhoneUrl;


    public List<JsonObject> getList() {
        return list;
    }

    public void setList(List<JsonObject> list) {
        this.list = list;
    }

    public String getRegisterUrl() {
        return buildUrl(registerUrl, SchemeRouter.INSTANCE.getRegisterSuccessUrl());
    }

    public String getBindPhoneUrl() {
        return buildUrl(bindPhoneUrl, SchemeRouter.INSTANCE.getBindPhoneSuccessUrl());
    }

    public String getEditNameUrl(String baseUrl) {
        return buildUrl(baseUrl, SchemeRouter.INSTANCE.getEditNameSuccessUrl());
    }

    public String getUploadAuthUrl(String url){
        return buildUrl(url, SchemeRouter.INSTANCE.getUploadAuthUrl());
    }

    public String getReportCustomUrl(String baseUrl) {
        return buildUrl(baseUrl, SchemeRouter.INSTANCE.getReportSuccessUrl());
    }

    public String getAdviceUrl(String baseUrl){
        return buildUrl(baseUrl, null);
    }

    public String getSessionUrl(String baseUrl) {
        return buildUrl(baseUrl, null);
    }

    /**
     * Only the first value of a repeated parameter is kept, so ?a=1&a=2 becomes ?a=1. The fragment
     * and user info are not copied. If HttpUrl.parse cannot read baseUrl it returns null, and the
     * scheme call then throws NullPointerException.
     */
    private String buildUrl(String baseUrl, String gotoUrl) {

        final HttpUrl.Builder builder = new HttpUrl.Builder();
        HttpUrl url = HttpUrl.parse(baseUrl);

        builder.scheme(url.scheme())
                .host(url.host())
                .port(url.port())
                .encodedPath(url.encodedPath());

        Set<String> names = url.queryParameterNames();
        for (String name : names) {
            List<String> values = url.queryParameterValues(name);
            if (!values.isEmpty() && values.get(0) != null) {

                builder.addQueryParameter(name, url.queryParameterValues(name).get(0));
            }
        }

        if (this.list != null) {
            for (JsonObject object : this.list) {

                if (object != null) {
                    // Each entry needs both name and token members, or getAsString is called on
                    // null. A token whose name already appears in the base query is added a second
                    // time, not replaced.
                    builder.addQueryParameter(object.get("name").getAsString(),
                            object.get("token").getAsString());
                }
            }
        }

        // getAdviceUrl and getSessionUrl pass null here, so their URLs get no goto parameter.
        if(!StringUtils2.isEmpty(gotoUrl)){
            builder.addQueryParameter("goto", gotoUrl);
        }

        return builder.build().toString();
    }
}
