/*
 * Sends a form POST with session and signature headers and retries it, alternating between a
 * client that resolves through CustomDns and one that uses the system resolver. request drives the
 * loop and closes the bodies of failed responses. postFormWithDns and postForm each build a new
 * OkHttpClient per call with a 10 s connect timeout, a 60 s read timeout, HTTP/1.1 and HTTP/2, and
 * no proxy. A 200 response is returned with its body open, and the caller must close it, as
 * ResponseFetcher does.
 */
package app.http;

import sdk.core.codec.StringDecoder;
import app.report.info.AppContext;
import app.report.info.NetworkState;
import app.http.error.HttpException;
import app.http.error.HttpStatusException;
import app.http.error.NetworkUnavailableException;
import sdk.core.network.log.HttpLog;

import com.talvetra.hdata.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * http请求
 */
public class HttpRequester {

    /**
     * Makes up to four attempts: attempts 1 and 3 use postFormWithDns, and attempts 2 and 4 use
     * postForm. A non-200 status or a missing network is rethrown at once. Any other Throwable is
     * retried after a one second pause unless this was the fourth attempt, more than 20000 ms have
     * passed since the start, or the network is down, in which case it is rethrown.
     */
    public static Response request(String uri, final String body, String signatrue, String sessionId, int type, String gid) throws HttpException, IOException, InterruptedException {
        int retryTimes = 4;
        int times = 0;
        boolean exception = false;
        Response response = null;
        long StartTimes = System.currentTimeMillis();
        // times is incremented in the test, so the body sees the values 1 to 4. For example, a
        // timeout on attempt 2 sleeps, and then attempt 3 goes through CustomDns.
        while (times++ < retryTimes) {
            try {
                if (times == 1 || times == 3) {
                    response = postFormWithDns(uri, body, signatrue, sessionId, type, gid);
                    HttpLog.log(StringDecoder.decode(new byte[]{}) + response.code());
                    HttpLog.log(StringDecoder.decode(new byte[]{}) + response.protocol().toString());
                } else {
                    response = postForm(uri, body, signatrue, sessionId, type, gid);
                    HttpLog.log(StringDecoder.decode(new byte[]{}) + response.code());
                    HttpLog.log(StringDecoder.decode(new byte[]{}) + response.protocol().toString());
                }
                int code = response.code();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new HttpStatusException(code);
                }
                // 成功的响应交给调用方关闭
                exception = true;
                return response;
            } catch (HttpStatusException ex) {
                HttpLog.log(ex);
                throw ex;
            } catch (NetworkUnavailableException ex) {
                // Both post methods throw this before any call is made, so there is no new
                // response to close.
                exception = true;
                HttpLog.log(ex);
                throw ex;
            } catch (Throwable ex) {
                HttpLog.log(ex);
                // Example: while connected, if attempt 1 fails after 3 s, the loop sleeps 1000 ms
                // and tries again. If 21 s have already elapsed, the error is rethrown instead.
                if (times >= retryTimes || System.currentTimeMillis() - StartTimes > 20000L || !NetworkState.isConnected()) {
                    throw ex;
                } else {
                    Thread.sleep(1000);
                }
            } finally {
                // Runs on every path, so a response kept from a retryable failure has its body
                // closed before the next attempt replaces it.
                if (exception) {
                } else if (response != null) {
                    response.body().close();
                }
            }
        }
        throw new HttpException(AppContext.get().getString(R.string.errormsg_http_statuserror));
    }

    private static Response postForm(String url, String json, String signatrue, String sessionId, int type, String gid) throws NetworkUnavailableException, IOException {
        // Checks connectivity before building the client, so the caller sees
        // NetworkUnavailableException instead of an OkHttp I/O error.
        if (!NetworkState.isConnected()) {
            throw new NetworkUnavailableException();
        }
        HttpLog.log(StringDecoder.decode(new byte[]{}));
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .protocols(Collections.unmodifiableList(Arrays.asList(Protocol.HTTP_1_1, Protocol.HTTP_2)))
                .proxy(Proxy.NO_PROXY);
        OkHttpClient client = builder.build();
        HttpLog.log(StringDecoder.decode(new byte[]{}) + json);
        // The form carries the body text, the gid and one fixed field. Its encoded length is also
        // sent as a header below.
        FormBody fb = new FormBody.Builder().add(StringDecoder.decode(new byte[]{}), json).add(StringDecoder.decode(new byte[]{}), gid).add(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .header(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                .header(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                .header(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                .header(StringDecoder.decode(new byte[]{}), sessionId)
                .header(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                .header(StringDecoder.decode(new byte[]{}), "" + fb.contentLength())
                .header(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}) + signatrue)
                .post(fb)
                .build();
        Call call = client.newCall(request);
        // execute blocks the calling thread until the response headers arrive or a timeout throws
        // IOException, which request treats as retryable.
        Response response = call.execute();
        return response;
    }

    /**
     * Builds the same request as postForm, but host lookups go through CustomDns.
     */
    private static Response postFormWithDns(String url, String json, String signatrue, String sessionId, int type, String gid) throws NetworkUnavailableException, IOException {
        if (!NetworkState.isConnected()) {
            throw new NetworkUnavailableException();
        }
        HttpLog.log(StringDecoder.decode(new byte[]{}));

        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .protocols(Collections.unmodifiableList(Arrays.asList(Protocol.HTTP_1_1, Protocol.HTTP_2)))
                .dns(new CustomDns())
                .proxy(Proxy.NO_PROXY);
        OkHttpClient client = builder.build();
        FormBody fb = new FormBody.Builder().add(StringDecoder.decode(new byte[]{}), json).add(StringDecoder.decode(new byte[]{}), gid)
                .add(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .header(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                .header(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                .header(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                .header(StringDecoder.decode(new byte[]{}), sessionId)
                .header(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                .header(StringDecoder.decode(new byte[]{}), "" + fb.contentLength())
                .header(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}) + signatrue)
                .post(fb)
                .build();
        Call call = client.newCall(request);
        Response response = call.execute();
        return response;
    }
}
