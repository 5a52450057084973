/*
 * Carries a login request as a protobuf lite message: five strings on fields 1 to 5, an int
 * version on field 6 and a string-to-string extra map on field 100. The builder starts from the
 * immutable default instance and copies it before its first change. The extra map starts in a
 * frozen state and is swapped for a mutable copy before the first put or parsed entry. writeTo and
 * getSerializedSize walk the same fields in the same order and skip the same defaults, and the
 * size is cached after its first count. dynamicMethod supplies creation, freezing, merging, stream
 * parsing and the lazily built parser to the base class.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.util.Map;

public final class LoginRequest extends
        GeneratedMessageLite<LoginRequest, LoginRequest.LoginRequestBuilder> implements
        LoginRequestOrBuilder {
    /**
     * The strings start empty rather than null because every write, size and merge path calls
     * isEmpty on them. version_ starts at 0 and stays out of the output until it is set.
     */
    private LoginRequest() {
        appId_ = "";
        token_ = "";
        userId_ = "";
        deviceId_ = "";
        clientType_ = "";
    }

    private static volatile Parser<LoginRequest> PARSER;

    /**
     * Touched in the shown code only by the merge in VISIT, where other's bits are ORed in.
     */
    private int bitField0_;

    public static final int APPID_FIELD_NUMBER = 1;
    private String appId_;

    /**
     * Each private string setter refuses null, so the isEmpty checks elsewhere never meet a null
     * string. The builder calls these setters after copyOnWrite.
     */
    private void setAppId(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        appId_ = value;
    }

    public static final int TOKEN_FIELD_NUMBER = 2;
    private String token_;

    private void setToken(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        token_ = value;
    }

    public static final int USERID_FIELD_NUMBER = 3;
    private String userId_;

    private void setUserId(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        userId_ = value;
    }

    public static final int DEVICEID_FIELD_NUMBER = 4;
    private String deviceId_;

    private void setDeviceId(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        deviceId_ = value;
    }

    public static final int CLIENTTYPE_FIELD_NUMBER = 5;
    private String clientType_;

    private void setClientType(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        clientType_ = value;
    }

    public static final int VERSION_FIELD_NUMBER = 6;
    private int version_;

    /**
     * Takes no argument, so a request either carries no version (0, left out of the output) or the
     * fixed value stored here.
     */
    private void setVersion() {
        version_ = 2;
    }

    public static final int EXTRA_FIELD_NUMBER = 100;
    /**
     * Holds the map entry prototype, with string keys and string values that both default to
     * empty. As a nested class, it is initialized only when an entry is first written, sized or
     * parsed.
     */
    static final class LoginRequestExtraHolder {
        static final com.google.protobuf.MapEntryLite<
                String, String> entryDefaultValues =
                com.google.protobuf.MapEntryLite.
                        <String, String>newDefaultInstance(
                                WireFormat.FieldType.STRING, "",
                                WireFormat.FieldType.STRING, "");
    }
    /**
     * Begins as the shared empty map field, which is not mutable. getMutableExtraMap and the
     * parser swap in a mutable copy before any change.
     */
    private com.google.protobuf.MapFieldLite<
            String, String> extra_ =
            com.google.protobuf.MapFieldLite.emptyMapField();
    private java.util.Map<String, String>
    getMutableExtraMap() {
        // The copy is made once. Later calls find the map mutable and return it as it is, until
        // MAKE_IMMUTABLE freezes it again.
        if (!extra_.isMutable()) {
            extra_ = extra_.mutableCopy();
        }
        return extra_;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException{
        // Each string is written only when it is non-empty, so an all-default request with no
        // extras serializes to zero bytes.
        if (!appId_.isEmpty()) {
            output.writeString(1, appId_);
        }
        if (!token_.isEmpty()) {
            output.writeString(2, token_);
        }
        if (!userId_.isEmpty()) {
            output.writeString(3, userId_);
        }
        if (!deviceId_.isEmpty()) {
            output.writeString(4, deviceId_);
        }
        if (!clientType_.isEmpty()) {
            output.writeString(5, clientType_);
        }
        if (version_ != 0) {
            // int32 is written as a varint: version 2 takes 2 bytes with its tag (48, then 2),
            // while a negative value is sign-extended to 10 value bytes.
            output.writeInt32(6, version_);
        }
        // Each map entry is written as its own nested message under field 100, carrying the key
        // and the value as that message's two fields.
        for (Map.Entry<String, String> entry
                : extra_.entrySet()) {
            LoginRequestExtraHolder.entryDefaultValues.serializeTo(
                    output, 100, entry.getKey(), entry.getValue());
        }
    }

    @Override
    public int getSerializedSize(){
        int size = memoizedSerializedSize;
        if (size != -1)
            return size;

        size = 0;
        // Counts the tag, the length prefix and the UTF-8 bytes: an appId of "demo" gives 1 + 1 +
        // 4 = 6 bytes.
        if (!appId_.isEmpty()) {
            size += CodedOutputStream
                    .computeStringSize(1, appId_);
        }
        if (!token_.isEmpty()) {
            size += CodedOutputStream
                    .computeStringSize(2, token_);
        }
        if (!userId_.isEmpty()) {
            size += CodedOutputStream
                    .computeStringSize(3, userId_);
        }
        if (!deviceId_.isEmpty()) {
            size += CodedOutputStream
                    .computeStringSize(4, deviceId_);
        }
        if (!clientType_.isEmpty()) {
            size += CodedOutputStream
                    .computeStringSize(5, clientType_);
        }
        if (version_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(6, version_);
        }
        // Field 100's tag needs 2 bytes, since 100 << 3 | 2 = 802 exceeds the 127 that fits in one
        // varint byte. Each entry adds that tag to its own length prefix and body.
        for (Map.Entry<String, String> entry
                : extra_.entrySet()) {
            size += LoginRequestExtraHolder.entryDefaultValues
                    .computeMessageSize(100, entry.getKey(), entry.getValue());
        }
        // Cached so that later calls skip the recount; the -1 check above means not yet counted.
        memoizedSerializedSize = size;
        return size;
    }

    public static LoginRequestBuilder newBuilder(){
        // Returns a builder seeded with the default instance; the cast narrows the base builder
        // type.
        return (LoginRequestBuilder) DEFAULT_INSTANCE.toBuilder();
    }

    public static final class LoginRequestBuilder extends
            GeneratedMessageLite.Builder<LoginRequest, LoginRequestBuilder> implements
            LoginRequestOrBuilder {
        private LoginRequestBuilder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * <pre>
         *    应用id
         * </pre>
         *
         * <code>optional string appId = 1;</code>
         */
        public LoginRequestBuilder setAppId(
                String value){
            // copyOnWrite before each change keeps messages already returned by build unchanged.
            copyOnWrite();
            instance.setAppId(value);
            return this;
        }

        /**
         * <pre>
         *    扩展字段
         * </pre>
         *
         * <code>map<string, string> extra = 100;</code>
         */
        public LoginRequestBuilder putExtra(
                String key,
                String value) {
            // Null is refused before copyOnWrite, so a failed put leaves the builder's instance as
            // it was. A key already present has its value replaced.
            if (value == null) { throw new NullPointerException(); }
            copyOnWrite();
            instance.getMutableExtraMap().put(key, value);
            return this;
        }
        /**
         * <pre>
         *    扩展字段
         * </pre>
         *
         * <code>map<string, string> extra = 100;</code>
         */
        public LoginRequestBuilder putAllExtra(
                java.util.Map<String, String> values) {
            copyOnWrite();
            // Adds every entry of values, replacing the value of any key already present.
            instance.getMutableExtraMap().putAll(values);
            return this;
        }

        /**
         * <code>optional string token = 2;</code>
         */
        public LoginRequestBuilder setToken(
                String value){
            copyOnWrite();
            instance.setToken(value);
            return this;
        }

        /**
         * <pre>
         *    用户id
         * </pre>
         *
         * <code>optional string userId = 3;</code>
         */
        public LoginRequestBuilder setUserId(
                String value){
            copyOnWrite();
            instance.setUserId(value);
            return this;
        }

        /**
         * <code>optional string deviceId = 4;</code>
         */
        public LoginRequestBuilder setDeviceId(
                String value){
            copyOnWrite();
            instance.setDeviceId(value);
            return this;
        }

        /**
         * <code>optional string clientType = 5;</code>
         */
        public LoginRequestBuilder setClientType(
                String value){
            copyOnWrite();
            instance.setClientType(value);
            return this;
        }

        // Sets the version field to 2.
        public LoginRequestBuilder setVersion(){
            copyOnWrite();
            instance.setVersion();
            return this;
        }
    }

    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new LoginRequest();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // The extra map is frozen along with the message, so any later change must go
                // through a fresh copy. The scalar fields need no such step.
                extra_.makeImmutable();
                return null;
            }
            case NEW_BUILDER: {
                return new LoginRequestBuilder();
            }
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                LoginRequest other = (LoginRequest) arg1;
                // Each flag says whether a side holds a non-default value. Under the merge
                // visitor, a non-empty string or non-zero version from other replaces this one.
                appId_ = visitor.visitString(!appId_.isEmpty(), appId_,
                        !other.appId_.isEmpty(), other.appId_);
                token_ = visitor.visitString(!token_.isEmpty(), token_,
                        !other.token_.isEmpty(), other.token_);
                userId_ = visitor.visitString(!userId_.isEmpty(), userId_,
                        !other.userId_.isEmpty(), other.userId_);
                deviceId_ = visitor.visitString(!deviceId_.isEmpty(), deviceId_,
                        !other.deviceId_.isEmpty(), other.deviceId_);
                clientType_ = visitor.visitString(!clientType_.isEmpty(), clientType_,
                        !other.clientType_.isEmpty(), other.clientType_);
                version_ = visitor.visitInt(version_ != 0, version_,
                        other.version_ != 0, other.version_);
                // The visitor combines the two maps, and its result replaces extra_.
                extra_= visitor.visitMap(
                        extra_, other.extra_);
                // Presence bits are combined only for the merge visitor.
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    bitField0_ |= other.bitField0_;
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                // Reads until tag 0 (end of input) or an end-group tag that skipField refuses.
                // Unknown fields are skipped, and a scalar field seen twice keeps its last value.
                while (!done) {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            // String tags are field << 3 | 2, so 10, 18, 26, 34 and 42 are fields
                            // 1 to 5. readStringRequireUtf8 rejects bytes that are not valid
                            // UTF-8.
                            case 10: {
                                String s1 = input.readStringRequireUtf8();

                                appId_ = s1;
                                break;
                            }
                            case 18: {
                                String s = input.readStringRequireUtf8();

                                token_ = s;
                                break;
                            }
                            case 26: {
                                String s1 = input.readStringRequireUtf8();

                                userId_ = s1;
                                break;
                            }
                            case 34: {
                                String s2 = input.readStringRequireUtf8();

                                deviceId_ = s2;
                                break;
                            }
                            case 42: {
                                String s3 = input.readStringRequireUtf8();

                                clientType_ = s3;
                                break;
                            }
                            // Tag 48 is field 6 read as a varint (6 << 3 | 0).
                            case 48: {

                                version_ = input.readInt32();
                                break;
                            }
                            // Tag 802 is field 100, length-delimited. Each occurrence holds one
                            // key/value entry and is parsed into the map after the map is made
                            // mutable, so entries from repeated occurrences accumulate.
                            case 802: {
                                if (!extra_.isMutable()) {
                                    extra_ = extra_.mutableCopy();
                                }
                                LoginRequestExtraHolder.entryDefaultValues.parseInto(
                                        extra_, input, extensionRegistry);
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // dynamicMethod declares no checked exception, so parse failures leave as
                        // unchecked exceptions that carry this partly filled request.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()).setUnfinishedMessage(this));
                    } finally {
                    }
                }
            }
            // The stream case falls through here after its loop ends, so a finished parse returns
            // the default instance.
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked locking on the volatile field: the parser is created at most once
                // and is visible to every thread.
                if (PARSER == null) {
                    synchronized (LoginRequest.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<LoginRequest>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        throw new UnsupportedOperationException();
    }
    private static final LoginRequest DEFAULT_INSTANCE;
    static {
        // Frozen once at class load, which through MAKE_IMMUTABLE also freezes its empty extra
        // map.
        DEFAULT_INSTANCE = new LoginRequest();
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * getParserForType goes through GET_PARSER, so every call returns the same parser.
     */
    public static Parser<LoginRequest> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

}
