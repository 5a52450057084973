// Stands in for the app's own backend server (the host behind api2/ApiClient's base URL and the
// upload host): a small working replacement on the JDK's HttpServer that keeps its state in memory,
// serves its media over HTTPS (the JDK's HttpsServer, with a key and certificate made for the run),
// reads the POST bodies that http/crypto/EncryptInterceptor encrypts (mzip, _uid_, iv) and answers
// in the {ec, em, ecmd, data} envelope that api/ApiResult and the converter parse.
package com.tellavo.zao.backend;

import base.device.core.info.DeviceInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tellavo.zao.http.crypto.AesKeyDeriver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

    /** One endpoint: gets the decoded request, returns the "data" of the answer. */
    public interface Route {
        Object handle(Req r) throws Exception;
    }

    /** An answer with another code than 200 (403 bad parameters, 1004 session expired, ...). */
    public static final class ApiError extends RuntimeException {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A file part of a multipart body. */
    public static final class Part {
        public final String fileName;
        public final String type;
        public final byte[] data;

        Part(String fileName, String type, byte[] data) {
            this.fileName = fileName;
            this.type = type;
            this.data = data;
        }
    }

    /** A decoded request: its fields (decrypted), file parts and the signed-in user, if any. */
    public static final class Req {
        public final String path;
        public final Map<String, String> p = new HashMap<>();
        public final Map<String, Part> files = new LinkedHashMap<>();
        public Store.User user;

        Req(String path) {
            this.path = path;
        }

        public String s(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        public String need(String key) {
            String v = p.get(key);
            if (v == null || v.isEmpty()) throw new ApiError(403, "参数错误: " + key);
            return v;
        }

        public int i(String key, int def) {
            try {
                return Integer.parseInt(s(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The signed-in user (a guest counts); none or an unknown session answers 1004. */
        public Store.User me() {
            if (user == null) throw new ApiError(1004, "登录已失效，请重新登录");
            return user;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static HttpServer server;
    private static HttpsServer https;
    private static X509Certificate certificate;
    static Store store;
    static String base = "";

    private BackendServer() {
    }

    static void on(String path, Route route) {
        ROUTES.put(path.startsWith("/") ? path.substring(1) : path, route);
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free port) and its HTTPS media server on a free port. Returns the bound port. */
    public static synchronized int start(int port) {
        if (server != null) return server.getAddress().getPort();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        int bound = server.getAddress().getPort();
        base = "http://127.0.0.1:" + bound + "/";
        store = new Store(base, "https://127.0.0.1:" + https.getAddress().getPort() + "/");
        ROUTES.clear();
        AccountRoutes.register(store);
        CatalogRoutes.register(store);
        MakeRoutes.register(store);
        SocialRoutes.register(store);
        MiscRoutes.register(store);
        server.createContext("/", BackendServer::serve);
        https.createContext("/", BackendServer::serve);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        https.setExecutor(executor);
        server.start();
        https.start();
        System.out.println("[backend] listening on " + base + ", media on " + store.mediaBase);
        return bound;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            https.stop(0);
            server = null;
        }
    }

    /** The certificate the HTTPS media server shows (for 127.0.0.1), made when the server starts. */
    public static X509Certificate certificate() {
        return certificate;
    }

    /** Makes a key pair and a self-signed certificate for 127.0.0.1 with the JDK's keytool, for this run only. */
    private static SSLContext sslContext() throws Exception {
        File file = File.createTempFile("backend", ".p12");
        file.delete();
        file.deleteOnExit();
        char[] pass = Long.toHexString(new SecureRandom().nextLong()).toCharArray();
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12", "-keystore", file.getPath(),
                "-storepass", new String(pass)).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool: " + out);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, pass);
        }
        file.delete();
        certificate = (X509Certificate) keys.getCertificate("backend");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        // The first engine sets up the provider's key-exchange groups: done now, with the security providers of the start.
        context.createSSLEngine();
        return context;
    }

    public static Store store() {
        return store;
    }

    /** Runs the server on its own until the process ends: main([port]), 8080 by default. */
    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Thread.currentThread().join();
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                Store.Media m = store.media.get(path);
                if (m == null) {
                    reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, 200, m.type, m.data);
                }
                return;
            }
            Req req = new Req(path);
            Map<String, String> raw = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), raw);
            byte[] body = readAll(ex.getRequestBody());
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            boolean multipart = ct.startsWith("multipart/");
            if (multipart) {
                parseMultipart(body, ct.replaceFirst("(?i)^.*boundary=\"?([^\";]+)\"?.*$", "$1"), raw, req.files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), raw);
            }
            req.p.putAll(raw);
            if (raw.containsKey("mzip")) {
                String text = decrypt(raw.get("mzip"), raw.get("_uid_"), ex.getRequestHeaders().getFirst("User-Agent"), raw.get("iv"));
                if (text == null) throw new ApiError(403, "参数错误");
                if (multipart) parseRaw(text, req.p); else parseForm(text, req.p);
            }
            String session = sessionOf(ex.getRequestHeaders().getFirst("Cookie"));
            req.user = store.userBySession(session);
            System.out.println("[backend] POST /" + path + " " + req.p.keySet() + (req.user == null ? "" : " user=" + req.user.id));
            // A session the server does not know (expired, signed out elsewhere) is refused outside the login routes.
            if (req.user == null && session != null && !session.isEmpty() && !session.equals("null")
                    && !path.startsWith("guest/") && !path.startsWith("v1/account/")) {
                throw new ApiError(1004, "登录已失效，请重新登录");
            }
            Route route = ROUTES.get(path);
            if (route == null) throw new ApiError(404, "no such endpoint: /" + path);
            Object data;
            synchronized (store) {
                data = route.handle(req);
            }
            JsonObject out = new JsonObject();
            out.addProperty("ec", 200);
            out.addProperty("em", "ok");
            out.add("data", data == null ? new JsonObject() : GSON.toJsonTree(data));
            reply(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (ApiError e) {
            JsonObject out = new JsonObject();
            out.addProperty("ec", e.code);
            out.addProperty("em", e.getMessage());
            out.add("data", null);
            reply(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Undoes EncryptInterceptor: AES/CBC with the key derived from device id, UA, salt and iv. */
    static String decrypt(String mzip, String deviceId, String userAgent, String iv) {
        try {
            String key = AesKeyDeriver.deriveKey(deviceId + userAgent + DeviceInfo.getSalt() + iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(mzip.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            System.out.println("[backend] cannot decrypt mzip: " + e);
            return null;
        }
    }

    private static String sessionOf(String cookie) {
        if (cookie == null) return null;
        for (String c : cookie.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("SESSIONID")) return kv[1];
        }
        return null;
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** The multipart text fields are joined without URL-encoding (see EncryptInterceptor). */
    private static void parseRaw(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(kv[0], unquote(kv.length > 1 ? kv[1] : ""));
        }
    }

    /** Values sent through the Gson request converter come as JSON strings. */
    private static String unquote(String v) {
        return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? GSON.fromJson(v, String.class) : v;
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, Part> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = head.replaceFirst("(?is)^.*?\\bname=\"([^\"]*)\".*$", "$1");
            String fileName = head.matches("(?is).*filename=\"[^\"]*\".*") ? head.replaceFirst("(?is)^.*filename=\"([^\"]*)\".*$", "$1") : null;
            String type = head.matches("(?is).*content-type:.*") ? head.replaceFirst("(?is)^.*content-type:\\s*([^\\r\\n]+).*$", "$1") : null;
            if (fileName != null || (type != null && !type.startsWith("text/") && !type.startsWith("application/json"))) {
                files.put(name, new Part(fileName, type, data));
            } else {
                fields.put(name, unquote(new String(data, StandardCharsets.UTF_8)));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
