/*
 * Log tag strings used to filter debug output by area. The top-level constants cover connection,
 * wake, security, reconnection and synchronization. The nested AUTH, IMJ and IM interfaces group
 * tags for login, JSON parsing and connection, and the core send and receive path.
 */
package com.talvetra.momomessage.common;

/**
 * 定义一些tags字段用于Debug过程中的过滤
 */
public class LogTag {
    public static final String GLOBAL_TAG = "global_tag";

    public static final String ABS_CONNECTION_TAG = "abs_connection_tag";
    public static final String CONNECTION_NETWORK = "connection_network";
    public static final String WAKE_HELPER = "wake_helper";
    public static final String AUTH_PACKET_SECURITY = "auth_packet_security";
    public static final String RECONNECTION_TAG = "reconnection_tag";
    public static final String SYNCHRONIZER_TAG = "synchronizer_tag";

    /**
     * Nested interfaces let callers write tags such as LogTag.AUTH.AUTH_LOGIN.
     */
    public interface AUTH {

        /**登录以及自动登录时的过程*/
        public static final String AUTH_LOGIN = "auth_login";

    }

    public interface IMJ {
        /**解析数据的过程*/
        public static final String IMJPARSER = "json_parser";

        /**连接的生命过程*/
        public static final String IMJCONNECTION = "imj_connection";

    }

    /**IM核心模块的log**/
    public interface IM {
        /**消息的发送*/
        public static final String IMJMANAGER = "ImjManager";

        /**消息的接收*/
        public static final String TMSG = "TMSG";

        /**消息包的写过程*/
        public static final String IMJWriter = "IMJPacketWriter";

        /**消息包的读过程*/
        public static final String IMJReader = "IMJPacketReader";

        /**
         * The constant is spelled XSERVIOCE while its value is XService, so callers must use the
         * name exactly as spelled.
         */
        public static final String XSERVIOCE = "XService";

        /**Asynchronous Http */
        public static final String API = "IMJApi";

    }

}
