/*
 * Runs the app's Retrofit client against a MockWebServer whose base URL is passed through the
 * zao.base_url system property. One test queues a login answer and sends a verify-code request,
 * then takes the recorded request apart. It checks the path and that the form has exactly three
 * fields, then decrypts mzip with a key derived from the uid, User-Agent, device salt and iv to
 * read the original parameters. The other test queues an error envelope and checks that it reaches
 * the caller as an ApiException.
 */
package com.tellavo.zao.api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.tellavo.zao.api.ApiException;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.http.crypto.AesKeyDeriver;
import com.tellavo.zao.models.account.LoginRes;
import com.tellavo.zao.models.account.User;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import base.device.core.info.DeviceInfo;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Requests through the app's Retrofit client: encrypted form out, envelope parsed back. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private static MockWebServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        String url = server.url("/").toString();
        System.setProperty("zao.base_url", url.substring(0, url.length() - 1));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
        // Clearing the property keeps this address from reaching later test classes in the same
        // JVM.
        System.clearProperty("zao.base_url");
    }

    @Test
    public void formPostGoesOutEncryptedAndAnswerIsParsed() throws Exception {
        // The server answers requests in queue order, so each test enqueues its answer before
        // making the call.
        server.enqueue(new MockResponse().setBody(
                "{\"ec\":200,\"em\":\"ok\",\"data\":{\"registered\":1,\"register_id\":\"r7\",\"session\":\"s-1\"}}"));

        ApiResult<LoginRes> result = ApiClient.createService(AccountApi.class)
                .verifyCode("13800000000", 1, "86", "1234", "", "dev").blockingFirst();

        assertEquals("s-1", result.getData().getSession());
        RecordedRequest request = server.takeRequest();
        assertEquals("/v1/account/code/verify", request.getRequestUrl().encodedPath());
        Map<String, String> form = parseForm(request.getBody().readUtf8());
        // The three fields are _uid_, iv and mzip; the real parameters appear only inside mzip.
        assertEquals(3, form.size());
        String uid = form.get("_uid_");
        String iv = form.get("iv");
        assertNotNull(uid);
        // The form's uid must equal the Uuid-Device header, and the key below is built from it.
        assertEquals(uid, request.getHeader("Uuid-Device"));
        // The key input joins uid, User-Agent header, device salt and iv in that order. The bytes
        // of the iv string also serve as the cipher IV.
        String key = AesKeyDeriver.deriveKey(uid + request.getHeader("User-Agent") + DeviceInfo.getSalt() + iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
        // mzip is Base64 text. Decoding and decrypting it gives another URL-encoded form, which is
        // parsed the same way.
        Map<String, String> plain = parseForm(new String(
                cipher.doFinal(Base64.decode(form.get("mzip"), Base64.DEFAULT)), StandardCharsets.UTF_8));
        assertEquals("13800000000", plain.get("phone"));
        assertEquals("1234", plain.get("code"));
        // Only the presence of token is checked, not its value.
        assertTrue(plain.containsKey("token"));
    }

    @Test
    public void serverErrorCodeBecomesApiException() {
        server.enqueue(new MockResponse().setBody("{\"ec\":403,\"em\":\"no access\",\"data\":null}"));
        try {
            ApiResult<User> result = ApiClient.createService(AccountApi.class).getUserInfoSingle().blockingFirst();
            fail("expected an error, got " + result);
        } catch (RuntimeException e) {
            // blockingFirst wraps the error in a RuntimeException. The ApiException built from ec
            // and em is its cause.
            ApiException error = (ApiException) e.getCause();
            assertEquals(403, error.getCode());
            assertEquals("no access", error.getErrorMessage());
        }
    }

    /**
     * Splits a URL-encoded body on & and on the first = of each pair, decoding both sides. A pair
     * without = throws, and a repeated key keeps its last value.
     */
    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }
}
