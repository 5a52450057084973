/*
 * Supplies Retrofit with Gson-based converters. Request objects are written as UTF-8 JSON bodies,
 * and response bodies are parsed into each method's declared return type. For ApiResult responses
 * the ec/em/ecmd envelope is read first, and any code other than 200 becomes an ApiException
 * before data is returned. A failed conversion is logged with the request URL when that URL can be
 * found, passed to the single static ErrorListener if one is set, and rethrown. The response body
 * is closed in every case.
 */
package com.tellavo.zao.api.converter;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.api.ApiException;
import com.tellavo.zao.api.ApiResult;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class GsonConverterFactory extends Converter.Factory {

    /**
     * Shared by both converters this factory creates; it also builds the adapters they use.
     */
    private final Gson gson;

    /**
     * Uses a default-configured Gson, so no custom type adapters or naming policies apply.
     */
    public static GsonConverterFactory create() {
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static GsonConverterFactory create(Gson gson) {
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        return new GsonConverterFactory(gson);
    }

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
            Annotation[] annotations, Retrofit retrofit) {
        // The adapter for the full declared type, e.g. ApiResult<User>, is resolved once here and
        // reused for every response of that method.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, type, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[]
            parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

    /**
     * Inner rather than static, so convert can call the factory's checkResult and readField.
     */
    public final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private final Gson gson;
        private final TypeAdapter<T> adapter;
        /**
         * Kept so convert can tell whether the declared type is a parameterized ApiResult.
         */
        private Type type;

        public GsonResponseBodyConverter(Gson gson, Type type, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.type = type;
            this.adapter = adapter;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            // The whole body is buffered as a string so it can be parsed more than once. Each
            // parse below starts from fresh bytes because a JsonReader can't rewind.
            String body = new String(value.bytes());
            InputStream inputStream = new ByteArrayInputStream(body.getBytes());
            InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            JsonReader jsonReader = gson.newJsonReader(reader);

            try {
                // For ApiResult types the envelope is checked first, then the body is parsed again
                if (type != null && type instanceof ParameterizedType && ApiResult.class.isAssignableFrom(
                        (Class) ((ParameterizedType) type).getRawType())) {
                    // A raw ApiResult adapter reads the envelope with data left untyped, which is
                    // enough to inspect ec.
                    TypeAdapter adapter = this.gson.getAdapter(TypeToken.get(ApiResult.class));
                    ApiResult result = (ApiResult) adapter.read(jsonReader);

                    // Example: for ApiResult<User>, the body {"ec":200,"data":{...}} is parsed a
                    // second time with the typed adapter and returned here. This path skips the
                    // trailing-content check further down.
                    if (result.getCode() == 200) {
                        inputStream = new ByteArrayInputStream(body.getBytes());
                        reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                        jsonReader = this.gson.newJsonReader(reader);
                        return (T) this.adapter.read(jsonReader);
                    } else {
                        // Any code other than 200 makes checkResult throw. The parse below
                        // therefore runs only for types that are not a parameterized ApiResult.
                        checkResult(result);
                    }
                }

                inputStream = new ByteArrayInputStream(body.getBytes());
                reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                JsonReader json = this.gson.newJsonReader(reader);
                // Raw return types such as Flowable<ApiResult> arrive here because their type is
                // not parameterized, so their code is checked at this point instead.
                T result = (T) this.adapter.read(json);
                if (result instanceof ApiResult) {
                    checkResult((ApiResult) result);
                }
                // Rejects bodies that have more content after the first JSON value.
                if (json.peek() != JsonToken.END_DOCUMENT) {
                    throw new JsonIOException("JSON document was not fully consumed.");
                }
                return result;
            } catch (Throwable throwable) {
                try {
                    // Reach the request url through the private fields of the wrapped response body
                    Object DelegateObj = readField(value, "delegate");
                    Object originalObj = readField(DelegateObj, "source");
                    originalObj = readField(originalObj, "source");
                    originalObj = readField(originalObj, "source");
                    originalObj = readField(originalObj, "source");
                    originalObj = readField(originalObj, "source");
                    // Each lookup uses getDeclaredField on the object's exact runtime class. If
                    // the body is wrapped differently, one lookup throws, and both the log and the
                    // listener are skipped.
                    HttpUrl url = (HttpUrl) readField(originalObj, "url");
                    MDLog.e("ZAO-HTTP", "url[%s] parse error : \n %s", url.toString(),
                            throwable.getMessage());
                    // The listener is static and shared by every factory instance. When it is
                    // null, only the log line is written.
                    if (errorListener != null) {
                        errorListener.onError(url.toString(), throwable);
                    }
                } catch (Throwable e) {
                    MDLog.printErrStackTrace("ZAO-STATISTIC", e);
                }
                throw throwable;
            } finally {
                // Releases the response body whether parsing succeeded or threw.
                value.close();
            }
        }
    }

    /**
     * Serializes request objects with the adapter for their declared type into a JSON body.
     */
    final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
        private final Gson gson;
        private final TypeAdapter<T> adapter;
        final MediaType mediaType = MediaType.get("application/json; charset=UTF-8");
        final Charset charset = Charset.forName("UTF-8");

        GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            // Encodes with the UTF-8 charset field, matching the charset declared in mediaType.
            Writer writer = new OutputStreamWriter(buffer.outputStream(), charset);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            // Closing flushes the writer into the buffer; reading the ByteString before this could
            // miss buffered output.
            jsonWriter.close();
            return RequestBody.create(mediaType, buffer.readByteString());
        }
    }

    /**
     * Reads a private field by reflection. Only fields declared directly on the object's class are
     * found, not inherited ones, and a missing name throws NoSuchFieldException.
     */
    private Object readField(Object object, String key)
            throws NoSuchFieldException, IllegalAccessException {
        Field field = object.getClass().getDeclaredField(key);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * Example: ec 401 with em "x" throws ApiException(401, "x", dialog, null), while ec 200
     * returns normally.
     */
    void checkResult(ApiResult result) throws IOException {
        if (result.getCode() != 200) {
            throw new ApiException(result.getCode(), result.getMessage(), result.getDialog(), null);
        }
    }

    /**
     * Replaces the single static listener used by all converters; passing null turns the callback
     * off.
     */
    public static void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    private static ErrorListener errorListener;

    /**
     * Receives the request URL as a string and the throwable that failed the conversion.
     */
    public interface ErrorListener {
        void onError(String uri, Throwable throwable);
    }
}
