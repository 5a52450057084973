/*
 * Holds the arguments for one request. fetch runs that request through HttpRequester.request and
 * returns the response body as text.
 */
package app.http;

import okhttp3.Response;

/**
 * 保存请求参数，获取响应内容
 */
public class ResponseFetcher {

    String url = null;
    String content = null;
    String authorization = null;
    String sessionId = null;
    String gid = null;
    int type = 0;

    public ResponseFetcher(String url, String content, String Authorization, String sessionId, int type, String gid) {
        this.url = url;
        this.content = content;
        this.type = type;
        this.gid = gid;
        this.authorization = Authorization;
        this.sessionId = sessionId;
    }

    /**
     * Returns the body string on success. If request throws or reading the body fails, it returns
     * an empty string, because every exception is swallowed. Callers therefore cannot tell an
     * empty body from a failure.
     */
    public String fetch() {
        StringBuffer strBuild = new StringBuffer();
        Response response = null;

        try {
            response = HttpRequester.request(url, content, authorization, sessionId, type, gid);
            if (response != null) {
                strBuild.append(response.body().string());
                response.body().close();
            }
        } catch (Exception e) {
            if (response != null) {
                response.body().close();
            }
        }
        return strBuild.toString();
    }
}
